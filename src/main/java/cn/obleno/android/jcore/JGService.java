/*
 * Subclasses JPush's common service without changing any of its behaviour.
 */
package cn.obleno.android.jcore;

import cn.jpush.android.service.JCommonService;

public class JGService extends JCommonService {
}
