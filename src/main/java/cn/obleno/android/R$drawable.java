/*
 * Maps each drawable name to an int resource ID that Android resource lookups accept. The class
 * holds only public static int fields and a private constructor, so callers read the fields
 * statically and never create an instance. No method runs here, and the fields take their values
 * from the literals below when the class is initialized. Every value has the high half 0x7f08. The
 * values rise in the same order as the field names sort alphabetically, so no two fields share a
 * value.
 */
package cn.obleno.android;

/**
 * The class is final, so it cannot be subclassed, but its fields are not final. Because of that,
 * javac does not inline them into callers, and each use reads the field when it runs. They also
 * cannot serve as switch case labels, since those need constant expressions, so code that branches
 * on these IDs must compare with if/else.
 */
public final class R$drawable {
  /**
   * An ID only names a resource and holds no image. To get the drawable, pass it to a lookup such
   * as Resources.getDrawable or View.setBackgroundResource. Any write to this public field changes
   * the ID that every later reader sees.
   */
  public static int actionsheet_bottom_normal = 0x7f080079;

  public static int actionsheet_bottom_pressed = 0x7f08007a;

  /**
   * The _normal, _pressed and _selector names come in sets with neighbouring values, here
   * 0x7f080079 to 0x7f08007b. Each is its own resource, and code must not get one from another by
   * adding an offset, because the spacing is not kept across the table.
   */
  public static int actionsheet_bottom_selector = 0x7f08007b;

  public static int actionsheet_middle_normal = 0x7f08007c;

  public static int actionsheet_middle_pressed = 0x7f08007d;

  public static int actionsheet_middle_selector = 0x7f08007e;

  public static int actionsheet_single_normal = 0x7f08007f;

  public static int actionsheet_single_pressed = 0x7f080080;

  public static int actionsheet_single_selector = 0x7f080081;

  public static int actionsheet_top_normal = 0x7f080082;

  public static int actionsheet_top_pressed = 0x7f080083;

  public static int actionsheet_top_selector = 0x7f080084;

  public static int add_info_item = 0x7f080085;

  public static int add_info_next = 0x7f080086;

  public static int add_info_next_normal = 0x7f080087;

  public static int add_info_next_pressed = 0x7f080088;

  public static int animation_gift = 0x7f080089;

  public static int animation_left_voice = 0x7f08008a;

  public static int animation_right_voice = 0x7f08008b;

  public static int animation_sound = 0x7f08008c;

  /**
   * Numbering is not contiguous. animation_sound is 0x7f08008c and bg_all is 0x7f08008f, a step of
   * 3, so stepping through IDs by adding 1 reaches values that no field here holds.
   */
  public static int bg_all = 0x7f08008f;

  public static int bg_mine_center = 0x7f080090;

  public static int bg_mine_check = 0x7f080091;

  public static int bg_mine_collect = 0x7f080092;

  public static int bg_mine_contact = 0x7f080093;

  public static int bg_mine_drafts = 0x7f080094;

  public static int bg_mine_gift = 0x7f080095;

  public static int bg_mine_history = 0x7f080096;

  public static int bg_mine_income = 0x7f080097;

  public static int bg_mine_info = 0x7f080098;

  public static int bg_mine_pop_bottom = 0x7f080099;

  public static int bg_mine_pop_top = 0x7f08009a;

  public static int bg_mine_set = 0x7f08009b;

  public static int bg_mine_tool = 0x7f08009c;

  public static int bg_mine_vip = 0x7f08009d;

  public static int bg_privacy = 0x7f08009e;

  /**
   * Another jump: bg_privacy is 0x7f08009e and btn_title_normal is 0x7f0800a7, a step of 9.
   */
  public static int btn_title_normal = 0x7f0800a7;

  public static int btn_title_pressed = 0x7f0800a8;

  public static int button = 0x7f0800a9;

  public static int button_item = 0x7f0800aa;

  public static int button_item_normal = 0x7f0800ab;

  public static int button_item_pressed = 0x7f0800ac;

  public static int button_normal = 0x7f0800ad;

  public static int button_pressed = 0x7f0800ae;

  public static int button_title = 0x7f0800af;

  public static int chat_check_emj = 0x7f0800b0;

  public static int chat_check_more = 0x7f0800b1;

  public static int chat_check_voice = 0x7f0800b2;

  public static int chat_edit = 0x7f0800b3;

  public static int chat_emote = 0x7f0800b4;

  public static int chat_input = 0x7f0800b5;

  public static int chat_left = 0x7f0800b6;

  public static int chat_right = 0x7f0800b7;

  public static int chat_share_left = 0x7f0800b8;

  public static int chat_share_right = 0x7f0800b9;

  /**
   * The check_addtag_ names alternate with their _selector partners, each pair on consecutive
   * values, from 0x7f0800ba to 0x7f0800d3. That is 13 pairs and 26 fields.
   */
  public static int check_addtag_ecy = 0x7f0800ba;

  public static int check_addtag_ecy_selector = 0x7f0800bb;

  public static int check_addtag_gman = 0x7f0800bc;

  public static int check_addtag_gman_selector = 0x7f0800bd;

  public static int check_addtag_gyi = 0x7f0800be;

  public static int check_addtag_gyi_selector = 0x7f0800bf;

  public static int check_addtag_mshi = 0x7f0800c0;

  public static int check_addtag_mshi_selector = 0x7f0800c1;

  public static int check_addtag_oxiang = 0x7f0800c2;

  public static int check_addtag_oxiang_selector = 0x7f0800c3;

  public static int check_addtag_sying = 0x7f0800c4;

  public static int check_addtag_sying_selector = 0x7f0800c5;

  public static int check_addtag_tyu = 0x7f0800c6;

  public static int check_addtag_tyu_selector = 0x7f0800c7;

  public static int check_addtag_wxue = 0x7f0800c8;

  public static int check_addtag_wxue_selector = 0x7f0800c9;

  public static int check_addtag_xshidai = 0x7f0800ca;

  public static int check_addtag_xshidai_selector = 0x7f0800cb;

  public static int check_addtag_xxi = 0x7f0800cc;

  public static int check_addtag_xxi_selector = 0x7f0800cd;

  public static int check_addtag_xyuan = 0x7f0800ce;

  public static int check_addtag_xyuan_selector = 0x7f0800cf;

  public static int check_addtag_yshi = 0x7f0800d0;

  public static int check_addtag_yshi_selector = 0x7f0800d1;

  public static int check_addtag_yxi = 0x7f0800d2;

  public static int check_addtag_yxi_selector = 0x7f0800d3;

  public static int check_jubao = 0x7f0800d4;

  public static int check_jubao_selector = 0x7f0800d5;

  public static int class_info_base = 0x7f0800d6;

  public static int class_info_special = 0x7f0800d7;

  public static int class_info_special_btn_normal = 0x7f0800d8;

  public static int class_info_special_btn_pressed = 0x7f0800d9;

  public static int class_info_special_button = 0x7f0800da;

  public static int class_info_special_left_normal = 0x7f0800db;

  public static int class_info_special_left_pressed = 0x7f0800dc;

  public static int class_info_special_right_normal = 0x7f0800dd;

  public static int class_info_special_right_pressed = 0x7f0800de;

  public static int class_info_tab_normal = 0x7f0800df;

  public static int class_info_tab_pressed = 0x7f0800e0;

  public static int code_qr_bg = 0x7f0800e1;

  public static int comment_dialog_et_selector = 0x7f0800e2;

  public static int contact_bg = 0x7f0800e3;

  public static int controller_circle_selector = 0x7f0800e4;

  public static int controller_home_selector = 0x7f0800e5;

  public static int controller_letter_selector = 0x7f0800e6;

  public static int controller_mine_selector = 0x7f0800e7;

  public static int controller_radiobutton_bg = 0x7f0800e8;

  public static int controller_textcolor_selector = 0x7f0800e9;

  public static int custom_progressbar = 0x7f0800ea;

  public static int do_progress = 0x7f0800f0;

  public static int drawable_list_dialog = 0x7f0800f1;

  public static int edit_addinfo = 0x7f0800f2;

  public static int edit_balck = 0x7f0800f3;

  public static int edit_chat = 0x7f0800f4;

  public static int edit_ip = 0x7f0800f5;

  public static int edit_jubao = 0x7f0800f6;

  public static int edit_mine = 0x7f0800f7;

  public static int edit_noclick = 0x7f0800f8;

  public static int edit_tab = 0x7f0800f9;

  public static int exp_progress = 0x7f0800fa;

  public static int follow_normal = 0x7f0800fb;

  public static int follow_pressed = 0x7f0800fc;

  public static int gradient = 0x7f0800fd;

  public static int gradient_drafits = 0x7f0800fe;

  public static int guanzhu_f = 0x7f0800ff;

  public static int guanzhu_t = 0x7f080100;

  public static int hotspot_line = 0x7f080101;

  public static int hotspot_post_bg = 0x7f080102;

  /**
   * The values skip again here: hotspot_post_bg is 0x7f080102 and ic_launcher_background is
   * 0x7f080107, a step of 5.
   */
  public static int ic_launcher_background = 0x7f080107;

  public static int ic_launcher_foreground = 0x7f080108;

  /**
   * The indeep_ fields run from aa to aw, 23 fields on consecutive values 0x7f080111 to
   * 0x7f080127. Index arithmetic such as 0x7f080111 + i picks the matching field only while this
   * run stays unbroken. For example, i = 3 gives 0x7f080114, which is indeep_ad.
   */
  public static int indeep_aa = 0x7f080111;

  public static int indeep_ab = 0x7f080112;

  public static int indeep_ac = 0x7f080113;

  public static int indeep_ad = 0x7f080114;

  public static int indeep_ae = 0x7f080115;

  public static int indeep_af = 0x7f080116;

  public static int indeep_ag = 0x7f080117;

  public static int indeep_ah = 0x7f080118;

  public static int indeep_ai = 0x7f080119;

  public static int indeep_aj = 0x7f08011a;

  public static int indeep_ak = 0x7f08011b;

  public static int indeep_al = 0x7f08011c;

  public static int indeep_am = 0x7f08011d;

  public static int indeep_an = 0x7f08011e;

  public static int indeep_ao = 0x7f08011f;

  public static int indeep_ap = 0x7f080120;

  public static int indeep_aq = 0x7f080121;

  public static int indeep_ar = 0x7f080122;

  public static int indeep_as = 0x7f080123;

  public static int indeep_at = 0x7f080124;

  public static int indeep_au = 0x7f080125;

  public static int indeep_av = 0x7f080126;

  public static int indeep_aw = 0x7f080127;

  public static int item_circle = 0x7f080128;

  public static int item_letter = 0x7f080129;

  public static int item_pop_bg = 0x7f08012a;

  public static int item_pop_tool = 0x7f08012b;

  /**
   * A larger gap: item_pop_tool is 0x7f08012b and join_normal is 0x7f08014f, a step of 36.
   */
  public static int join_normal = 0x7f08014f;

  public static int join_pressed = 0x7f080150;

  public static int jubao_btn_normal = 0x7f08015a;

  public static int jubao_btn_pressed = 0x7f08015b;

  public static int jubao_button = 0x7f08015c;

  public static int loading_bg = 0x7f08015d;

  public static int login_bg = 0x7f08015e;

  public static int login_button_normal = 0x7f08015f;

  public static int login_button_pressed = 0x7f080160;

  public static int login_check = 0x7f080161;

  public static int login_check_selector = 0x7f080162;

  public static int login_code = 0x7f080163;

  public static int login_code_normal = 0x7f080164;

  public static int login_code_pressed = 0x7f080165;

  public static int main_item_solid_bg = 0x7f080172;

  public static int main_item_stroke_bg = 0x7f080173;

  /**
   * main_item_stroke_bg is 0x7f080173 and password_item_pop is 0x7f0801b0, a step of 61. Field
   * position in this file therefore says nothing exact about the value.
   */
  public static int password_item_pop = 0x7f0801b0;

  public static int phone_button = 0x7f0801b6;

  public static int pop_password = 0x7f0801b7;

  public static int pop_post_warn_btn = 0x7f0801b8;

  public static int pop_remind_gift_bottom = 0x7f0801b9;

  public static int pop_remind_gift_btn = 0x7f0801ba;

  public static int pop_remind_gift_top = 0x7f0801bb;

  public static int post_gift_send = 0x7f0801bc;

  public static int post_gift_sends = 0x7f0801bd;

  public static int post_item_browse_img = 0x7f0801be;

  public static int post_item_browse_text = 0x7f0801bf;

  public static int post_tab_normal = 0x7f0801c0;

  public static int post_tab_pressed = 0x7f0801c1;

  public static int post_up_base_btn_normal = 0x7f0801c2;

  public static int post_up_base_btn_pressed = 0x7f0801c3;

  public static int post_up_base_button = 0x7f0801c4;

  public static int post_up_progress = 0x7f0801c5;

  public static int post_up_special_btn_normal = 0x7f0801c6;

  public static int post_up_special_btn_pressed = 0x7f0801c7;

  public static int post_up_special_button = 0x7f0801c8;

  public static int post_up_thumb = 0x7f0801c9;

  /**
   * post_up_thumb is 0x7f0801c9 and ps_image_placeholder is 0x7f0801f6, a step of 45.
   */
  public static int ps_image_placeholder = 0x7f0801f6;

  public static int recommend_no_click = 0x7f080208;

  public static int replay_btn = 0x7f080209;

  public static int replay_check_emote = 0x7f08020a;

  public static int replay_check_remind = 0x7f08020b;

  public static int sb_bar = 0x7f08020c;

  public static int sb_thumb = 0x7f08020d;

  public static int search_radio = 0x7f08020e;

  public static int search_radio_normal = 0x7f08020f;

  public static int search_textcolor_selector = 0x7f080210;

  public static int sel_bulge = 0x7f080211;

  /**
   * Values follow the names exactly as spelled. serach_radio_pressed sorts after sel_bulge and so
   * gets 0x7f080212, not a value next to search_radio_normal at 0x7f08020f. A search by the
   * intended word will not find this field.
   */
  public static int serach_radio_pressed = 0x7f080212;

  public static int show_btn = 0x7f080213;

  public static int sign_bg = 0x7f080214;

  public static int spacer_medium = 0x7f080215;

  public static int switch_thumb = 0x7f080216;

  public static int switch_thumb_off = 0x7f080217;

  public static int switch_thumb_on = 0x7f080218;

  public static int switch_track = 0x7f080219;

  public static int switch_track_off = 0x7f08021a;

  public static int switch_track_on = 0x7f08021b;

  public static int test_bg_all = 0x7f08021c;

  public static int tiaoguo = 0x7f08021e;

  /**
   * This is the highest drawable ID here, 0x7f080236. It comes after tiaoguo at 0x7f08021e, a step
   * of 24.
   */
  public static int version_item_pop = 0x7f080236;

  /**
   * The constructor is private and empty, so no instance can be made from outside, and all access
   * goes through the static fields.
   */
  private R$drawable() {
  }
}
