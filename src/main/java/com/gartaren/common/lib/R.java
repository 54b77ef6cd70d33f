package com.gartaren.common.lib;

public final class R {

    public static final class color {

        public static final int Amber050b = 0x7f0600b9;

        public static final int Amber100b = 0x7f0600ba;

        public static final int Amber200b = 0x7f0600bb;

        public static final int Amber300b = 0x7f0600bc;

        public static final int Amber400b = 0x7f0600bd;

        public static final int Amber500b = 0x7f0600be;

        public static final int Amber600b = 0x7f0600bf;

        public static final int Amber700b = 0x7f0600c0;

        public static final int Amber800b = 0x7f0600c1;

        public static final int Amber900b = 0x7f0600c2;

        public static final int AmberA100b = 0x7f0600c3;

        public static final int AmberA200b = 0x7f0600c4;

        public static final int AmberA400b = 0x7f0600c5;

        public static final int AmberA700b = 0x7f0600c6;

        public static final int Blackw = 0x7f0600f7;

        public static final int Blue050b = 0x7f060047;

        public static final int Blue100b = 0x7f060048;

        public static final int Blue200b = 0x7f060049;

        public static final int Blue300b = 0x7f06004a;

        public static final int Blue400b = 0x7f06004b;

        public static final int Blue500w = 0x7f06004c;

        public static final int Blue600w = 0x7f06004d;

        public static final int Blue700w = 0x7f06004e;

        public static final int Blue800w = 0x7f06004f;

        public static final int Blue900w = 0x7f060050;

        public static final int BlueA100b = 0x7f060051;

        public static final int BlueA200w = 0x7f060052;

        public static final int BlueA400w = 0x7f060053;

        public static final int BlueA700w = 0x7f060054;

        public static final int BlueGrey050b = 0x7f0600f9;

        public static final int BlueGrey100b = 0x7f0600fa;

        public static final int BlueGrey200b = 0x7f0600fb;

        public static final int BlueGrey300b = 0x7f0600fc;

        public static final int BlueGrey400w = 0x7f0600fd;

        public static final int BlueGrey500w = 0x7f0600fe;

        public static final int BlueGrey600w = 0x7f0600ff;

        public static final int BlueGrey700w = 0x7f060100;

        public static final int BlueGrey800w = 0x7f060101;

        public static final int BlueGrey900w = 0x7f060102;

        public static final int Brown050b = 0x7f0600e3;

        public static final int Brown100b = 0x7f0600e4;

        public static final int Brown200b = 0x7f0600e5;

        public static final int Brown300w = 0x7f0600e6;

        public static final int Brown400w = 0x7f0600e7;

        public static final int Brown500w = 0x7f0600e8;

        public static final int Brown600w = 0x7f0600e9;

        public static final int Brown700w = 0x7f0600ea;

        public static final int Brown800w = 0x7f0600eb;

        public static final int Brown900w = 0x7f0600ec;

        public static final int Cyan050b = 0x7f060063;

        public static final int Cyan100b = 0x7f060064;

        public static final int Cyan200b = 0x7f060065;

        public static final int Cyan300b = 0x7f060066;

        public static final int Cyan300w = 0x7f060067;

        public static final int Cyan400b = 0x7f060068;

        public static final int Cyan500w = 0x7f060069;

        public static final int Cyan600w = 0x7f06006a;

        public static final int Cyan700w = 0x7f06006b;

        public static final int Cyan800w = 0x7f06006c;

        public static final int Cyan900w = 0x7f06006d;

        public static final int CyanA100b = 0x7f06006e;

        public static final int CyanA200b = 0x7f06006f;

        public static final int CyanA400b = 0x7f060070;

        public static final int CyanA700b = 0x7f060071;

        public static final int DeepOrange050b = 0x7f0600d5;

        public static final int DeepOrange100b = 0x7f0600d6;

        public static final int DeepOrange200b = 0x7f0600d7;

        public static final int DeepOrange300b = 0x7f0600d8;

        public static final int DeepOrange400b = 0x7f0600d9;

        public static final int DeepOrange500w = 0x7f0600da;

        public static final int DeepOrange600w = 0x7f0600db;

        public static final int DeepOrange700w = 0x7f0600dc;

        public static final int DeepOrange800w = 0x7f0600dd;

        public static final int DeepOrange900w = 0x7f0600de;

        public static final int DeepOrangeA100b = 0x7f0600df;

        public static final int DeepOrangeA200b = 0x7f0600e0;

        public static final int DeepOrangeA400w = 0x7f0600e1;

        public static final int DeepOrangeA700w = 0x7f0600e2;

        public static final int DeepPurple050b = 0x7f06002b;

        public static final int DeepPurple100b = 0x7f06002c;

        public static final int DeepPurple200b = 0x7f06002d;

        public static final int DeepPurple300w = 0x7f06002e;

        public static final int DeepPurple400w = 0x7f06002f;

        public static final int DeepPurple500w = 0x7f060030;

        public static final int DeepPurple600w = 0x7f060031;

        public static final int DeepPurple700w = 0x7f060032;

        public static final int DeepPurple800w = 0x7f060033;

        public static final int DeepPurple900w = 0x7f060034;

        public static final int DeepPurpleA100b = 0x7f060035;

        public static final int DeepPurpleA200w = 0x7f060036;

        public static final int DeepPurpleA400w = 0x7f060037;

        public static final int DeepPurpleA700w = 0x7f060038;

        public static final int Green050b = 0x7f060080;

        public static final int Green100b = 0x7f060081;

        public static final int Green200b = 0x7f060082;

        public static final int Green300b = 0x7f060083;

        public static final int Green400b = 0x7f060084;

        public static final int Green500w = 0x7f060085;

        public static final int Green600w = 0x7f060086;

        public static final int Green700w = 0x7f060087;

        public static final int Green800w = 0x7f060088;

        public static final int Green900w = 0x7f060089;

        public static final int GreenA100b = 0x7f06008a;

        public static final int GreenA200b = 0x7f06008b;

        public static final int GreenA400b = 0x7f06008c;

        public static final int GreenA700b = 0x7f06008d;

        public static final int Grey050b = 0x7f0600ed;

        public static final int Grey100b = 0x7f0600ee;

        public static final int Grey200b = 0x7f0600ef;

        public static final int Grey300b = 0x7f0600f0;

        public static final int Grey400b = 0x7f0600f1;

        public static final int Grey500b = 0x7f0600f2;

        public static final int Grey600w = 0x7f0600f3;

        public static final int Grey700w = 0x7f0600f4;

        public static final int Grey800w = 0x7f0600f5;

        public static final int Grey900w = 0x7f0600f6;

        public static final int Indigo050b = 0x7f060039;

        public static final int Indigo100b = 0x7f06003a;

        public static final int Indigo200b = 0x7f06003b;

        public static final int Indigo300w = 0x7f06003c;

        public static final int Indigo400w = 0x7f06003d;

        public static final int Indigo500w = 0x7f06003e;

        public static final int Indigo600w = 0x7f06003f;

        public static final int Indigo700w = 0x7f060040;

        public static final int Indigo800w = 0x7f060041;

        public static final int Indigo900w = 0x7f060042;

        public static final int IndigoA100b = 0x7f060043;

        public static final int IndigoA200w = 0x7f060044;

        public static final int IndigoA400w = 0x7f060045;

        public static final int IndigoA700w = 0x7f060046;

        public static final int LightBlue050b = 0x7f060055;

        public static final int LightBlue100b = 0x7f060056;

        public static final int LightBlue200b = 0x7f060057;

        public static final int LightBlue300b = 0x7f060058;

        public static final int LightBlue400b = 0x7f060059;

        public static final int LightBlue500w = 0x7f06005a;

        public static final int LightBlue600w = 0x7f06005b;

        public static final int LightBlue700w = 0x7f06005c;

        public static final int LightBlue800w = 0x7f06005d;

        public static final int LightBlue900w = 0x7f06005e;

        public static final int LightBlueA100b = 0x7f06005f;

        public static final int LightBlueA200b = 0x7f060060;

        public static final int LightBlueA400b = 0x7f060061;

        public static final int LightBlueA700w = 0x7f060062;

        public static final int LightGreen050b = 0x7f06008e;

        public static final int LightGreen100b = 0x7f06008f;

        public static final int LightGreen200b = 0x7f060090;

        public static final int LightGreen300b = 0x7f060091;

        public static final int LightGreen400b = 0x7f060092;

        public static final int LightGreen500b = 0x7f060093;

        public static final int LightGreen600b = 0x7f060094;

        public static final int LightGreen700b = 0x7f060095;

        public static final int LightGreen700w = 0x7f060096;

        public static final int LightGreen800w = 0x7f060097;

        public static final int LightGreen900w = 0x7f060098;

        public static final int LightGreenA100b = 0x7f060099;

        public static final int LightGreenA200b = 0x7f06009a;

        public static final int LightGreenA400b = 0x7f06009b;

        public static final int LightGreenA700b = 0x7f06009c;

        public static final int Lime050b = 0x7f06009d;

        public static final int Lime100b = 0x7f06009e;

        public static final int Lime200b = 0x7f06009f;

        public static final int Lime300b = 0x7f0600a0;

        public static final int Lime400b = 0x7f0600a1;

        public static final int Lime500b = 0x7f0600a2;

        public static final int Lime600b = 0x7f0600a3;

        public static final int Lime700b = 0x7f0600a4;

        public static final int Lime800b = 0x7f0600a5;

        public static final int Lime900w = 0x7f0600a6;

        public static final int LimeA100b = 0x7f0600a7;

        public static final int LimeA200b = 0x7f0600a8;

        public static final int LimeA400b = 0x7f0600a9;

        public static final int LimeA700b = 0x7f0600aa;

        public static final int Orange050b = 0x7f0600c7;

        public static final int Orange100b = 0x7f0600c8;

        public static final int Orange200b = 0x7f0600c9;

        public static final int Orange300b = 0x7f0600ca;

        public static final int Orange400b = 0x7f0600cb;

        public static final int Orange500b = 0x7f0600cc;

        public static final int Orange600b = 0x7f0600cd;

        public static final int Orange700b = 0x7f0600ce;

        public static final int Orange800w = 0x7f0600cf;

        public static final int Orange900w = 0x7f0600d0;

        public static final int OrangeA100b = 0x7f0600d1;

        public static final int OrangeA200b = 0x7f0600d2;

        public static final int OrangeA400b = 0x7f0600d3;

        public static final int OrangeA700b = 0x7f0600d4;

        public static final int Pink050b = 0x7f06000f;

        public static final int Pink100b = 0x7f060010;

        public static final int Pink200b = 0x7f060011;

        public static final int Pink300b = 0x7f060012;

        public static final int Pink400b = 0x7f060013;

        public static final int Pink500w = 0x7f060014;

        public static final int Pink600w = 0x7f060015;

        public static final int Pink700w = 0x7f060016;

        public static final int Pink800w = 0x7f060017;

        public static final int Pink900w = 0x7f060018;

        public static final int PinkA100b = 0x7f060019;

        public static final int PinkA200w = 0x7f06001a;

        public static final int PinkA400w = 0x7f06001b;

        public static final int PinkA700w = 0x7f06001c;

        public static final int Purple050b = 0x7f06001d;

        public static final int Purple100b = 0x7f06001e;

        public static final int Purple200b = 0x7f06001f;

        public static final int Purple300w = 0x7f060020;

        public static final int Purple400w = 0x7f060021;

        public static final int Purple500w = 0x7f060022;

        public static final int Purple600w = 0x7f060023;

        public static final int Purple700w = 0x7f060024;

        public static final int Purple800w = 0x7f060025;

        public static final int Purple900w = 0x7f060026;

        public static final int PurpleA100b = 0x7f060027;

        public static final int PurpleA200w = 0x7f060028;

        public static final int PurpleA400w = 0x7f060029;

        public static final int PurpleA700w = 0x7f06002a;

        public static final int Red050b = 0x7f060000;

        public static final int Red100b = 0x7f060001;

        public static final int Red200b = 0x7f060002;

        public static final int Red300b = 0x7f060003;

        public static final int Red300w = 0x7f060004;

        public static final int Red400b = 0x7f060005;

        public static final int Red500w = 0x7f060006;

        public static final int Red600w = 0x7f060007;

        public static final int Red700w = 0x7f060008;

        public static final int Red800w = 0x7f060009;

        public static final int Red900w = 0x7f06000a;

        public static final int RedA100b = 0x7f06000b;

        public static final int RedA200w = 0x7f06000c;

        public static final int RedA400w = 0x7f06000d;

        public static final int RedA700w = 0x7f06000e;

        public static final int Teal050b = 0x7f060072;

        public static final int Teal100b = 0x7f060073;

        public static final int Teal200b = 0x7f060074;

        public static final int Teal300b = 0x7f060075;

        public static final int Teal400b = 0x7f060076;

        public static final int Teal500w = 0x7f060077;

        public static final int Teal600w = 0x7f060078;

        public static final int Teal700w = 0x7f060079;

        public static final int Teal800w = 0x7f06007a;

        public static final int Teal900w = 0x7f06007b;

        public static final int TealA100b = 0x7f06007c;

        public static final int TealA200b = 0x7f06007d;

        public static final int TealA400b = 0x7f06007e;

        public static final int TealA700b = 0x7f06007f;

        public static final int Whiteb = 0x7f0600f8;

        public static final int Yellow050b = 0x7f0600ab;

        public static final int Yellow100b = 0x7f0600ac;

        public static final int Yellow200b = 0x7f0600ad;

        public static final int Yellow300b = 0x7f0600ae;

        public static final int Yellow400b = 0x7f0600af;

        public static final int Yellow500b = 0x7f0600b0;

        public static final int Yellow600b = 0x7f0600b1;

        public static final int Yellow700b = 0x7f0600b2;

        public static final int Yellow800b = 0x7f0600b3;

        public static final int Yellow900b = 0x7f0600b4;

        public static final int YellowA100b = 0x7f0600b5;

        public static final int YellowA200b = 0x7f0600b6;

        public static final int YellowA400b = 0x7f0600b7;

        public static final int YellowA700b = 0x7f0600b8;

    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f070000;

        public static final int activity_vertical_margin = 0x7f070001;

    }

    public static final class drawable {

        public static final int drawer_shadow = 0x7f020024;

        public static final int ic_action_about = 0x7f02003c;

        public static final int ic_action_accept = 0x7f02003d;

        public static final int ic_action_accounts = 0x7f02003e;

        public static final int ic_action_add_alarm = 0x7f02003f;

        public static final int ic_action_add_group = 0x7f020040;

        public static final int ic_action_add_person = 0x7f020041;

        public static final int ic_action_add_to_queue = 0x7f020042;

        public static final int ic_action_airplane_mode_off = 0x7f020043;

        public static final int ic_action_airplane_mode_on = 0x7f020044;

        public static final int ic_action_alarms = 0x7f020045;

        public static final int ic_action_attachment = 0x7f020046;

        public static final int ic_action_back = 0x7f020047;

        public static final int ic_action_backspace = 0x7f020048;

        public static final int ic_action_bad = 0x7f020049;

        public static final int ic_action_battery = 0x7f02004a;

        public static final int ic_action_bightness_low = 0x7f02004b;

        public static final int ic_action_bluetooth = 0x7f02004c;

        public static final int ic_action_bluetooth_connected = 0x7f02004d;

        public static final int ic_action_bluetooth_searching = 0x7f02004e;

        public static final int ic_action_brightness_auto = 0x7f02004f;

        public static final int ic_action_brightness_high = 0x7f020050;

        public static final int ic_action_brightness_medium = 0x7f020051;

        public static final int ic_action_call = 0x7f020052;

        public static final int ic_action_camera = 0x7f020053;

        public static final int ic_action_cancel = 0x7f020054;

        public static final int ic_action_cast = 0x7f020055;

        public static final int ic_action_cc_bcc = 0x7f020056;

        public static final int ic_action_chat = 0x7f020057;

        public static final int ic_action_cloud = 0x7f020058;

        public static final int ic_action_collapse = 0x7f020059;

        public static final int ic_action_collection = 0x7f02005a;

        public static final int ic_action_computer = 0x7f02005b;

        public static final int ic_action_copy = 0x7f02005c;

        public static final int ic_action_crop = 0x7f02005d;

        public static final int ic_action_cut = 0x7f02005e;

        public static final int ic_action_data_usage = 0x7f02005f;

        public static final int ic_action_dial_pad = 0x7f020060;

        public static final int ic_action_directions = 0x7f020061;

        public static final int ic_action_discard = 0x7f020062;

        public static final int ic_action_dock = 0x7f020063;

        public static final int ic_action_download = 0x7f020064;

        public static final int ic_action_edit = 0x7f020065;

        public static final int ic_action_email = 0x7f020066;

        public static final int ic_action_end_call = 0x7f020067;

        public static final int ic_action_error = 0x7f020068;

        public static final int ic_action_event = 0x7f020069;

        public static final int ic_action_expand = 0x7f02006a;

        public static final int ic_action_fast_forward = 0x7f02006b;

        public static final int ic_action_favorite = 0x7f02006c;

        public static final int ic_action_flash_automatic = 0x7f02006d;

        public static final int ic_action_flash_off = 0x7f02006e;

        public static final int ic_action_flash_on = 0x7f02006f;

        public static final int ic_action_forward = 0x7f020070;

        public static final int ic_action_full_screen = 0x7f020071;

        public static final int ic_action_gamepad = 0x7f020072;

        public static final int ic_action_go_to_today = 0x7f020073;

        public static final int ic_action_good = 0x7f020074;

        public static final int ic_action_group = 0x7f020075;

        public static final int ic_action_half_important = 0x7f020076;

        public static final int ic_action_headphones = 0x7f020077;

        public static final int ic_action_headset = 0x7f020078;

        public static final int ic_action_help = 0x7f020079;

        public static final int ic_action_import_export = 0x7f02007a;

        public static final int ic_action_important = 0x7f02007b;

        public static final int ic_action_keyboard = 0x7f02007c;

        public static final int ic_action_labels = 0x7f02007d;

        public static final int ic_action_location_found = 0x7f02007e;

        public static final int ic_action_location_off = 0x7f02007f;

        public static final int ic_action_location_searching = 0x7f020080;

        public static final int ic_action_make_available_offline = 0x7f020081;

        public static final int ic_action_map = 0x7f020082;

        public static final int ic_action_merge = 0x7f020083;

        public static final int ic_action_mic = 0x7f020084;

        public static final int ic_action_mic_muted = 0x7f020085;

        public static final int ic_action_mouse = 0x7f020086;

        public static final int ic_action_network_cell = 0x7f020087;

        public static final int ic_action_network_wifi = 0x7f020088;

        public static final int ic_action_new = 0x7f020089;

        public static final int ic_action_new_account = 0x7f02008a;

        public static final int ic_action_new_attachment = 0x7f02008b;

        public static final int ic_action_new_email = 0x7f02008c;

        public static final int ic_action_new_event = 0x7f02008d;

        public static final int ic_action_new_label = 0x7f02008e;

        public static final int ic_action_new_picture = 0x7f02008f;

        public static final int ic_action_next = 0x7f020090;

        public static final int ic_action_next_item = 0x7f020091;

        public static final int ic_action_not_important = 0x7f020092;

        public static final int ic_action_not_secure = 0x7f020093;

        public static final int ic_action_overflow = 0x7f020094;

        public static final int ic_action_paste = 0x7f020095;

        public static final int ic_action_pause = 0x7f020096;

        public static final int ic_action_pause_over_video = 0x7f020097;

        public static final int ic_action_person = 0x7f020098;

        public static final int ic_action_phone = 0x7f020099;

        public static final int ic_action_picture = 0x7f02009a;

        public static final int ic_action_place = 0x7f02009b;

        public static final int ic_action_play = 0x7f02009c;

        public static final int ic_action_play_over_video = 0x7f02009d;

        public static final int ic_action_previous = 0x7f02009e;

        public static final int ic_action_previous_item = 0x7f02009f;

        public static final int ic_action_read = 0x7f0200a0;

        public static final int ic_action_refresh = 0x7f0200a1;

        public static final int ic_action_remove = 0x7f0200a2;

        public static final int ic_action_repeat = 0x7f0200a3;

        public static final int ic_action_replay = 0x7f0200a4;

        public static final int ic_action_reply = 0x7f0200a5;

        public static final int ic_action_reply_all = 0x7f0200a6;

        public static final int ic_action_return_from_full_screen = 0x7f0200a7;

        public static final int ic_action_rewind = 0x7f0200a8;

        public static final int ic_action_ring_volume = 0x7f0200a9;

        public static final int ic_action_rotate_left = 0x7f0200aa;

        public static final int ic_action_rotate_right = 0x7f0200ab;

        public static final int ic_action_save = 0x7f0200ac;

        public static final int ic_action_screen_locked_to_landscape = 0x7f0200ad;

        public static final int ic_action_screen_locked_to_portrait = 0x7f0200ae;

        public static final int ic_action_screen_rotation = 0x7f0200af;

        public static final int ic_action_sd_storage = 0x7f0200b0;

        public static final int ic_action_search = 0x7f0200b1;

        public static final int ic_action_secure = 0x7f0200b2;

        public static final int ic_action_select_all = 0x7f0200b3;

        public static final int ic_action_send_now = 0x7f0200b4;

        public static final int ic_action_settings = 0x7f0200b5;

        public static final int ic_action_share = 0x7f0200b6;

        public static final int ic_action_shuffle = 0x7f0200b7;

        public static final int ic_action_slideshow = 0x7f0200b8;

        public static final int ic_action_sort_by_size = 0x7f0200b9;

        public static final int ic_action_split = 0x7f0200ba;

        public static final int ic_action_stop = 0x7f0200bb;

        public static final int ic_action_storage = 0x7f0200bc;

        public static final int ic_action_switch_camera = 0x7f0200bd;

        public static final int ic_action_switch_video = 0x7f0200be;

        public static final int ic_action_time = 0x7f0200bf;

        public static final int ic_action_undo = 0x7f0200c0;

        public static final int ic_action_unread = 0x7f0200c1;

        public static final int ic_action_upload = 0x7f0200c2;

        public static final int ic_action_usb = 0x7f0200c3;

        public static final int ic_action_video = 0x7f0200c4;

        public static final int ic_action_view_as_grid = 0x7f0200c5;

        public static final int ic_action_view_as_list = 0x7f0200c6;

        public static final int ic_action_volume_muted = 0x7f0200c7;

        public static final int ic_action_volume_on = 0x7f0200c8;

        public static final int ic_action_warning = 0x7f0200c9;

        public static final int ic_action_web_site = 0x7f0200ca;

        public static final int ic_action_white_attach = 0x7f0200cb;

        public static final int ic_action_white_call = 0x7f0200cc;

        public static final int ic_action_white_copy = 0x7f0200cd;

        public static final int ic_action_white_cut = 0x7f0200ce;

        public static final int ic_action_white_delete = 0x7f0200cf;

        public static final int ic_action_white_done = 0x7f0200d0;

        public static final int ic_action_white_edit = 0x7f0200d1;

        public static final int ic_action_white_locate = 0x7f0200d2;

        public static final int ic_action_white_mail = 0x7f0200d3;

        public static final int ic_action_white_mail_add = 0x7f0200d4;

        public static final int ic_action_white_microphone = 0x7f0200d5;

        public static final int ic_action_white_next = 0x7f0200d6;

        public static final int ic_action_white_overflow = 0x7f0200d7;

        public static final int ic_action_white_paste = 0x7f0200d8;

        public static final int ic_action_white_pause = 0x7f0200d9;

        public static final int ic_action_white_photo = 0x7f0200da;

        public static final int ic_action_white_play = 0x7f0200db;

        public static final int ic_action_white_previous = 0x7f0200dc;

        public static final int ic_action_white_refresh = 0x7f0200dd;

        public static final int ic_action_white_search = 0x7f0200de;

        public static final int ic_action_white_select_all = 0x7f0200df;

        public static final int ic_action_white_send = 0x7f0200e0;

        public static final int ic_action_white_share = 0x7f0200e1;

        public static final int ic_action_white_star = 0x7f0200e2;

        public static final int ic_action_white_stop = 0x7f0200e3;

        public static final int ic_action_white_user = 0x7f0200e4;

        public static final int ic_action_white_user_add = 0x7f0200e5;

        public static final int ic_action_white_video = 0x7f0200e6;

        public static final int ic_drawer = 0x7f0200e7;

    }

    public static final class id {

        public static final int clearable_button_clear = 0x7f0d0013;

        public static final int clearable_edit = 0x7f0d0012;

        public static final int action_settings = 0x7f0d00c1;

    }

    public static final class layout {

        public static final int clearable_edit_text = 0x7f030004;

    }

    public static final class menu {

        public static final int main = 0x7f0c0003;

    }

    public static final class string {

        public static final int action_settings = 0x7f080001;

        public static final int app_name = 0x7f080000;

        public static final int hello_world = 0x7f080002;

    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f090000;

        public static final int AppTheme = 0x7f090001;

    }
}
