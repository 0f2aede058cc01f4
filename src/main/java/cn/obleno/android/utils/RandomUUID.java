/*
 * Returns a new random version-4 UUID in its standard string form.
 */
package cn.obleno.android.utils;

import java.util.UUID;

public class RandomUUID {
    public static String randomUUID() {
        //得到一个UUID
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
