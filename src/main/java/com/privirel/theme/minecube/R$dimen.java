package com.privirel.theme.minecube;

/**
 * Each constant is an Android resource id for a dimension entry, with high bits 0x7f09. The id
 * carries no size or unit. The value, and any per-configuration alternative, is chosen when it is
 * looked up. Pixel lookups such as getDimensionPixelSize return pixels for the current display
 * density. Like every static final int initialised with a literal, these numbers are copied into
 * the classes that read them. Editing one here leaves already compiled callers on the old number
 * until they are rebuilt. Each id must stay unique across the class and match the packaged
 * resource table.
 */
public final class R$dimen {
	public static final int abc_action_bar_default_height_material = 2131296257;
	public static final int abc_action_bar_icon_vertical_padding_material = 2131296344;
	public static final int abc_action_bar_progress_bar_size = 2131296258;
	public static final int abc_action_button_min_width_material = 2131296352;
	public static final int abc_action_button_min_width_overflow_material = 2131296353;
	/**
	 * This is the lowest id here: 2131296256 is 0x7f090000, entry 0. The next entry up, 2131296257
	 * (abc_action_bar_default_height_material), is entry 1.
	 */
	public static final int abc_alert_dialog_button_bar_height = 2131296256;
	public static final int abc_button_inset_horizontal_material = 2131296354;
	public static final int abc_button_inset_vertical_material = 2131296355;
	public static final int abc_button_padding_horizontal_material = 2131296356;
	public static final int abc_button_padding_vertical_material = 2131296357;
	public static final int abc_config_prefDialogWidth = 2131296261;
	public static final int abc_control_corner_material = 2131296358;
	public static final int abc_control_inset_material = 2131296359;
	public static final int abc_control_padding_material = 2131296360;
	public static final int abc_dialog_fixed_height_major = 2131296262;
	public static final int abc_dialog_fixed_height_minor = 2131296263;
	public static final int abc_dialog_fixed_width_major = 2131296264;
	public static final int abc_dialog_fixed_width_minor = 2131296265;
	public static final int abc_dialog_list_padding_vertical_material = 2131296361;
	public static final int abc_dialog_min_width_major = 2131296266;
	public static final int abc_dialog_min_width_minor = 2131296267;
	public static final int abc_dialog_padding_material = 2131296362;
	public static final int abc_dialog_padding_top_material = 2131296363;
	public static final int abc_disabled_alpha_material_dark = 2131296364;
	public static final int abc_disabled_alpha_material_light = 2131296365;
	public static final int abc_dropdownitem_icon_width = 2131296366;
	public static final int abc_dropdownitem_text_padding_left = 2131296367;
	public static final int abc_dropdownitem_text_padding_right = 2131296368;
	public static final int abc_edit_text_inset_bottom_material = 2131296369;
	public static final int abc_edit_text_inset_horizontal_material = 2131296370;
	public static final int abc_edit_text_inset_top_material = 2131296371;
	public static final int abc_floating_window_z = 2131296372;
	public static final int abc_panel_menu_list_width = 2131296374;
	public static final int abc_search_view_preferred_width = 2131296375;
	public static final int abc_search_view_text_min_width = 2131296268;
	public static final int abc_seekbar_track_background_height_material = 2131296376;
	public static final int abc_seekbar_track_progress_height_material = 2131296377;
	public static final int abc_select_dialog_padding_start_material = 2131296378;
	public static final int abc_switch_padding = 2131296343;
	public static final int abc_text_size_body_1_material = 2131296379;
	public static final int abc_text_size_body_2_material = 2131296380;
	public static final int abc_text_size_button_material = 2131296381;
	public static final int abc_text_size_caption_material = 2131296382;
	public static final int abc_text_size_display_1_material = 2131296383;
	public static final int abc_text_size_display_2_material = 2131296384;
	public static final int abc_text_size_display_3_material = 2131296385;
	public static final int abc_text_size_display_4_material = 2131296386;
	public static final int abc_text_size_headline_material = 2131296387;
	public static final int abc_text_size_large_material = 2131296388;
	public static final int abc_text_size_medium_material = 2131296389;
	public static final int abc_text_size_menu_material = 2131296390;
	public static final int abc_text_size_small_material = 2131296391;
	public static final int abc_text_size_subhead_material = 2131296392;
	public static final int abc_text_size_subtitle_material_toolbar = 2131296259;
	public static final int abc_text_size_title_material = 2131296393;
	public static final int abc_text_size_title_material_toolbar = 2131296260;

	public static final int toolbar_title_size = 2131296339;
	public static final int toolbar_icon_padding = 2131296337;
	public static final int toolbar_icon_size = 2131296338;
	public static final int function_icon_size = 2131296285;
	public static final int keyboard_thumb_size = 2131296297;

	public static final int background_bk_width = 2131296269;
	public static final int background_icon_width = 2131296270;
	public static final int candidate_font_height = 2131296271;

	public static final int containing_tool_bar = 2131296276;
	public static final int customize_button_bottom_margin = 2131296277;
	public static final int customize_button_horizontal_margin = 2131296278;
	public static final int customize_button_size = 2131296279;
	public static final int customize_field_vertical_margin = 2131296280;
	public static final int customize_filed_height = 2131296281;
	public static final int customize_text_size = 2131296282;

	public static final int activity_vertical_margin = 2131296395;
	public static final int com_facebook_likeboxcountview_border_radius = 2131296396;
	public static final int com_facebook_likeboxcountview_border_width = 2131296397;
	public static final int com_facebook_likeboxcountview_caret_height = 2131296398;
	public static final int com_facebook_likeboxcountview_caret_width = 2131296399;
	public static final int com_facebook_likeboxcountview_text_padding = 2131296400;
	public static final int com_facebook_likeboxcountview_text_size = 2131296401;
	public static final int com_facebook_likeview_edge_padding = 2131296402;
	public static final int com_facebook_likeview_internal_padding = 2131296403;
	public static final int com_facebook_likeview_text_size = 2131296404;
	public static final int com_facebook_profilepictureview_preset_size_large = 2131296405;
	public static final int com_facebook_profilepictureview_preset_size_normal = 2131296406;
	public static final int com_facebook_profilepictureview_preset_size_small = 2131296407;
	public static final int com_facebook_share_button_compound_drawable_padding = 2131296408;
	public static final int com_facebook_share_button_padding_bottom = 2131296409;
	public static final int com_facebook_share_button_padding_left = 2131296410;
	public static final int com_facebook_share_button_padding_right = 2131296411;
	public static final int com_facebook_share_button_padding_top = 2131296412;
	public static final int com_facebook_share_button_text_size = 2131296413;
	public static final int com_facebook_tooltip_horizontal_padding = 2131296414;
	public static final int disabled_alpha_material_dark = 2131296415;
	public static final int disabled_alpha_material_light = 2131296416;
	public static final int iap_best_deal_icon_size = 2131296286;
	public static final int iap_dialog_width = 2131296287;
	public static final int iap_free_button_width = 2131296288;
	public static final int iap_item_margin = 2131296289;
	public static final int iap_item_margin_left = 2131296290;
	public static final int iap_num_margin_left = 2131296291;
	public static final int kaomoji_text_size = 2131296292;

	/**
	 * Landscape and portrait heights are separate entries with their own ids. Choosing between
	 * them is left to whoever reads them, not to resource configuration.
	 */
	public static final int keyboard_land_height = 2131296293;
	public static final int keyboard_min_height = 2131296294;
	public static final int keyboard_min_width = 2131296295;
	public static final int keyboard_portrait_height = 2131296296;
	public static final int large_text_size = 2131296298;
	public static final int main_dialog_button_height = 2131296299;
	public static final int main_dialog_button_margin = 2131296300;
	public static final int main_dialog_button_min_height = 2131296301;
	public static final int main_dialog_button_padding = 2131296302;
	public static final int main_dialog_button_text_size = 2131296303;
	public static final int main_dialog_loading_image_margin = 2131296304;
	public static final int normal_text_size = 2131296305;

	public static final int overflow_content_padding = 2131296306;
	public static final int overflow_height = 2131296307;
	public static final int overflow_land_height = 2131296308;
	public static final int overflow_portrait_height = 2131296309;
	public static final int overflow_setting_content_padding = 2131296310;
	public static final int overflow_setting_tab_height = 2131296311;

	public static final int overflow_text_padding = 2131296312;
	public static final int overflow_text_size = 2131296313;
	public static final int overflow_under_bar_height = 2131296314;
	public static final int overflow_under_delete_btn_width = 2131296315;
	public static final int overflow_under_radio_btn_height = 2131296316;
	public static final int overflow_under_radio_btn_padding = 2131296317;
	public static final int overflow_under_scrollview_padding = 2131296318;
	public static final int predictionbar_btn_height = 2131296319;
	public static final int predictionbar_btn_width = 2131296320;
	public static final int predictionbar_height = 2131296321;
	public static final int preview_text_size = 2131296322;

	public static final int red_dot_size = 2131296323;
	public static final int round_rect_radius = 2131296324;
	public static final int setting_item_height = 2131296325;
	public static final int setting_item_horizontal_margin = 2131296326;
	public static final int setting_normal_text_size = 2131296327;
	public static final int setting_small_text_size = 2131296328;
	public static final int spacing12 = 2131296329;
	public static final int spacing16 = 2131296330;
	public static final int theme_icon_layout = 2131296331;
	public static final int theme_icon_margin = 2131296332;
	public static final int theme_icon_width = 2131296333;
	public static final int theme_icon_width_vertical = 2131296334;
	public static final int toolbar_height = 2131296335;
	public static final int toolbar_horizontal_margin = 2131296336;
	/**
	 * Hex ids share the decimal numbering space. 0x7f090054 through 0x7f090056 are 2131296340
	 * through 2131296342. They fill the gap between toolbar_title_size at 2131296339 and
	 * abc_switch_padding at 2131296343.
	 */
	public static final int abc_action_bar_content_inset_material = 0x7f090054;
	public static final int abc_action_bar_default_padding_end_material = 0x7f090055;
	public static final int abc_action_bar_default_padding_start_material = 0x7f090056;
	/**
	 * 0x7f09005b through 0x7f09005f are 2131296347 through 2131296351. They end one below
	 * abc_action_button_min_width_material at 2131296352.
	 */
	public static final int abc_action_bar_stacked_max_height = 0x7f09005b;
	public static final int abc_action_bar_stacked_tab_max_width = 0x7f09005c;
	public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f09005d;
	public static final int abc_action_bar_subtitle_top_margin_material = 0x7f09005e;
	public static final int abc_action_button_min_height_material = 0x7f09005f;
	/**
	 * These two come earlier in the numbering than the block above them. 0x7f090059 is 2131296345
	 * and 0x7f09005a is 2131296346, right after abc_action_bar_icon_vertical_padding_material at
	 * 2131296344.
	 */
	public static final int abc_action_bar_overflow_padding_end_material = 0x7f090059;
	public static final int abc_action_bar_overflow_padding_start_material = 0x7f09005a;
	/**
	 * 0x7f090075 is 2131296373. It sits between abc_floating_window_z at 2131296372 and
	 * abc_panel_menu_list_width at 2131296374.
	 */
	public static final int abc_list_item_padding_horizontal_material = 0x7f090075;

	public static final int cardview_height = 2131296272;
	/**
	 * These are the two highest ids in the class. 2131296425 is 0x7f0901a9, entry 169, and
	 * spacing48 follows at 2131296426. The number inside a name is only part of the name; the size
	 * it resolves to is held in the resource table.
	 */
	public static final int spacing32 = 2131296425;
	public static final int spacing48 = 2131296426;

	/**
	 * Declaration order does not track id order. These three ids, 2131296273 through 2131296275,
	 * sit near the bottom of the numbering despite appearing late in the file. New fields can go
	 * anywhere without affecting lookups.
	 */
	public static final int choose_grid_item_border = 2131296273;
	public static final int classic_emoji_text_size = 2131296274;
	public static final int clip_shadow_default_height = 2131296275;

	public static final int emoji_overflow_text_size = 2131296283;
	public static final int emoji_text_size = 2131296284;

	public static final int fab_margin = 2131296417;
	public static final int highlight_alpha_material_colored = 2131296418;
	public static final int highlight_alpha_material_dark = 2131296419;
	public static final int highlight_alpha_material_light = 2131296420;

	public static final int activity_horizontal_margin = 2131296394;

	public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296421;

	public static final int notification_large_icon_height = 2131296422;
	public static final int notification_large_icon_width = 2131296423;
	public static final int notification_subtext_size = 2131296424;
}
