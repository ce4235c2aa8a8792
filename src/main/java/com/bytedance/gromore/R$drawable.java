/*
 * Holds the integer IDs of drawable resources as public static final fields, which Android code
 * passes to resource-loading calls to fetch images and backgrounds. Every value here uses the
 * packed resource-ID layout 0xPPTTEEEE, with 0x7f in the package byte and 0x07 in the type byte,
 * so only the low 16 bits tell entries apart. All but one field are compile-time constants that
 * javac copies into each class that reads them. The one exception is set in a static block and so
 * is read from this class at run time. The class keeps no instance state and cannot be
 * instantiated.
 */
package com.bytedance.gromore;

/**
 * Each field is read statically, as R$drawable.name. Because the constant fields are inlined into
 * callers, changing a value here has no effect on an already compiled caller until that caller is
 * rebuilt.
 */
public final class R$drawable {
    /**
     * Fields are sorted by name, and their values rise in the same order, but the numbers are not
     * contiguous. No ID can be found by stepping from a neighbour; each must be looked up by its
     * own field.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f07009c;
    public static final int abc_action_bar_item_background_material = 0x7f07009d;
    public static final int abc_btn_borderless_material = 0x7f07009e;
    public static final int abc_btn_check_material = 0x7f07009f;
    /**
     * Worked split of this ID: 0x7f0700a1 gives package 0x7f, type 0x07 and entry 0x00a1, which is
     * 161. The field before it is 0x7f07009f (entry 159), so entry 160 is skipped between these
     * two names. Adding one to the previous value would therefore point at the wrong entry.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f0700a1;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f0700a2;
    public static final int abc_btn_colored_material = 0x7f0700a3;
    public static final int abc_btn_default_mtrl_shape = 0x7f0700a4;
    public static final int abc_btn_radio_material = 0x7f0700a5;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f0700a7;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f0700a8;
    /**
     * The two switch_to_on IDs, 0x7f0700a9 and 0x7f0700aa, sit next to each other even though
     * their name suffixes differ by eleven. Numbers inside a name carry no meaning for the ID
     * value.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f0700a9;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f0700aa;
    public static final int abc_cab_background_internal_bg = 0x7f0700ab;
    public static final int abc_cab_background_top_material = 0x7f0700ac;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f0700ad;
    public static final int abc_control_background_material = 0x7f0700ae;
    public static final int abc_dialog_material_background = 0x7f0700af;
    public static final int abc_edit_text_material = 0x7f0700b0;
    public static final int abc_ic_ab_back_material = 0x7f0700b1;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f0700b2;
    public static final int abc_ic_clear_material = 0x7f0700b3;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f0700b4;
    public static final int abc_ic_go_search_api_material = 0x7f0700b5;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f0700b6;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f0700b7;
    public static final int abc_ic_menu_overflow_material = 0x7f0700b8;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f0700b9;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f0700ba;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f0700bb;
    public static final int abc_ic_search_api_material = 0x7f0700bc;
    public static final int abc_ic_voice_search_api_material = 0x7f0700bd;
    public static final int abc_item_background_holo_dark = 0x7f0700be;
    public static final int abc_item_background_holo_light = 0x7f0700bf;
    public static final int abc_list_divider_material = 0x7f0700c0;
    public static final int abc_list_divider_mtrl_alpha = 0x7f0700c1;
    public static final int abc_list_focused_holo = 0x7f0700c2;
    public static final int abc_list_longpressed_holo = 0x7f0700c3;
    public static final int abc_list_pressed_holo_dark = 0x7f0700c4;
    public static final int abc_list_pressed_holo_light = 0x7f0700c5;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f0700c6;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f0700c7;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f0700c8;
    public static final int abc_list_selector_disabled_holo_light = 0x7f0700c9;
    public static final int abc_list_selector_holo_dark = 0x7f0700ca;
    public static final int abc_list_selector_holo_light = 0x7f0700cb;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f0700cc;
    public static final int abc_popup_background_mtrl_mult = 0x7f0700cd;
    public static final int abc_ratingbar_indicator_material = 0x7f0700ce;
    public static final int abc_ratingbar_material = 0x7f0700cf;
    public static final int abc_ratingbar_small_material = 0x7f0700d0;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0700d1;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0700d2;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0700d3;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0700d4;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f0700d5;
    public static final int abc_seekbar_thumb_material = 0x7f0700d6;
    public static final int abc_seekbar_tick_mark_material = 0x7f0700d7;
    public static final int abc_seekbar_track_material = 0x7f0700d8;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f0700d9;
    public static final int abc_spinner_textfield_background_material = 0x7f0700da;
    /**
     * The numbering skips from 0x7f0700da to 0x7f0700dd at this field, and again from 0x7f0700e1
     * to 0x7f0700e5 a few fields later. Nothing in this class maps to the values in between.
     */
    public static final int abc_switch_thumb_material = 0x7f0700dd;
    public static final int abc_switch_track_mtrl_alpha = 0x7f0700de;
    public static final int abc_tab_indicator_material = 0x7f0700df;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f0700e0;
    public static final int abc_text_cursor_material = 0x7f0700e1;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f0700e5;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f0700e6;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0700e7;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0700e8;
    public static final int abc_textfield_search_material = 0x7f0700e9;
    public static final int abc_vector_test = 0x7f0700ea;
    /**
     * The IDs jump from 0x7f0700ea to 0x7f070156 here. Such jumps are why a range check on an ID
     * cannot tell whether it belongs to a field of this class.
     */
    public static final int bg_round_blue = 0x7f070156;
    public static final int bg_round_white = 0x7f070157;
    public static final int live_loading_anim = 0x7f0702c8;
    public static final int live_loading_background = 0x7f0702c9;
    public static final int notification_action_background = 0x7f0702f5;
    public static final int notification_bg = 0x7f0702f6;
    public static final int notification_bg_low = 0x7f0702f7;
    public static final int notification_bg_low_normal = 0x7f0702f8;
    public static final int notification_bg_low_pressed = 0x7f0702f9;
    public static final int notification_bg_normal = 0x7f0702fa;
    public static final int notification_bg_normal_pressed = 0x7f0702fb;
    public static final int notification_icon_background = 0x7f0702fc;
    public static final int notification_template_icon_bg = 0x7f0702fd;
    public static final int notification_template_icon_low_bg = 0x7f0702fe;
    public static final int notification_tile_bg = 0x7f0702ff;
    public static final int notify_panel_notification_icon_bg = 0x7f070300;
    /**
     * The two tooltip frame IDs are 0x7f07043f and 0x7f070440. The tt_ fields that follow continue
     * straight on from 0x7f070441, so the tooltip entries and the tt_ entries form one unbroken
     * run at this point.
     */
    public static final int tooltip_frame_dark = 0x7f07043f;
    public static final int tooltip_frame_light = 0x7f070440;
    /**
     * The tt_ fields run from 0x7f070441 up to 0x7f0704d5, with a few skipped entries such as
     * 0x7f07045e and 0x7f070470. Each name still maps to exactly one value, and no two fields here
     * share an ID.
     */
    public static final int tt_ad_download_progress_bar_horizontal = 0x7f070441;
    public static final int tt_ad_logo = 0x7f070442;
    public static final int tt_ad_logo_backup = 0x7f070443;
    public static final int tt_ad_logo_new = 0x7f070444;
    public static final int tt_ad_logo_small = 0x7f070445;
    public static final int tt_ad_skip_btn_bg = 0x7f070446;
    public static final int tt_adapter_baidu_logo = 0x7f070447;
    public static final int tt_adapter_gdt_logo = 0x7f070448;
    public static final int tt_adapter_ks_logo = 0x7f070449;
    public static final int tt_adl_action_bg = 0x7f07044a;
    public static final int tt_adl_action_new_bg = 0x7f07044b;
    public static final int tt_adl_download_progress_bar_horizontal = 0x7f07044c;
    public static final int tt_adl_download_progress_bar_horizontal_new = 0x7f07044d;
    public static final int tt_adl_install_action_bg = 0x7f07044e;
    public static final int tt_app_detail_back_btn = 0x7f07044f;
    public static final int tt_app_detail_black = 0x7f070450;
    public static final int tt_app_detail_info = 0x7f070451;
    public static final int tt_appdownloader_action_bg = 0x7f070452;
    public static final int tt_appdownloader_action_new_bg = 0x7f070453;
    public static final int tt_appdownloader_ad_detail_download_progress = 0x7f070454;
    public static final int tt_appdownloader_detail_download_success_bg = 0x7f070455;
    public static final int tt_appdownloader_download_progress_bar_horizontal = 0x7f070456;
    public static final int tt_appdownloader_download_progress_bar_horizontal_new = 0x7f070457;
    public static final int tt_appdownloader_download_progress_bar_horizontal_night = 0x7f070458;
    public static final int tt_arrow_down = 0x7f070459;
    public static final int tt_arrow_left = 0x7f07045a;
    public static final int tt_arrow_right = 0x7f07045b;
    public static final int tt_arrow_up = 0x7f07045c;
    public static final int tt_back_video = 0x7f07045d;
    public static final int tt_blue_hand = 0x7f07045f;
    public static final int tt_browser_progress_style = 0x7f070460;
    public static final int tt_close_btn = 0x7f070461;
    public static final int tt_close_move_details_normal = 0x7f070462;
    public static final int tt_copy_privacy_url_btn = 0x7f070463;
    public static final int tt_coupon_bg = 0x7f070464;
    public static final int tt_dislike_icon = 0x7f070465;
    /**
     * The names ending in 2 are separate resources with their own IDs, not variants chosen at run
     * time. For example, tt_dislike_icon is 0x7f070465 and tt_dislike_icon2 is 0x7f070466.
     */
    public static final int tt_dislike_icon2 = 0x7f070466;
    public static final int tt_dislike_icon_inter_night = 0x7f070467;
    public static final int tt_dislike_icon_night = 0x7f070468;
    public static final int tt_download_btn_bg = 0x7f070469;
    public static final int tt_download_dialog_btn_bg = 0x7f07046a;
    public static final int tt_ecomm_page_backup_img = 0x7f07046b;
    public static final int tt_ecomm_page_btn_bg = 0x7f07046c;
    public static final int tt_ecomm_page_line = 0x7f07046d;
    public static final int tt_enlarge_video = 0x7f07046e;
    public static final int tt_forward_video = 0x7f07046f;
    public static final int tt_ic_back_light = 0x7f070471;
    public static final int tt_ic_top_again_bg = 0x7f070472;
    public static final int tt_ic_top_arrow_right = 0x7f070473;
    public static final int tt_icon_live_video = 0x7f070474;
    public static final int tt_im_fs_handle = 0x7f070475;
    public static final int tt_im_fs_tip = 0x7f070476;
    public static final int tt_live_ad_loading_btn_status = 0x7f070478;
    public static final int tt_live_ad_status_icon = 0x7f070479;
    public static final int tt_live_avatar_bg = 0x7f07047a;
    public static final int tt_live_feed_status_icon = 0x7f07047b;
    public static final int tt_live_icon_red = 0x7f07047c;
    public static final int tt_live_loading = 0x7f07047d;
    public static final int tt_live_video_loading_progress = 0x7f07047e;
    public static final int tt_lu_backup_img = 0x7f07047f;
    public static final int tt_mute = 0x7f070480;
    public static final int tt_new_pause_video = 0x7f070481;
    public static final int tt_new_play_video = 0x7f070482;
    public static final int tt_normalscreen_loading = 0x7f070483;
    public static final int tt_open_app_detail_download_btn_bg = 0x7f070484;
    public static final int tt_open_app_detail_list_item = 0x7f070485;
    public static final int tt_play_movebar_textpage = 0x7f070486;
    public static final int tt_playable_btn_bk = 0x7f070487;
    public static final int tt_playable_game_icon = 0x7f070488;
    public static final int tt_ratingbar_empty_star2 = 0x7f070489;
    public static final int tt_ratingbar_full_star2 = 0x7f07048a;
    public static final int tt_refreshing_video_textpage = 0x7f07048b;
    public static final int tt_refreshing_video_textpage_normal = 0x7f07048c;
    public static final int tt_refreshing_video_textpage_pressed = 0x7f07048d;
    public static final int tt_retain_gift = 0x7f07048e;
    public static final int tt_reward_again_gift = 0x7f07048f;
    public static final int tt_reward_auth_gold_icon = 0x7f070490;
    public static final int tt_reward_box_time_bg = 0x7f070491;
    public static final int tt_reward_browse_multi_icon = 0x7f070492;
    public static final int tt_reward_chest_box = 0x7f070493;
    public static final int tt_reward_chest_btn_bg = 0x7f070494;
    public static final int tt_reward_chest_gift2 = 0x7f070495;
    public static final int tt_reward_chest_gift_open2 = 0x7f070496;
    public static final int tt_reward_chest_tip = 0x7f070497;
    public static final int tt_reward_coin = 0x7f070498;
    public static final int tt_reward_dislike_icon = 0x7f070499;
    public static final int tt_reward_full_feedback = 0x7f07049a;
    public static final int tt_reward_full_mute = 0x7f07049b;
    public static final int tt_reward_full_unmute = 0x7f07049c;
    public static final int tt_right_arrow = 0x7f07049d;
    public static final int tt_saas_close = 0x7f07049e;
    public static final int tt_shadow_fullscreen_top = 0x7f07049f;
    public static final int tt_shop_page_red_bag = 0x7f0704a0;
    public static final int tt_shop_page_return = 0x7f0704a1;
    public static final int tt_shrink_fullscreen = 0x7f0704a2;
    public static final int tt_shrink_video = 0x7f0704a3;
    public static final int tt_skip_btn = 0x7f0704a4;
    public static final int tt_splash_ad_backup_bg = 0x7f0704a5;
    public static final int tt_splash_ad_backup_btn_bg = 0x7f0704a6;
    public static final int tt_splash_arrow = 0x7f0704a7;
    public static final int tt_splash_card_btn_bg = 0x7f0704a8;
    public static final int tt_splash_card_close = 0x7f0704a9;
    public static final int tt_splash_card_feedback_bg = 0x7f0704aa;
    public static final int tt_splash_card_shake = 0x7f0704ab;
    public static final int tt_splash_click_bar_go = 0x7f0704ac;
    public static final int tt_splash_hand = 0x7f0704ad;
    public static final int tt_splash_hand2 = 0x7f0704ae;
    public static final int tt_splash_hand3 = 0x7f0704af;
    public static final int tt_splash_mute = 0x7f0704b0;
    public static final int tt_splash_rock = 0x7f0704b1;
    public static final int tt_splash_shake_hand = 0x7f0704b2;
    public static final int tt_splash_slide_right_bg = 0x7f0704b3;
    public static final int tt_splash_slide_right_circle = 0x7f0704b4;
    public static final int tt_splash_slide_up_10 = 0x7f0704b5;
    public static final int tt_splash_slide_up_arrow = 0x7f0704b6;
    public static final int tt_splash_slide_up_bg = 0x7f0704b7;
    public static final int tt_splash_slide_up_circle = 0x7f0704b8;
    public static final int tt_splash_slide_up_finger = 0x7f0704b9;
    public static final int tt_splash_twist = 0x7f0704ba;
    public static final int tt_splash_unlock_btn_bg = 0x7f0704bb;
    public static final int tt_splash_unlock_icon_empty = 0x7f0704bc;
    public static final int tt_splash_unlock_image_arrow = 0x7f0704bd;
    public static final int tt_splash_unlock_image_go = 0x7f0704be;
    public static final int tt_splash_unmute = 0x7f0704bf;
    public static final int tt_star = 0x7f0704c0;
    public static final int tt_star_empty_bg = 0x7f0704c1;
    public static final int tt_star_full_bg = 0x7f0704c2;
    public static final int tt_star_thick = 0x7f0704c3;
    public static final int tt_stop_movebar_textpage = 0x7f0704c4;
    public static final int tt_suggestion_logo = 0x7f0704c5;
    public static final int tt_tooltip_people = 0x7f0704c6;
    public static final int tt_ugen_back = 0x7f0704c7;
    public static final int tt_ugen_close = 0x7f0704c8;
    public static final int tt_ugen_logo = 0x7f0704c9;
    public static final int tt_ugen_muted = 0x7f0704ca;
    public static final int tt_ugen_rating_star = 0x7f0704cb;
    public static final int tt_ugen_unmuted = 0x7f0704cc;
    public static final int tt_unmute = 0x7f0704cd;
    public static final int tt_user = 0x7f0704ce;
    public static final int tt_video_close_drawable = 0x7f0704cf;
    public static final int tt_video_loading_progress_bar = 0x7f0704d0;
    public static final int tt_white_hand = 0x7f0704d1;
    public static final int tt_white_righterbackicon_titlebar = 0x7f0704d2;
    public static final int tt_white_slide_up = 0x7f0704d3;
    public static final int tt_wriggle_union = 0x7f0704d4;
    public static final int tt_wriggle_union_white = 0x7f0704d5;
    /**
     * The ttdownloader_ fields continue the same run from 0x7f0704d6 to 0x7f0704e0. The only break
     * in the pattern is the field set in the static block, which still takes its in-order slot
     * 0x7f0704db.
     */
    public static final int ttdownloader_bg_appinfo_btn = 0x7f0704d6;
    public static final int ttdownloader_bg_appinfo_dialog = 0x7f0704d7;
    public static final int ttdownloader_bg_button_blue_corner = 0x7f0704d8;
    public static final int ttdownloader_bg_kllk_btn1 = 0x7f0704d9;
    public static final int ttdownloader_bg_kllk_btn2 = 0x7f0704da;
    /**
     * This is a blank final with no initializer, so it is not a constant expression. Callers
     * therefore load it from this class when it is initialized rather than having the number
     * copied in. It also cannot serve as a case label in a switch, unlike the other fields in this
     * class.
     */
    public static final int ttdownloader_bg_transparent;
    public static final int ttdownloader_bg_white_corner = 0x7f0704dc;
    public static final int ttdownloader_dash_line = 0x7f0704dd;
    public static final int ttdownloader_icon_back_arrow = 0x7f0704de;
    public static final int ttdownloader_icon_download = 0x7f0704df;
    public static final int ttdownloader_icon_yes = 0x7f0704e0;

    static {
        // Runs once, when the class is initialized. It gives the blank final its only assignment,
        // as the language requires for a static final without an initializer. Removing this line
        // would fail compilation, and assigning the field a second time would also fail. The value
        // 0x7f0704db fills the slot between 0x7f0704da and 0x7f0704dc, keeping the ascending order
        // of the fields.
        ttdownloader_bg_transparent = 0x7f0704db;
    }

    /**
     * A private constructor, so no instance can be created from outside the class. All access goes
     * through the static fields.
     */
    private R$drawable() {
    }
}
