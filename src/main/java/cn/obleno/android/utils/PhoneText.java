package cn.obleno.android.utils;

import android.text.TextUtils;

/** Checks a mainland mobile number: 11 digits starting with 1 and a network digit 3-9. */
public class PhoneText {
    public static boolean isPhoneNumberValid(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("1[3-9]\\d{9}");
    }
}
