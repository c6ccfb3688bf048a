package com.welritix.demo;

public final class R {
    public static final class drawable {
        public static final int anticheating=0x7f020050;
        public static final int bao_headview_bg=0x7f020052;
        public static final int basefunction=0x7f020053;
        public static final int bg_edittext=0x7f020054;
        public static final int bg_edittext_focused=0x7f020055;
        public static final int bg_edittext_normal=0x7f020056;
        public static final int button_shape=0x7f020058;
        public static final int button_shape_gray=0x7f020059;
        public static final int custom=0x7f020076;
        public static final int details_layout_bg=0x7f020077;
        public static final int ic_launcher=0x7f02007c;
        public static final int icon=0x7f02007e;
        public static final int ld=0x7f020084;
        public static final int line=0x7f020085;
        public static final int modify_info=0x7f02008f;
        public static final int page=0x7f020090;
        public static final int push=0x7f020093;
        public static final int selector_button=0x7f0200bc;
        public static final int selector_listview=0x7f0200bd;
        public static final int sms=0x7f0200bf;
        public static final int u101=0x7f0200c2;
        public static final int u129=0x7f0200c3;
        public static final int u135=0x7f0200c4;
        public static final int u14=0x7f0200c5;
        public static final int u160=0x7f0200c6;
        public static final int u220=0x7f0200c7;
        public static final int u335=0x7f0200c8;
        public static final int u400=0x7f0200c9;
        public static final int u517=0x7f0200ca;
        public static final int u54=0x7f0200cb;
        public static final int u544=0x7f0200cc;
        public static final int u581=0x7f0200cd;
        public static final int u62=0x7f0200ce;
        public static final int u70=0x7f0200cf;
    }
    public static final class menu {
        public static final int main=0x7f0f0000;
    }
    public static final class id {
        public static final int action_settings=0x7f0d013c;
    }
    public static final class string {
        public static final int action_settings=0x7f0700a9;
        public static final int adTrackingCustomEvent=0x7f0700aa;
        public static final int adTrackingCustomEvent_toolbar=0x7f0700ab;
        public static final int adTracking_toolbar=0x7f0700ac;
        public static final int antiCheating=0x7f0700b2;
        public static final int antiCheating_disabled=0x7f0700b3;
        public static final int antiCheating_toolbar=0x7f0700b4;
        public static final int appBase=0x7f0700b5;
        public static final int appBaseText=0x7f0700b6;
        public static final int appCustEvents=0x7f0700b7;
        public static final int appNewPageText=0x7f0700b8;
        public static final int appPageText=0x7f0700b9;
        public static final int app_sms=0x7f0700bb;
        public static final int app_standard_event_toolbar=0x7f0700bc;
        public static final int back=0x7f0700be;
        public static final int codeless=0x7f0700bf;
        public static final int codeless_toolbar=0x7f0700c0;
        public static final int customEvent=0x7f0700cf;
        public static final int et_event=0x7f0700dd;
        public static final int et_event_label=0x7f0700de;
        public static final int event=0x7f0700df;
        public static final int event_id=0x7f0700e0;
        public static final int event_map=0x7f0700e1;
        public static final int gameBase=0x7f0700e6;
        public static final int gameCustEvents=0x7f0700e7;
        public static final int gameCustomEvent=0x7f0700e8;
        public static final int gamePush_toolbar=0x7f0700e9;
        public static final int hello_world=0x7f0700ed;
        public static final int page=0x7f070107;
        public static final int push=0x7f070112;
        public static final int push_toolbar=0x7f070113;
        public static final int sms=0x7f07019a;
        public static final int sms_toolbar=0x7f07019b;
        public static final int standardEvent=0x7f07019c;
        public static final int standardEventSub=0x7f07019d;
        public static final int title_activity_app_custom_events=0x7f0701a4;
        public static final int title_activity_sms__alert=0x7f0701a5;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08004d;
        public static final int activity_vertical_margin=0x7f08004e;
        public static final int fab_margin=0x7f08006a;
    }
    public static final class color {
        public static final int black=0x7f0c0012;
        public static final int blue_light=0x7f0c0013;
        public static final int colorAccent=0x7f0c0020;
        public static final int colorGray=0x7f0c0021;
        public static final int colorLightGray=0x7f0c0022;
        public static final int colorPrimary=0x7f0c0023;
        public static final int colorPrimaryDark=0x7f0c0024;
        public static final int green_light=0x7f0c003f;
        public static final int orange_light=0x7f0c0051;
        public static final int red_light=0x7f0c00c2;
        public static final int text_blue=0x7f0c00cd;
        public static final int text_color=0x7f0c00ce;
    }
}
