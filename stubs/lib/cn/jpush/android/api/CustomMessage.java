/* Stand-in for JPush's custom message (see cn.jpush.android.api.JPushInterface). */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;
}
