/*
 * Registers a JPush message service whose custom-message handler only passes each message to its
 * base class.
 */
package cn.obleno.android.jcore;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageService;

public class JGReceiver extends JPushMessageService {
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
    }
}
