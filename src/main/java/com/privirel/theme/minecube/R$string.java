package com.privirel.theme.minecube;

/**
 * Holds one int constant per string resource of this package. Each value is a resource ID to pass
 * to a lookup such as Resources.getString or Context.getString; the text itself is not stored
 * here. The fields are compile-time constants, so any class that reads them keeps its own copy of
 * the number. A changed ID only reaches classes rebuilt against the new value.
 */
public final class R$string {
    /**
     * IDs follow the 0xPPTTEEEE layout: a package byte, a type byte, then a 16-bit entry index.
     * 2131165184 is 0x7F070000, so package 0x7F, type 0x07 (the type byte every ID in this class
     * shares), entry 0.
     */
    public static final int abc_action_bar_home_description = 2131165184;
    public static final int abc_action_bar_home_description_format = 2131165185;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165186;
    public static final int abc_action_bar_up_description = 2131165187;
    public static final int abc_action_menu_overflow_description = 2131165188;
    public static final int abc_action_mode_done = 2131165189;
    public static final int abc_activity_chooser_view_see_all = 2131165190;
    public static final int abc_activitychooserview_choose_application = 2131165191;
    public static final int abc_capital_off = 2131165192;
    public static final int abc_capital_on = 2131165193;
    public static final int abc_search_hint = 2131165194;
    public static final int abc_searchview_description_clear = 2131165195;
    public static final int abc_searchview_description_query = 2131165196;
    public static final int abc_searchview_description_search = 2131165197;
    public static final int abc_searchview_description_submit = 2131165198;
    public static final int abc_searchview_description_voice = 2131165199;
    public static final int abc_shareactionprovider_share_with = 2131165200;
    public static final int abc_shareactionprovider_share_with_application = 2131165201;
    public static final int abc_toolbar_collapse_description = 2131165202;
    /**
     * Each constant is its predecessor plus one, so this one is 0x7F070013, entry 19. The names
     * need not be sorted for that to hold, as the restarts of alphabetical order further down
     * show.
     */
    public static final int com_facebook_image_download_unknown_error = 2131165203;
    public static final int com_facebook_internet_permission_error_message = 2131165204;
    public static final int com_facebook_internet_permission_error_title = 2131165205;
    public static final int com_facebook_like_button_liked = 2131165206;
    public static final int com_facebook_like_button_not_liked = 2131165207;
    public static final int com_facebook_loading = 2131165208;
    public static final int com_facebook_loginview_cancel_action = 2131165209;
    public static final int com_facebook_loginview_log_in_button = 2131165210;
    public static final int com_facebook_loginview_log_in_button_long = 2131165211;
    public static final int com_facebook_loginview_log_out_action = 2131165212;
    public static final int com_facebook_loginview_log_out_button = 2131165213;
    public static final int com_facebook_loginview_logged_in_as = 2131165214;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131165215;
    public static final int com_facebook_send_button_text = 2131165216;
    public static final int com_facebook_share_button_text = 2131165217;
    public static final int com_facebook_tooltip_default = 2131165218;
    public static final int common_android_wear_notification_needs_update_text = 2131165219;
    public static final int common_android_wear_update_text = 2131165220;
    public static final int common_android_wear_update_title = 2131165221;
    public static final int common_google_play_services_api_unavailable_text = 2131165222;
    public static final int common_google_play_services_enable_button = 2131165223;
    public static final int common_google_play_services_enable_text = 2131165224;
    public static final int common_google_play_services_enable_title = 2131165225;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131165226;
    public static final int common_google_play_services_install_button = 2131165227;
    public static final int common_google_play_services_install_text_phone = 2131165228;
    public static final int common_google_play_services_install_text_tablet = 2131165229;
    public static final int common_google_play_services_install_title = 2131165230;
    public static final int common_google_play_services_invalid_account_text = 2131165231;
    public static final int common_google_play_services_invalid_account_title = 2131165232;
    public static final int common_google_play_services_needs_enabling_title = 2131165233;
    public static final int common_google_play_services_network_error_text = 2131165234;
    public static final int common_google_play_services_network_error_title = 2131165235;
    public static final int common_google_play_services_notification_needs_update_title = 2131165236;
    public static final int common_google_play_services_notification_ticker = 2131165237;
    public static final int common_google_play_services_sign_in_failed_text = 2131165238;
    public static final int common_google_play_services_sign_in_failed_title = 2131165239;
    public static final int common_google_play_services_unknown_issue = 2131165240;
    public static final int common_google_play_services_unsupported_text = 2131165241;
    public static final int common_google_play_services_unsupported_title = 2131165242;
    public static final int common_google_play_services_update_button = 2131165243;
    public static final int common_google_play_services_update_text = 2131165244;
    public static final int common_google_play_services_update_title = 2131165245;
    public static final int common_google_play_services_updating_text = 2131165246;
    public static final int common_google_play_services_updating_title = 2131165247;
    public static final int common_open_on_phone = 2131165248;
    public static final int common_signin_button_text = 2131165249;
    public static final int common_signin_button_text_long = 2131165250;
    public static final int messenger_send_button_text = 2131165251;
    public static final int status_bar_notification_info_overflow = 2131165252;
    /**
     * Alphabetical order starts again here, and again at accept. The numbering keeps rising by one
     * across both breaks, so source order, not name order, maps to the entry index. Here
     * 2131165253 is entry 69.
     */
    public static final int app_not_installed = 2131165253;
    public static final int art_celebration = 2131165254;
    public static final int art_dailylife = 2131165255;
    public static final int art_greeting = 2131165256;
    public static final int art_history = 2131165257;
    public static final int art_love = 2131165258;
    public static final int art_mood = 2131165259;
    public static final int art_symbol = 2131165260;
    public static final int cancel = 2131165261;
    public static final int download = 2131165262;
    public static final int emoji_face = 2131165263;
    public static final int emoji_history = 2131165264;
    public static final int emoji_kaomoji = 2131165265;
    public static final int emoji_nature = 2131165266;
    public static final int emoji_object = 2131165267;
    public static final int emoji_place = 2131165268;
    public static final int emoji_symbols = 2131165269;
    public static final int enter_type_return_text = 2131165270;
    public static final int enter_type_search_text = 2131165271;
    public static final int facebook = 2131165272;
    public static final int first_step = 2131165273;
    public static final int grant_permissions = 2131165274;
    public static final int instagram = 2131165275;
    public static final int label_share = 2131165276;
    public static final int label_share_to = 2131165277;
    public static final int manually_setting_tip = 2131165278;
    public static final int more_ways = 2131165279;
    public static final int second_step = 2131165280;
    public static final int slave_show_text = 2131165281;
    public static final int twitter = 2131165282;
    public static final int whatsapp = 2131165283;
    public static final int accept = 2131165284;
    public static final int active_theme = 2131165285;
    public static final int app_name = 2131165286;
    public static final int auth_google_play_services_client_facebook_display_name = 2131165287;
    public static final int auth_google_play_services_client_google_display_name = 2131165288;
    public static final int click_me_to_download = 2131165289;
    public static final int create_calendar_message = 2131165290;
    public static final int create_calendar_title = 2131165291;
    public static final int decline = 2131165292;
    /**
     * Only the ID of this resource is kept here. Whatever value it names must be fetched from
     * resources at run time, like every other entry in this class.
     */
    public static final int facebook_app_id = 2131165293;
    public static final int privirel_address = 2131165294;
    public static final int faq_content = 2131165295;
    public static final int ime_name = 2131165296;
    public static final int ok = 2131165297;
    public static final int parse_app_id = 2131165298;
    public static final int parse_client_key = 2131165299;
    public static final int send_to = 2131165300;
    public static final int store_picture_message = 2131165301;
    public static final int store_picture_title = 2131165302;
    /**
     * Last string entry: 2131165303 minus 2131165184 is 119, index 0x77. That gives 120 string IDs
     * in the range 0x7F070000 to 0x7F070077, none repeated.
     */
    public static final int wait_for_unzip = 2131165303;
}
