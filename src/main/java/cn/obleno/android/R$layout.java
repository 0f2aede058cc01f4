/*
 * Maps each layout name to an int resource ID for Android inflation calls such as
 * Activity.setContentView or LayoutInflater.inflate. Like the drawable table, it has only public
 * static int fields and a private constructor, and nothing runs beyond field initialization. Every
 * value has the high half 0x7f0c, unlike the drawable table's 0x7f08, so an ID from one table
 * never equals an ID from the other. Values rise with the field names in alphabetical order.
 */
package cn.obleno.android;

/**
 * The fields are not final, so javac does not inline them and they cannot be case labels. Each
 * read fetches the current field value when it runs.
 */
public final class R$layout {
  /**
   * This is the lowest value here, 0x7f0c002d. Both tables use plain int, so the compiler will not
   * catch a layout ID passed where a drawable ID is expected.
   */
  public static int activity_about = 0x7f0c002d;

  public static int activity_accout = 0x7f0c002e;

  public static int activity_accout_bound = 0x7f0c002f;

  public static int activity_accout_cancle = 0x7f0c0030;

  public static int activity_accout_edit = 0x7f0c0031;

  public static int activity_addinfo = 0x7f0c0032;

  public static int activity_addtag = 0x7f0c0033;

  public static int activity_appeal = 0x7f0c0034;

  public static int activity_black_privacy = 0x7f0c0035;

  public static int activity_chat = 0x7f0c0036;

  public static int activity_check = 0x7f0c0037;

  public static int activity_circle_base = 0x7f0c0038;

  public static int activity_class_add = 0x7f0c0039;

  public static int activity_class_base_info = 0x7f0c003a;

  public static int activity_class_special_info = 0x7f0c003b;

  public static int activity_code_qr = 0x7f0c003c;

  public static int activity_code_scan = 0x7f0c003d;

  public static int activity_contact = 0x7f0c003e;

  public static int activity_controller = 0x7f0c003f;

  public static int activity_discuss_privacy = 0x7f0c0040;

  public static int activity_drafts = 0x7f0c0041;

  public static int activity_edit_info = 0x7f0c0042;

  public static int activity_gift = 0x7f0c0043;

  public static int activity_help = 0x7f0c0044;

  public static int activity_history = 0x7f0c0045;

  public static int activity_hotspot_more = 0x7f0c0046;

  public static int activity_hotspot_post = 0x7f0c0047;

  public static int activity_image = 0x7f0c0048;

  public static int activity_letter_privacy = 0x7f0c0049;

  public static int activity_login = 0x7f0c004a;

  public static int activity_loss = 0x7f0c004b;

  public static int activity_message = 0x7f0c004c;

  public static int activity_message_info = 0x7f0c004d;

  public static int activity_mineinfo = 0x7f0c004e;

  public static int activity_notification = 0x7f0c004f;

  public static int activity_phone = 0x7f0c0050;

  public static int activity_post_class = 0x7f0c0051;

  public static int activity_post_info = 0x7f0c0052;

  public static int activity_post_privacy = 0x7f0c0053;

  public static int activity_privacy = 0x7f0c0054;

  public static int activity_privacy_home = 0x7f0c0055;

  public static int activity_remind_friend = 0x7f0c0056;

  public static int activity_report = 0x7f0c0057;

  public static int activity_search = 0x7f0c0058;

  public static int activity_setting = 0x7f0c0059;

  public static int activity_show_fans = 0x7f0c005a;

  public static int activity_show_follow = 0x7f0c005b;

  public static int activity_show_notes = 0x7f0c005c;

  public static int activity_show_page_mine = 0x7f0c005d;

  public static int activity_show_page_other = 0x7f0c005e;

  public static int activity_show_post = 0x7f0c005f;

  public static int activity_show_privacy = 0x7f0c0060;

  public static int activity_show_setting = 0x7f0c0061;

  public static int activity_splash = 0x7f0c0062;

  public static int activity_time_privacy = 0x7f0c0063;

  public static int activity_up_check = 0x7f0c0064;

  public static int activity_up_drafts = 0x7f0c0065;

  public static int activity_up_post = 0x7f0c0066;

  public static int activity_vip = 0x7f0c0067;

  public static int activity_webview = 0x7f0c0068;

  /**
   * activity_webview at 0x7f0c0068 and chat_emoji_item at 0x7f0c0069 are consecutive, although the
   * names change prefix between them.
   */
  public static int chat_emoji_item = 0x7f0c0069;

  public static int chat_emote_item = 0x7f0c006a;

  public static int chat_list_item = 0x7f0c006b;

  public static int chat_msg_centre = 0x7f0c006c;

  public static int chat_msg_left = 0x7f0c006d;

  public static int chat_msg_right = 0x7f0c006e;

  public static int chat_msg_system = 0x7f0c006f;

  public static int chat_picture_left = 0x7f0c0070;

  public static int chat_picture_right = 0x7f0c0071;

  public static int chat_share_left = 0x7f0c0072;

  public static int chat_share_right = 0x7f0c0073;

  public static int chat_voice_left = 0x7f0c0074;

  public static int chat_voice_right = 0x7f0c0075;

  public static int comment_dialog_layout = 0x7f0c0076;

  public static int comment_item_layout = 0x7f0c0077;

  public static int comment_reply_item_layout = 0x7f0c0078;

  /**
   * A gap: comment_reply_item_layout is 0x7f0c0078 and dialog_loading is 0x7f0c0089, a step of 17.
   * Code must not compute layout IDs from one another.
   */
  public static int dialog_loading = 0x7f0c0089;

  public static int fragment_attention = 0x7f0c008a;

  public static int fragment_circle_classify = 0x7f0c008b;

  public static int fragment_circle_mine = 0x7f0c008c;

  public static int fragment_collect = 0x7f0c008d;

  public static int fragment_hotspot = 0x7f0c008e;

  public static int fragment_likes = 0x7f0c008f;

  public static int fragment_recommend = 0x7f0c0090;

  public static int fragment_release = 0x7f0c0091;

  public static int header_post_info = 0x7f0c0092;

  public static int image_cycle_view = 0x7f0c0093;

  public static int item_attention = 0x7f0c0094;

  public static int item_balck_privacy = 0x7f0c0095;

  public static int item_check = 0x7f0c0096;

  public static int item_circle_classify = 0x7f0c0097;

  public static int item_circle_join = 0x7f0c0098;

  public static int item_class_search = 0x7f0c0099;

  public static int item_classinfo = 0x7f0c009a;

  public static int item_drafts = 0x7f0c009b;

  public static int item_emote_replay = 0x7f0c009c;

  public static int item_friend = 0x7f0c009d;

  public static int item_goods_centre = 0x7f0c009e;

  public static int item_goods_right = 0x7f0c009f;

  public static int item_grid_pop = 0x7f0c00a0;

  public static int item_help = 0x7f0c00a1;

  public static int item_hotspot = 0x7f0c00a2;

  public static int item_left_classification = 0x7f0c00a3;

  public static int item_link_pop = 0x7f0c00a4;

  public static int item_list_base_post = 0x7f0c00a5;

  public static int item_message = 0x7f0c00a6;

  public static int item_pop_share = 0x7f0c00a7;

  public static int item_published_gride = 0x7f0c00a8;

  public static int item_recommend = 0x7f0c00a9;

  public static int item_remind_replay = 0x7f0c00aa;

  public static int item_remindfriend = 0x7f0c00ab;

  public static int item_right_classification = 0x7f0c00ac;

  public static int item_search = 0x7f0c00ad;

  public static int item_search_find = 0x7f0c00ae;

  public static int item_search_history = 0x7f0c00af;

  public static int item_show = 0x7f0c00b0;

  public static int item_tab_classinfo = 0x7f0c00b1;

  public static int item_tab_post = 0x7f0c00b2;

  public static int item_tool_top = 0x7f0c00b3;

  /**
   * item_tool_top is 0x7f0c00b3 and no_intent is 0x7f0c00f1, a step of 62, the widest gap in this
   * table.
   */
  public static int no_intent = 0x7f0c00f1;

  /**
   * The page_ fields start at 0x7f0c0101, a step of 16 from no_intent, then run consecutively to
   * page_mine at 0x7f0c0104.
   */
  public static int page_circle = 0x7f0c0101;

  public static int page_home = 0x7f0c0102;

  public static int page_letter = 0x7f0c0103;

  public static int page_mine = 0x7f0c0104;

  /**
   * page_mine is 0x7f0c0104 and pop_closedialog is 0x7f0c0107, a step of 3. The pop_ and popup_
   * fields then run consecutively to popup_voice at 0x7f0c0118.
   */
  public static int pop_closedialog = 0x7f0c0107;

  public static int pop_grid = 0x7f0c0108;

  public static int pop_ip = 0x7f0c0109;

  public static int pop_likes = 0x7f0c010a;

  public static int pop_message = 0x7f0c010b;

  public static int pop_password_receive = 0x7f0c010c;

  public static int pop_password_send = 0x7f0c010d;

  public static int pop_post_warn = 0x7f0c010e;

  public static int pop_privacy_show = 0x7f0c010f;

  public static int pop_remind_gift = 0x7f0c0110;

  public static int pop_share = 0x7f0c0111;

  public static int pop_share_final = 0x7f0c0112;

  public static int pop_tab = 0x7f0c0113;

  public static int pop_version = 0x7f0c0114;

  public static int pop_vertical = 0x7f0c0115;

  public static int popup_gift = 0x7f0c0116;

  public static int popup_up_post = 0x7f0c0117;

  public static int popup_voice = 0x7f0c0118;

  /**
   * popup_voice is 0x7f0c0118 and sel_sex is 0x7f0c012f, a step of 23.
   */
  public static int sel_sex = 0x7f0c012f;

  public static int view_actionsheet = 0x7f0c013f;

  /**
   * This is the highest layout ID here, 0x7f0c0140, one above view_actionsheet.
   */
  public static int view_topbar = 0x7f0c0140;

  /**
   * The constructor is private and empty, so the class serves only as a holder of static IDs and
   * cannot be instantiated from outside.
   */
  private R$layout() {
  }
}
