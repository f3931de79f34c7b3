package com.limelight;

/**
 * The app's resource ids, kept by hand: res/values/public.xml pins each defined resource to the id
 * given here.
 */
public final class R {
    /**
     * Holds only static int ids and cannot be instantiated. Each value is passed to resource lookups
     * such as getString, so it must equal the id of the same-named string in the app's compiled
     * resources. A stale value shows a different string, or throws Resources.NotFoundException if no
     * resource has that id.
     */
    public static abstract class string {
        /**
         * The fields are not final, so Java does not inline them into callers at compile time. Callers
         * read the current value at run time, and a change here applies without recompiling them.
         */
        public static int addpc_enter_ip = 2131689500;
        public static int addpc_fail = 2131689501;
        public static int addpc_success = 2131689502;
        public static int addpc_unknown_host = 2131689503;
        public static int addpc_wrong_sitelocal = 2131689504;
        /**
         * The ids in this class rise in the same order as the field names sort, so a new entry goes at
         * its alphabetical place.
         */
        public static int applist_connect_msg = 2131689515;
        public static int applist_menu_audio_layout = 2131689517;
        public static int applist_menu_details = 2131689519;
        public static int applist_menu_hide_app = 2131689520;
        public static int applist_menu_host_audio = 2131689521;
        public static int applist_menu_quit = 2131689522;
        public static int applist_menu_quit_and_start = 2131689523;
        /**
         * The quit_and_start and start entries come in primarydisplay and vdisplay pairs, one id per
         * display choice.
         */
        public static int applist_menu_quit_and_start_primarydisplay = 2131689524;
        public static int applist_menu_quit_and_start_vdisplay = 2131689525;
        public static int applist_menu_resume = 2131689526;
        public static int applist_menu_scut = 2131689527;
        public static int applist_menu_start_primarydisplay = 2131689528;
        public static int applist_menu_start_vdisplay = 2131689529;
        public static int applist_menu_start_with_profile = 2131689530;
        public static int applist_quit_app = 2131689532;
        public static int applist_quit_confirmation = 2131689533;
        public static int applist_quit_fail = 2131689534;
        public static int applist_quit_success = 2131689535;
        public static int applist_refresh_msg = 2131689538;
        public static int applist_refresh_title = 2131689539;
        /**
         * Audio menu ids. The layout and output entries each form one set of choices, with
         * audio_layout_title and audio_output_title as their headers.
         */
        public static int audio_apply = 2131689540;
        public static int audio_layout_51 = 2131689541;
        public static int audio_layout_71 = 2131689542;
        public static int audio_layout_stereo = 2131689543;
        public static int audio_layout_title = 2131689544;
        public static int audio_menu_title = 2131689545;
        public static int audio_output_both = 2131689546;
        public static int audio_output_device = 2131689547;
        public static int audio_output_pc = 2131689548;
        public static int audio_output_title = 2131689549;
        public static int audio_reconnecting = 2131689552;
        public static int audio_state_off = 2131689553;
        public static int audio_state_on = 2131689554;
        /**
         * Short generic labels such as cancel, no, yes and proceed live at the top level rather than
         * under a feature prefix.
         */
        public static int cancel = 2131689565;
        public static int check_ports_msg = 2131689578;
        public static int clipboard_empty = 2131689579;
        public static int clipboard_sync_unsupported = 2131689580;
        public static int configuration_mode_disable_enable_buttons = 2131689581;
        public static int configuration_mode_exiting = 2131689582;
        public static int configuration_mode_move_buttons = 2131689583;
        public static int configuration_mode_resize_buttons = 2131689584;
        /**
         * The conn_ ids cover the connection lifecycle: establishing, starting, error and terminated,
         * each with a _msg and a _title where both exist.
         */
        public static int conn_client_latency = 2131689585;
        public static int conn_client_latency_hw = 2131689586;
        public static int conn_error_msg = 2131689587;
        public static int conn_error_title = 2131689588;
        public static int conn_establishing_msg = 2131689589;
        public static int conn_establishing_title = 2131689590;
        public static int conn_hardware_latency = 2131689591;
        public static int conn_metered = 2131689592;
        public static int conn_starting = 2131689593;
        public static int conn_terminated_msg = 2131689594;
        public static int conn_terminated_title = 2131689595;
        /**
         * The debug_info_ ids cover the device and gamepad details view. The no_ and not_supported
         * entries are the texts used when a sensor, vibrator or API is absent.
         */
        public static int debug_info_accelerometer = 2131689597;
        public static int debug_info_android_version = 2131689598;
        public static int debug_info_api_version = 2131689599;
        public static int debug_info_brand_model = 2131689600;
        public static int debug_info_continuous_hd_vibration = 2131689601;
        public static int debug_info_details = 2131689602;
        public static int debug_info_gyroscope = 2131689603;
        public static int debug_info_has_vibration_motor = 2131689604;
        public static int debug_info_kernel_version = 2131689605;
        public static int debug_info_name = 2131689606;
        public static int debug_info_no_api_below_android12 = 2131689607;
        public static int debug_info_no_gamepad_detected = 2131689608;
        public static int debug_info_no_relevant_driver = 2131689609;
        public static int debug_info_no_vibration_motor = 2131689610;
        public static int debug_info_no_vibrator = 2131689611;
        public static int debug_info_not_supported = 2131689612;
        public static int debug_info_number_of_gamepads = 2131689613;
        public static int debug_info_please_choose = 2131689614;
        public static int debug_info_sensors = 2131689617;
        public static int debug_info_set_amplitude = 2131689618;
        public static int debug_info_simple_vibration = 2131689619;
        public static int debug_info_supported = 2131689621;
        public static int debug_info_test_device_vibration = 2131689622;
        public static int debug_info_vibration = 2131689624;
        public static int debug_info_vibration_amplitude = 2131689625;
        public static int debug_info_vid_pid = 2131689626;
        public static int delete_pc_msg = 2131689627;
        public static int early_termination_error = 2131689633;
        /**
         * The error_ ids are distinct from conn_error_msg and conn_error_title. Changing one group
         * does not change the other.
         */
        public static int error_404 = 2131689634;
        public static int error_code_prefix = 2131689635;
        public static int error_manager_not_running = 2131689636;
        public static int error_msg_permission_denied = 2131689637;
        public static int error_msg_timeout = 2131689638;
        public static int error_pc_offline = 2131689639;
        public static int error_unknown_host = 2131689640;
        public static int error_usb_prohibited = 2131689641;
        public static int fps_suffix_fps = 2131689647;
        public static int frame_conversion_error = 2131689648;
        /**
         * Each game_dialog_ message has a matching _title id with the same suffix, so a new dialog
         * needs both.
         */
        public static int game_dialog_message_quit_confirm = 2131689649;
        public static int game_dialog_message_server_cmd_empty = 2131689650;
        public static int game_dialog_title_quit_confirm = 2131689651;
        public static int game_dialog_title_server_cmd_empty = 2131689652;
        /**
         * The game_menu_ ids label in-game menu entries. Toggles keep separate ids for each state,
         * such as toggle_mouse_off and toggle_mouse_on.
         */
        public static int game_menu_advanced = 2131689653;
        public static int game_menu_audio = 2131689654;
        public static int game_menu_cancel = 2131689655;
        public static int game_menu_disable_zoom_mode = 2131689656;
        public static int game_menu_disconnect = 2131689657;
        public static int game_menu_enable_zoom_mode = 2131689658;
        public static int game_menu_fetch_clipboard = 2131689659;
        public static int game_menu_hud = 2131689660;
        public static int game_menu_input_panel = 2131689661;
        public static int game_menu_profile = 2131689662;
        public static int game_menu_profile_none = 2131689663;
        public static int game_menu_quit_session = 2131689664;
        public static int game_menu_rotate_profile = 2131689665;
        public static int game_menu_rotate_screen = 2131689666;
        public static int game_menu_select_mouse_mode = 2131689667;
        /**
         * The send_keys_ ids each name exactly one key combination in the field suffix. Adding a
         * combination needs a new id, not a reused one.
         */
        public static int game_menu_send_keys = 2131689668;
        public static int game_menu_send_keys_alt_b = 2131689669;
        public static int game_menu_send_keys_alt_enter = 2131689670;
        public static int game_menu_send_keys_alt_f4 = 2131689671;
        public static int game_menu_send_keys_ctrl_alt_shift_f1 = 2131689672;
        public static int game_menu_send_keys_ctrl_alt_shift_f12 = 2131689673;
        public static int game_menu_send_keys_ctrl_alt_shift_q = 2131689674;
        public static int game_menu_send_keys_ctrl_alt_tab = 2131689675;
        public static int game_menu_send_keys_ctrl_v = 2131689676;
        public static int game_menu_send_keys_esc = 2131689677;
        public static int game_menu_send_keys_f11 = 2131689678;
        public static int game_menu_send_keys_shift_tab = 2131689679;
        public static int game_menu_send_keys_win = 2131689680;
        public static int game_menu_send_keys_win_d = 2131689681;
        public static int game_menu_send_keys_win_g = 2131689682;
        public static int game_menu_send_keys_win_shift_left = 2131689683;
        public static int game_menu_send_keys_win_x_u_i = 2131689684;
        public static int game_menu_send_keys_win_x_u_r = 2131689685;
        public static int game_menu_send_keys_win_x_u_s = 2131689686;
        public static int game_menu_send_keys_win_x_u_u = 2131689687;
        public static int game_menu_server_cmd = 2131689688;
        public static int game_menu_switch_touch_sensitivity_model = 2131689689;
        public static int game_menu_task_manager = 2131689690;
        public static int game_menu_toggle_keyboard = 2131689691;
        public static int game_menu_toggle_keyboard_model = 2131689692;
        public static int game_menu_toggle_mouse_off = 2131689693;
        public static int game_menu_toggle_mouse_on = 2131689694;
        public static int game_menu_toggle_virtual_keyboard_model = 2131689695;
        public static int game_menu_toggle_virtual_model = 2131689696;
        public static int game_menu_upload_clipboard = 2131689697;
        public static int get_clipboard_failed = 2131689698;
        public static int get_clipboard_success = 2131689699;
        public static int help = 2131689700;
        public static int help_loading_msg = 2131689701;
        public static int help_loading_title = 2131689702;
        public static int lost_connection = 2131689710;
        public static int message_decoding_error = 2131689711;
        public static int message_decoding_reset = 2131689712;
        public static int msg_add_pc = 2131689719;
        /**
         * The nettest_text_ ids hold one result per outcome: blocked, failure, inconclusive, success
         * and waiting. The nettest_title_ ids split only into done and waiting.
         */
        public static int nettest_text_blocked = 2131689720;
        public static int nettest_text_failure = 2131689721;
        public static int nettest_text_inconclusive = 2131689722;
        public static int nettest_text_success = 2131689723;
        public static int nettest_text_waiting = 2131689724;
        public static int nettest_title_done = 2131689725;
        public static int nettest_title_waiting = 2131689726;
        public static int no = 2131689727;
        public static int no_frame_received_error = 2131689728;
        public static int no_video_received_error = 2131689729;
        /**
         * The pair_ ids include separate otp_ variants for the OTP pairing path. The pin and
         * passphrase length messages are separate ids.
         */
        public static int pair_already_in_progress = 2131689738;
        public static int pair_fail = 2131689739;
        public static int pair_incorrect_pin = 2131689740;
        public static int pair_otp_pairing_help = 2131689741;
        public static int pair_otp_pairing_msg = 2131689742;
        public static int pair_pairing_help = 2131689743;
        public static int pair_pairing_msg = 2131689744;
        public static int pair_pairing_title = 2131689745;
        public static int pair_passphrase_hint = 2131689746;
        public static int pair_passphrase_length_msg = 2131689747;
        public static int pair_pc_confirm_message = 2131689748;
        public static int pair_pc_confirm_title = 2131689749;
        public static int pair_pc_ingame = 2131689750;
        public static int pair_pc_offline = 2131689751;
        public static int pair_pin_length_msg = 2131689752;
        public static int pairing = 2131689753;
        /**
         * The pcview_ ids include three menu headers, offline, online and unknown, one per host state.
         */
        public static int pcview_error_no_management_url = 2131689754;
        public static int pcview_menu_app_list = 2131689755;
        public static int pcview_menu_delete_pc = 2131689756;
        public static int pcview_menu_details = 2131689757;
        public static int pcview_menu_eol = 2131689758;
        public static int pcview_menu_header_offline = 2131689759;
        public static int pcview_menu_header_online = 2131689760;
        public static int pcview_menu_header_unknown = 2131689761;
        public static int pcview_menu_open_management_page = 2131689762;
        public static int pcview_menu_pair_pc = 2131689763;
        public static int pcview_menu_pair_pc_otp = 2131689764;
        public static int pcview_menu_send_wol = 2131689765;
        public static int pcview_menu_test_network = 2131689766;
        /**
         * The perf_overlay_ ids come in two sets: the full entries, and the lite_ entries whose names
         * carry the lite_ prefix.
         */
        public static int perf_overlay_decoder = 2131689768;
        public static int perf_overlay_dectime = 2131689769;
        public static int perf_overlay_hostprocessinglatency = 2131689770;
        public static int perf_overlay_incomingfps = 2131689771;
        public static int perf_overlay_lite_bandwidth = 2131689772;
        public static int perf_overlay_lite_dectime = 2131689774;
        public static int perf_overlay_lite_fps = 2131689775;
        public static int perf_overlay_lite_net = 2131689776;
        public static int perf_overlay_lite_netdrops = 2131689777;
        public static int perf_overlay_lite_network_decoding_delay = 2131689778;
        public static int perf_overlay_lite_packet_loss = 2131689779;
        public static int perf_overlay_netdrops = 2131689781;
        public static int perf_overlay_netlatency = 2131689782;
        public static int perf_overlay_renderingfps = 2131689783;
        public static int perf_overlay_streamdetails = 2131689784;
        public static int permission_launch_app = 2131689785;
        public static int poor_connection_msg = 2131689787;
        /**
         * The pref_ ids cover preference import, save and validation feedback. The range in
         * pref_enter_value_0_9999 appears only in the name.
         */
        public static int pref_empty_file = 2131689788;
        public static int pref_enter_value_0_9999 = 2131689789;
        public static int pref_error_occurred = 2131689790;
        public static int pref_import_success = 2131689791;
        public static int pref_save_keyboard_profile = 2131689792;
        public static int pref_set_success = 2131689793;
        public static int proceed = 2131689795;
        /**
         * The singular profile_summary_ ids are a separate group from the plural profiles_ ids that
         * follow. They sort apart, so lookups must use the exact prefix.
         */
        public static int profile_summary_keyboard = 2131689796;
        public static int profile_summary_landscape = 2131689797;
        public static int profile_summary_portrait = 2131689798;
        public static int profiles_delete = 2131689799;
        public static int profiles_delete_confirm = 2131689800;
        public static int profiles_done = 2131689801;
        public static int profiles_empty = 2131689802;
        public static int profiles_name_hint = 2131689803;
        public static int profiles_name_title = 2131689804;
        public static int profiles_rename = 2131689805;
        public static int profiles_restarting = 2131689806;
        public static int profiles_save_current = 2131689807;
        public static int profiles_saved = 2131689808;
        /**
         * Landscape and portrait each have a set id and an unset id.
         */
        public static int profiles_set_landscape = 2131689809;
        public static int profiles_set_portrait = 2131689810;
        public static int profiles_summary_active = 2131689812;
        public static int profiles_switch = 2131689813;
        public static int profiles_switch_restart = 2131689814;
        public static int profiles_switched = 2131689815;
        public static int profiles_title = 2131689816;
        public static int profiles_unset_landscape = 2131689817;
        public static int profiles_unset_portrait = 2131689818;
        public static int profiles_update = 2131689819;
        public static int quick_menu_title = 2131689820;
        /**
         * There are four resolution_prefix_native variants: plain, fullscreen, landscape and portrait.
         */
        public static int resolution_prefix_native = 2131689827;
        public static int resolution_prefix_native_fullscreen = 2131689828;
        public static int resolution_prefix_native_landscape = 2131689829;
        public static int resolution_prefix_native_portrait = 2131689830;
        /**
         * The scut_ ids are the shortcut failure texts, one per cause: deleted PC, invalid app id,
         * invalid UUID, not paired and PC not found.
         */
        public static int scut_deleted_pc = 2131689831;
        public static int scut_invalid_app_id = 2131689832;
        public static int scut_invalid_uuid = 2131689833;
        public static int scut_not_paired = 2131689834;
        public static int scut_pc_not_found = 2131689835;
        public static int send_clipboard_failed = 2131689844;
        public static int send_clipboard_success = 2131689845;
        public static int slow_connection_msg = 2131689846;
        public static int text_native_res_dialog = 2131689964;
        public static int title_add_pc = 2131689965;
        /**
         * The title_decoding_ ids pair with message_decoding_error and message_decoding_reset by their
         * shared suffix.
         */
        public static int title_decoding_error = 2131690011;
        public static int title_decoding_reset = 2131690012;
        public static int title_details = 2131690014;
        public static int title_native_fps_dialog = 2131690042;
        public static int title_native_res_dialog = 2131690043;
        public static int toast_controller_type_changed = 2131690088;
        public static int toast_reset_osc_success = 2131690089;
        public static int toggle_local_mouse_cursor = 2131690090;
        /**
         * The tv_hint_ ids hold one hint per named action: back, open, options, profile, settings and
         * start.
         */
        public static int tv_hint_back = 2131690091;
        public static int tv_hint_open = 2131690092;
        public static int tv_hint_options = 2131690093;
        public static int tv_hint_profile = 2131690094;
        public static int tv_hint_settings = 2131690095;
        public static int tv_hint_start = 2131690096;
        public static int unable_to_pin_shortcut = 2131690097;
        public static int unlocking_or_starting = 2131690098;
        public static int unpair_error = 2131690099;
        public static int unpair_fail = 2131690100;
        public static int unpair_success = 2131690101;
        public static int unpairing = 2131690102;
        public static int vdisplay_not_ready = 2131690105;
        public static int vdisplay_not_supported = 2131690106;
        public static int video_decoder_init_failed = 2131690107;
        /**
         * The wol_ ids cover wake-on-LAN outcomes, including wol_no_mac and wol_pc_online as separate
         * texts.
         */
        public static int wol_fail = 2131690116;
        public static int wol_no_mac = 2131690117;
        public static int wol_pc_online = 2131690118;
        public static int wol_waking_msg = 2131690119;
        public static int wrong_import_format = 2131690121;
        public static int yes = 2131690122;
    }

    /**
     * Drawable资源ID类
     * 作用：引用项目中的图片资源，如按钮、图标、背景等。
     * 这些资源包括用于手柄按键、虚拟键盘等UI组件的图片。
     */
    public static abstract class drawable {

        // 播放按钮图标
        public static int ic_play = 2131230881;
        // 通道图标
        public static int ic_channel = 2131230873;
        // 设置图标
        public static int ic_settings = 2131230882;
        // 无应用图片
        public static int no_app_image = 2131230885;
        // 锁图标
        public static int ic_lock = 2131230879;
        // 电脑图标
        public static int ic_computer = 2131230874;
        // 电脑离线图标
        public static int ic_pc_offline = 2131230880;
        // 键盘设置图标
        public static int ic_keyboard_setting = 2131230877;

        // A按钮按下视觉反馈
        public static int facebutton_a_press = 2131230837;
        // A按钮
        public static int facebutton_a = 2131230836;
        // B按钮按下视觉反馈
        public static int facebutton_b_press = 2131230839;
        // B按钮
        public static int facebutton_b = 2131230838;
        // X按钮
        public static int facebutton_x = 2131230857;
        // X按钮按下反馈
        public static int facebutton_x_press = 2131230858;
        // Y按钮
        public static int facebutton_y = 2131230859;
        // Y按钮按下反馈
        public static int facebutton_y_press = 2131230860;

        // 左肩按钮（LB）
        public static int facebutton_l = 2131230843;
        // 左肩按钮按下反馈
        public static int facebutton_l_press = 2131230846;

        // 右肩按钮（RB）
        public static int facebutton_r = 2131230851;
        // 右肩按钮按下反馈
        public static int facebutton_r_press = 2131230854;

        // ZR按钮
        public static int facebutton_zr = 2131230863;
        /**
         * Pressed image for ZR, kept as its own id next to facebutton_zr.
         */
        public static int facebutton_zr_press = 2131230864;
        // ZL按钮
        public static int facebutton_zl = 2131230861;
        /**
         * Pressed image for ZL, mirroring the ZR pair above.
         */
        public static int facebutton_zl_press = 2131230862;

        // 右摇杆按钮
        public static int facebutton_r3 = 2131230852;
        /**
         * Pressed image for R3. The stick buttons follow the same normal/_press naming as the face
         * buttons.
         */
        public static int facebutton_r3_press = 2131230853;
        // 左摇杆按钮
        public static int facebutton_l3 = 2131230844;
        /**
         * Pressed image for L3.
         */
        public static int facebutton_l3_press = 2131230845;

        // D-pad方向键
        public static int facebutton_dpad_up = 2131230841;
        /**
         * Diagonal image, a separate id from facebutton_dpad_up.
         */
        public static int facebutton_dpad_up_right = 2131230842;
        /**
         * Plain D-pad image. The D-pad entries have no _press variant.
         */
        public static int facebutton_dpad = 2131230840;

        // +按钮
        public static int facebutton_plus = 2131230849;
        /**
         * Pressed image for the plus button.
         */
        public static int facebutton_plus_press = 2131230850;

        // -按钮
        public static int facebutton_minus = 2131230847;
        /**
         * Pressed image for the minus button.
         */
        public static int facebutton_minus_press = 2131230848;

        // 触摸板按钮
        public static int facebutton_touchpad = 2131230855;
        /**
         * Pressed image for the touchpad button.
         */
        public static int facebutton_touchpad_press = 2131230856;

        // 按键弹出背景
        public static int key_popup_background = 2131230883;

        //自定义虚拟键盘按键btn
        public static int bg_ax_keyboard_button = 2131230826;
        /**
         * Confirm-key variant of the keyboard button background, a separate id from
         * bg_ax_keyboard_button.
         */
        public static int bg_ax_keyboard_button_confirm = 2131230827;
    }

    public static abstract class xml {
        public static int preferences = 2131886080;
    }
}
