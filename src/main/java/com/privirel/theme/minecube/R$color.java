package com.privirel.theme.minecube;

/**
 * Each constant is an Android resource id for a color entry, not the color itself. Resolve it
 * through Resources or Context to get the ARGB int or color state list. All ids here share the
 * high bits 0x7f0c, and the low 16 bits are the entry index. These are compile-time constants, so
 * javac copies the numbers into every class that reads them. A changed value reaches a caller only
 * after that caller is rebuilt.
 */
public final class R$color {

	/**
	 * For example, 2131492978 is 0x7f0c0072, entry 114. An id must match the entry in the packaged
	 * resource table. A number that drifts from the table resolves to another color or fails to
	 * resolve.
	 */
	public static final int transparent = 2131492978;

	public static final int white = 2131492980;
	public static final int white1 = 2131492981;
	public static final int white2 = 2131492982;
	public static final int white3 = 2131492983;
	public static final int white4 = 2131492984;
	public static final int white5 = 2131492985;
	public static final int white6 = 2131492986;
	public static final int white7 = 2131492987;
	public static final int half_black = 2131492922;
	public static final int near_white = 2131492948;

	public static final int pink = 2131492950;
	public static final int pink_pressed = 2131492951;
	public static final int light_black = 2131492931;
	public static final int grey = 2131492921;
	public static final int download_button = 2131492917;
	public static final int download_button_selected = 2131492918;
	public static final int theme_tint = 2131492976;

	public static final int home_menu_item_selected = 2131492928;
	public static final int shadow = 2131492967;
	public static final int list_background = 2131492932;
	public static final int list_background_pressed = 2131492933;
	public static final int choose_grid_background = 2131492887;

	public static final int black = 2131492874;
	public static final int black_background = 2131492875;
	public static final int black_semi_transparent = 2131492876;
	public static final int dark_light_black = 2131492912;
	public static final int iap_normal_text_color = 2131492930;
	public static final int iap_diamond_text_color = 2131492929;
	public static final int custom_chooser_normal = 2131492911;
	public static final int candidate_recommended = 2131492885;
	public static final int unable_text = 2131492979;
	public static final int theme_primary = 2131492975;
	public static final int theme_dark_primary = 2131492974;

	/**
	 * Hex and decimal ids share one numbering space. 0x7f0c0018 is 2131492888, one above
	 * choose_grid_background at 2131492887. A new id must not reuse a number already present in
	 * either form, or two names would resolve to one resource.
	 */
	public static final int com_facebook_blue = 0x7f0c0018;
	public static final int com_facebook_button_background_color = 0x7f0c0019;
	public static final int com_facebook_button_background_color_pressed = 0x7f0c001b;
	public static final int com_facebook_button_background_color_disabled = 0x7f0c001a;
	public static final int com_facebook_button_send_background_color = 0x7f0c001f;
	public static final int com_facebook_button_send_background_color_pressed = 0x7f0c0020;
	public static final int com_facebook_button_like_background_color_selected = 0x7f0c001c;
	public static final int com_facebook_button_login_silver_background_color = 0x7f0c001d;
	public static final int com_facebook_button_login_silver_background_color_pressed = 0x7f0c001e;
	public static final int com_facebook_likeboxcountview_text_color = 0x7f0c0022;
	public static final int com_facebook_likeboxcountview_border_color = 0x7f0c0021;
	public static final int com_facebook_likeview_text_color = 0x7f0c0023;
	public static final int com_facebook_share_button_text_color = 0x7f0c0024;

	public static final int primary = 2131492952;
	public static final int tab_ind = 2131492972;
	public static final int material_grey_50 = 2131492941;
	public static final int material_deep_teal_200 = 2131492937;
	public static final int material_blue_grey_950 = 2131492936;
	public static final int material_grey_900 = 2131492945;
	public static final int material_grey_600 = 2131492942;
	public static final int half_grey = 2131492923;
	public static final int material_grey_100 = 2131492939;
	public static final int material_grey_850 = 2131492944;
	public static final int material_deep_teal_500 = 2131492938;
	public static final int material_blue_grey_900 = 2131492935;

	public static final int toolbar_bg = 2131492977;

	public static final int abc_search_url_text_normal = 2131492865;
	public static final int abc_search_url_text_pressed = 2131492866;
	public static final int abc_search_url_text_selected = 2131492867;
	/**
	 * This is the lowest id here: 2131492864 is 0x7f0c0000, entry 0. Subtracting it from any
	 * decimal id gives that id's entry index.
	 */
	public static final int abc_input_method_navigation_guard = 2131492864;
	public static final int abc_primary_text_material_dark = 2131492993;
	public static final int abc_primary_text_material_light = 2131492994;
	public static final int abc_search_url_text = 2131492995;
	public static final int abc_secondary_text_material_dark = 2131492996;
	public static final int abc_secondary_text_material_light = 2131492997;
	public static final int abc_primary_text_disable_only_material_dark = 2131492991;
	public static final int abc_primary_text_disable_only_material_light = 2131492992;
	public static final int abc_background_cache_hint_selector_material_dark = 2131492988;
	public static final int abc_background_cache_hint_selector_material_light = 2131492989;
	public static final int abc_color_highlight_material = 2131492990;
	public static final int accent_material_dark = 2131492868;
	public static final int accent_material_light = 2131492869;
	public static final int background_floating_material_dark = 2131492870;
	public static final int background_floating_material_light = 2131492871;
	public static final int background_material_dark = 2131492872;
	public static final int background_material_light = 2131492873;
	public static final int bright_foreground_disabled_material_dark = 2131492877;
	public static final int bright_foreground_disabled_material_light = 2131492878;
	public static final int bright_foreground_inverse_material_dark = 2131492879;
	public static final int bright_foreground_inverse_material_light = 2131492880;
	public static final int bright_foreground_material_dark = 2131492881;
	public static final int bright_foreground_material_light = 2131492882;
	public static final int button_material_dark = 2131492883;
	public static final int button_material_light = 2131492884;
	public static final int dim_foreground_disabled_material_dark = 2131492913;
	public static final int dim_foreground_disabled_material_light = 2131492914;
	public static final int dim_foreground_material_dark = 2131492915;
	public static final int dim_foreground_material_light = 2131492916;
	public static final int foreground_material_dark = 2131492919;
	public static final int foreground_material_light = 2131492920;
	public static final int highlighted_text_material_dark = 2131492924;
	public static final int highlighted_text_material_light = 2131492925;
	public static final int hint_foreground_material_dark = 2131492926;
	public static final int hint_foreground_material_light = 2131492927;
	public static final int material_blue_grey_800 = 2131492934;
	public static final int material_grey_300 = 2131492940;
	public static final int material_grey_800 = 2131492943;
	public static final int primary_dark_material_dark = 2131492953;
	public static final int primary_dark_material_light = 2131492954;
	public static final int primary_material_dark = 2131492955;
	public static final int primary_material_light = 2131492956;
	public static final int primary_text_default_material_dark = 2131492957;
	public static final int primary_text_default_material_light = 2131492958;
	public static final int primary_text_disabled_material_dark = 2131492959;
	public static final int primary_text_disabled_material_light = 2131492960;
	public static final int ripple_material_dark = 2131492961;
	public static final int ripple_material_light = 2131492962;
	public static final int secondary_text_default_material_dark = 2131492963;
	public static final int secondary_text_default_material_light = 2131492964;
	public static final int secondary_text_disabled_material_dark = 2131492965;
	public static final int secondary_text_disabled_material_light = 2131492966;
	public static final int switch_thumb_disabled_material_dark = 2131492968;
	public static final int switch_thumb_disabled_material_light = 2131492969;
	/**
	 * Declaration order does not follow id order. The highest id here is 2131493002, which is
	 * 0x7f0c008a, yet it sits mid-file. Sorting or regrouping fields is harmless, but renumbering
	 * them by position is not.
	 */
	public static final int switch_thumb_material_dark = 2131493001;
	public static final int switch_thumb_material_light = 2131493002;
	public static final int switch_thumb_normal_material_dark = 2131492970;
	public static final int switch_thumb_normal_material_light = 2131492971;

	public static final int common_action_bar_splitter = 2131492901;
	public static final int common_signin_btn_default_background = 2131492906;
	public static final int common_signin_btn_light_text_default = 2131492907;
	public static final int common_signin_btn_light_text_disabled = 2131492908;
	public static final int common_signin_btn_light_text_focused = 2131492909;
	public static final int common_signin_btn_light_text_pressed = 2131492910;
	public static final int common_signin_btn_dark_text_default = 2131492902;
	public static final int common_signin_btn_dark_text_disabled = 2131492903;
	public static final int common_signin_btn_dark_text_focused = 2131492904;
	public static final int common_signin_btn_dark_text_pressed = 2131492905;
	public static final int common_signin_btn_text_dark = 2131492998;
	public static final int common_signin_btn_text_light = 2131492999;

	public static final int launcher_button_text = 2131493000;

	/**
	 * 0x7f0c0052 is 2131492946, which falls between material_grey_900 at 2131492945 and near_white
	 * at 2131492948. The next id, 0x7f0c0053, takes 2131492947.
	 */
	public static final int md_et_divider_color = 0x7f0c0052;
	public static final int md_progress_dialog_message = 0x7f0c0053;

	/**
	 * 0x7f0c0016 is 2131492886, the gap between candidate_recommended and choose_grid_background.
	 * 0x7f0c0055 below is 2131492949, just under pink at 2131492950.
	 */
	public static final int check_in_background = 0x7f0c0016;
	public static final int not_check_in_background = 0x7f0c0055;
	public static final int text_light = 2131492973;
}
