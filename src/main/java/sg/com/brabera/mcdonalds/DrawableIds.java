/*
 * Gives names to fixed int resource ids so other code can refer to an image resource by a readable
 * constant instead of a raw number. Every value shares the high 16 bits 0x7F08, so constants
 * differ only in the low 16 bits, the entry number. There are no methods and no mutable state:
 * callers read the fields directly. From top to bottom, both the names and the values rise
 * together, so the order of the lines matches the numeric order of the ids.
 */
package sg.com.brabera.mcdonalds;

/**
 * Each field is a static final int set from a literal, so the Java compiler copies the value into
 * every class that reads it. A number changed here has no effect on callers that are already
 * compiled until they are rebuilt too. Because the fields are constant expressions, callers can
 * also use them as case labels in a switch.
 */
public final class DrawableIds {

	/**
	 * This is the lowest value here: 2131230732 minus 2131230720 (0x7F080000) is 12, so the id is
	 * 0x7F08000C, entry 12 of the type.
	 */
	public static final int ab_icon_4_3 = 2131230732;
	/**
	 * From here the values step by one per constant as long as no entry is skipped; for example,
	 * 2131230733 is entry 13, and the run continues without a gap through entry 75.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230733;
	public static final int abc_action_bar_item_background_material = 2131230734;
	public static final int abc_btn_borderless_material = 2131230735;
	public static final int abc_btn_check_material = 2131230736;
	public static final int abc_btn_check_material_anim = 2131230737;
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230738;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230739;
	public static final int abc_btn_colored_material = 2131230740;
	public static final int abc_btn_default_mtrl_shape = 2131230741;
	public static final int abc_btn_radio_material = 2131230742;
	public static final int abc_btn_radio_material_anim = 2131230743;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230744;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230745;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230746;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230747;
	public static final int abc_cab_background_internal_bg = 2131230748;
	public static final int abc_cab_background_top_material = 2131230749;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230750;
	public static final int abc_control_background_material = 2131230751;
	public static final int abc_dialog_material_background = 2131230752;
	public static final int abc_edit_text_material = 2131230753;
	public static final int abc_ic_ab_back_material = 2131230754;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230755;
	public static final int abc_ic_clear_material = 2131230756;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230757;
	public static final int abc_ic_go_search_api_material = 2131230758;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230759;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230760;
	public static final int abc_ic_menu_overflow_material = 2131230761;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230762;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230763;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230764;
	public static final int abc_ic_search_api_material = 2131230765;
	public static final int abc_ic_voice_search_api_material = 2131230766;
	public static final int abc_item_background_holo_dark = 2131230767;
	public static final int abc_item_background_holo_light = 2131230768;
	public static final int abc_list_divider_material = 2131230769;
	public static final int abc_list_divider_mtrl_alpha = 2131230770;
	public static final int abc_list_focused_holo = 2131230771;
	public static final int abc_list_longpressed_holo = 2131230772;
	public static final int abc_list_pressed_holo_dark = 2131230773;
	public static final int abc_list_pressed_holo_light = 2131230774;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
	public static final int abc_list_selector_background_transition_holo_light = 2131230776;
	public static final int abc_list_selector_disabled_holo_dark = 2131230777;
	public static final int abc_list_selector_disabled_holo_light = 2131230778;
	public static final int abc_list_selector_holo_dark = 2131230779;
	public static final int abc_list_selector_holo_light = 2131230780;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
	public static final int abc_popup_background_mtrl_mult = 2131230782;
	public static final int abc_ratingbar_indicator_material = 2131230783;
	public static final int abc_ratingbar_material = 2131230784;
	public static final int abc_ratingbar_small_material = 2131230785;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
	public static final int abc_seekbar_thumb_material = 2131230791;
	public static final int abc_seekbar_tick_mark_material = 2131230792;
	public static final int abc_seekbar_track_material = 2131230793;
	public static final int abc_spinner_mtrl_am_alpha = 2131230794;
	public static final int abc_spinner_textfield_background_material = 2131230795;
	/**
	 * Entry 78 follows entry 75, so entries 76 and 77 have no constant. Subtracting the first
	 * value from an id therefore does not give a dense array index over these fields.
	 */
	public static final int abc_switch_thumb_material = 2131230798;
	public static final int abc_switch_track_mtrl_alpha = 2131230799;
	public static final int abc_tab_indicator_material = 2131230800;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230801;
	public static final int abc_text_cursor_material = 2131230802;
	/**
	 * Another gap: after entry 82 the next value is entry 86.
	 */
	public static final int abc_textfield_activated_mtrl_alpha = 2131230806;
	public static final int abc_textfield_default_mtrl_alpha = 2131230807;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230808;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230809;
	public static final int abc_textfield_search_material = 2131230810;
	public static final int abc_vector_test = 2131230811;
	/**
	 * The values jump by seven here, from entry 91 to entry 98; this constant and the next are the
	 * consecutive entries 98 and 99.
	 */
	public static final int avd_hide_password = 2131230818;
	public static final int avd_show_password = 2131230819;
	/**
	 * 2131230840 is entry 120 (0x7F080078); the four checkbox constants fill entries 120 to 123
	 * without gaps.
	 */
	public static final int btn_checkbox_checked_mtrl = 2131230840;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230841;
	public static final int btn_checkbox_unchecked_mtrl = 2131230842;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230843;
	/**
	 * The related radio constants are not adjacent: they sit at entries 140, 142, 147 and 149, so
	 * code must not derive one from another by adding a fixed offset.
	 */
	public static final int btn_radio_off_mtrl = 2131230860;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131230862;
	public static final int btn_radio_on_mtrl = 2131230867;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131230869;
	/**
	 * 2131230946 is entry 226 (0x7F0800E2), and the five constants from here run without a gap to
	 * entry 230.
	 */
	public static final int design_fab_background = 2131230946;
	public static final int design_ic_visibility = 2131230947;
	public static final int design_ic_visibility_off = 2131230948;
	public static final int design_password_eye = 2131230949;
	public static final int design_snackbar_background = 2131230950;
	/**
	 * This is entry 280; the next constants land on entries 318, 320 and 330, and then on 334 to
	 * 337 in single steps.
	 */
	public static final int ic_action_change_delivery = 2131231000;
	public static final int ic_clock_black_24dp = 2131231038;
	public static final int ic_dialog_alert = 2131231040;
	public static final int ic_keyboard_black_24dp = 2131231050;
	public static final int ic_mtrl_checked_circle = 2131231054;
	public static final int ic_mtrl_chip_checked_black = 2131231055;
	public static final int ic_mtrl_chip_checked_circle = 2131231056;
	public static final int ic_mtrl_chip_close_circle = 2131231057;
	/**
	 * 2131231101 is entry 381 (0x7F08017D), the start of a run of ten consecutive values that ends
	 * at entry 390.
	 */
	public static final int material_cursor_drawable = 2131231101;
	public static final int material_ic_calendar_black_24dp = 2131231102;
	public static final int material_ic_clear_black_24dp = 2131231103;
	public static final int material_ic_edit_black_24dp = 2131231104;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231105;
	public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231106;
	public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231107;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231108;
	public static final int material_ic_menu_arrow_down_black_24dp = 2131231109;
	public static final int material_ic_menu_arrow_up_black_24dp = 2131231110;
	/**
	 * Entry 407 starts another unbroken run, which reaches entry 416 at the tab indicator.
	 */
	public static final int mtrl_dialog_background = 2131231127;
	public static final int mtrl_dropdown_arrow = 2131231128;
	public static final int mtrl_ic_arrow_drop_down = 2131231129;
	public static final int mtrl_ic_arrow_drop_up = 2131231130;
	public static final int mtrl_ic_cancel = 2131231131;
	public static final int mtrl_ic_error = 2131231132;
	public static final int mtrl_navigation_bar_item_background = 2131231133;
	public static final int mtrl_popupmenu_background = 2131231134;
	public static final int mtrl_popupmenu_background_dark = 2131231135;
	public static final int mtrl_tabs_default_indicator = 2131231136;
	/**
	 * 2131231162 is entry 442 (0x7F0801BA); from here through the last notification constant,
	 * every entry from 442 to 454 is present.
	 */
	public static final int navigation_empty_icon = 2131231162;
	public static final int notification_action_background = 2131231163;
	public static final int notification_bg = 2131231164;
	public static final int notification_bg_low = 2131231165;
	public static final int notification_bg_low_normal = 2131231166;
	public static final int notification_bg_low_pressed = 2131231167;
	public static final int notification_bg_normal = 2131231168;
	public static final int notification_bg_normal_pressed = 2131231169;
	public static final int notification_icon_background = 2131231170;
	public static final int notification_template_icon_bg = 2131231171;
	public static final int notification_template_icon_low_bg = 2131231172;
	public static final int notification_tile_bg = 2131231173;
	/**
	 * Entry 454 (0x7F0801C6) ends the last contiguous run before the values resume at a much
	 * higher entry.
	 */
	public static final int notify_panel_notification_icon_bg = 2131231174;
	/**
	 * 2131231596 is 0x7F08036C, which is entry 876 of this type. The large jump from the entry
	 * before it means many drawables sort between these names but have no constant in this class.
	 */
	public static final int test_custom_background = 2131231596;
	/**
	 * This is entry 887 (0x7F080377), eleven above the previous constant and one below the light
	 * variant, so the two tooltip frames are adjacent entries.
	 */
	public static final int tooltip_frame_dark = 2131231607;
	/**
	 * This is the highest value here, 0x7F080378, entry 888. Any lookup that range-checks these
	 * ids against a fixed bound must include it.
	 */
	public static final int tooltip_frame_light = 2131231608;

}
