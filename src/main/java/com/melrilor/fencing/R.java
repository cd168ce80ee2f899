package com.melrilor.fencing;

public final class R {
    private R() {}

    public static final class color {

        public static int black=0x7f050021;

        public static int blackish=0x7f050022;

        public static int blue=0x7f050023;

        public static int dark_gray=0x7f050030;

        public static int green=0x7f05005f;

        public static int light_gray=0x7f050062;

        public static int red=0x7f0502dd;

        public static int solid_blue=0x7f0502e4;

        public static int solid_green=0x7f0502e5;

        public static int solid_red=0x7f0502e6;

        public static int solid_yellow=0x7f0502e7;

        public static int white=0x7f0502f2;

        public static int yellow=0x7f0502f3;

        private color() {}
    }

    public static final class dimen {

        public static int notepad_margin=0x7f060304;

        private dimen() {}
    }

    public static final class drawable {

        public static int blue=0x7f070079;

        public static int custom_black_button=0x7f070082;

        public static int custom_green_button=0x7f070083;

        public static int custom_red_button=0x7f070084;

        public static int custom_yellow_button=0x7f070085;

        public static int fencing_score_icon=0x7f07008b;

        public static int green=0x7f07008c;

        public static int red=0x7f0700e1;

        public static int score_buttons_background=0x7f0700e2;

        public static int score_table_background=0x7f0700e3;

        public static int screen_background_black=0x7f0700e4;

        public static int time_buttons_background=0x7f0700e6;

        public static int timer_background=0x7f0700e7;

        public static int translucent_background=0x7f0700ea;

        public static int transparent_background=0x7f0700eb;

        public static int yellow=0x7f0700ec;

        private drawable() {}
    }

    public static final class id {

        public static int Back=0x7f080003;

        public static int Client=0x7f080005;

        public static int PairDevice=0x7f080009;

        public static int Reconnect=0x7f08000a;

        public static int Remote=0x7f08000b;

        public static int Server=0x7f080011;

        public static int Standard=0x7f080012;

        public static int addLeft=0x7f08004e;

        public static int addRight=0x7f08004f;

        public static int blackCardLeft=0x7f080067;

        public static int blackCardRight=0x7f080068;

        public static int cardLayout=0x7f080073;

        public static int chronometer=0x7f08007f;

        public static int delimeterView=0x7f08009e;

        public static int doubleHitButton=0x7f0800ae;

        public static int fencing_gem_layout=0x7f0800c8;

        public static int leftCard=0x7f0800fd;

        public static int leftPriority=0x7f0800fe;

        public static int leftScore=0x7f0800ff;

        public static int mainLayout=0x7f08010a;

        public static int pairedDevice=0x7f08016f;

        public static int priority=0x7f08017f;

        public static int priorityLeft=0x7f080180;

        public static int priorityRight=0x7f080181;

        public static int redCardLeft=0x7f080187;

        public static int redCardRight=0x7f080188;

        public static int remoteLayout=0x7f080189;

        public static int reset=0x7f08018b;

        public static int resetScore=0x7f08018c;

        public static int resetTime1=0x7f08018d;

        public static int resetTime2=0x7f08018e;

        public static int resetTime3=0x7f08018f;

        public static int rightCard=0x7f080192;

        public static int rightPriority=0x7f080193;

        public static int rightScore=0x7f080194;

        public static int serverChronometer=0x7f0801b2;

        public static int serverDelimeterView=0x7f0801b3;

        public static int serverLayout=0x7f0801b4;

        public static int serverLeftCard=0x7f0801b5;

        public static int serverLeftPriority=0x7f0801b6;

        public static int serverLeftScore=0x7f0801b7;

        public static int serverRightCard=0x7f0801b8;

        public static int serverRightPriority=0x7f0801b9;

        public static int serverRightScore=0x7f0801ba;

        public static int start=0x7f0801d8;

        public static int substractLeft=0x7f0801e2;

        public static int substractRight=0x7f0801e3;

        public static int yellowCardLeft=0x7f08022b;

        public static int yellowCardRight=0x7f08022c;

        private id() {}
    }

    public static final class layout {

        public static int card=0x7f0b001c;

        public static int fencing=0x7f0b002d;

        public static int remote=0x7f0b0067;

        public static int server=0x7f0b006b;

        private layout() {}
    }

    public static final class menu {

        public static int more_tab_menu=0x7f0d0000;

        public static int remote_tab_menu=0x7f0d0001;

        public static int server_tab_menu=0x7f0d0002;

        private menu() {}
    }

    public static final class mipmap {

        public static int add_new_item=0x7f0e0000;

        public static int fencing_score_icon1=0x7f0e0001;

        public static int fencing_score_icon_old=0x7f0e0002;

        public static int ic_close_black_24dp=0x7f0e0003;

        public static int ic_launcher=0x7f0e0004;

        public static int icon=0x7f0e0005;

        public static int minus=0x7f0e0006;

        public static int plus=0x7f0e0007;

        public static int remove_item=0x7f0e0008;

        private mipmap() {}
    }

    public static final class raw {

        public static int beep=0x7f100000;

        private raw() {}
    }

    public static final class string {

        public static int app_name=0x7f11001c;

        public static int back=0x7f11001e;

        public static int back_to_standard=0x7f11001f;

        public static int black_card=0x7f110020;

        public static int blue_tooth_is_disabled=0x7f110021;

        public static int blue_tooth_not_active=0x7f110022;

        public static int bluetooth_connection_failed=0x7f110023;

        public static int bluetooth_is_not_supported=0x7f110024;

        public static int bluetooth_socket_has_not_been_connected=0x7f110025;

        public static int cannot_connect=0x7f11002c;

        public static int chronometer_reset=0x7f110030;

        public static int chronometer_start=0x7f110031;

        public static int chronometer_stop=0x7f110032;

        public static int close=0x7f110034;

        public static int connect_message=0x7f110038;

        public static int connected=0x7f110039;

        public static int connected_to=0x7f11003a;

        public static int connecting=0x7f11003b;

        public static int connection_failed=0x7f11003c;

        public static int delimeter=0x7f11003f;

        public static int double_hit=0x7f110042;

        public static int first_run_dialog=0x7f11004a;

        public static int init_time=0x7f11004f;

        public static int initialLeftScore=0x7f110050;

        public static int initialRightScore=0x7f110051;

        public static int interrupted=0x7f110052;

        public static int left=0x7f110054;

        public static int make_discoverable=0x7f110065;

        public static int minus=0x7f11007c;

        public static int no=0x7f1100be;

        public static int no_connection_restart_required=0x7f1100bf;

        public static int paired_device=0x7f1100c3;

        public static int please_wait=0x7f1100c9;

        public static int plus=0x7f1100ca;

        public static int priority=0x7f1100cb;

        public static int priorityIndicator=0x7f1100cc;

        public static int priority_left=0x7f1100cd;

        public static int priority_right=0x7f1100ce;

        public static int reconnect_last_used=0x7f1100d1;

        public static int red_card=0x7f1100d2;

        public static int remote=0x7f1100d3;

        public static int remote_connected_message=0x7f1100d4;

        public static int remote_control=0x7f1100d5;

        public static int repeat_scan=0x7f1100d6;

        public static int reset_score=0x7f1100d7;

        public static int reset_time=0x7f1100d8;

        public static int right=0x7f1100d9;

        public static int scan_for_remote=0x7f1100da;

        public static int scanning=0x7f1100db;

        public static int scoring_machine=0x7f1100dc;

        public static int select_device_or_repeat_scan=0x7f1100e1;

        public static int set_one_minute=0x7f1100e3;

        public static int set_two_minute=0x7f1100e4;

        public static int start_stop=0x7f1100e7;

        public static int waiting_for_bluetooth_connection=0x7f1100ec;

        public static int www_fencing_gem_com=0x7f1100ed;

        public static int yellow_card=0x7f1100ee;

        public static int yes=0x7f1100ef;

        private string() {}
    }

    public static final class style {

        public static int FencingAppTheme=0x7f120123;

        private style() {}
    }
}
