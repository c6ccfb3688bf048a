package com.seltenix.frame;

public final class R {
    public static final class string {
        public static final int gameexitapp_dialog_button1 = 2131165317;
        public static final int gameexitapp_dialog_button2 = 2131165318;
        public static final int gameexitapp_dialog_title = 2131165319;
    }
}
