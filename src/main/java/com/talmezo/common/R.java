package com.talmezo.common;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020023;
        public static final int progress_bar=0x7f020026;
    }
    public static final class id {
        public static final int id_branding_text=0x7f080001;
        public static final int id_btn_skip=0x7f080002;
        public static final int id_cancel_button=0x7f080003;
        public static final int id_closebutton=0x7f080004;
        public static final int id_imageview=0x7f080005;
        public static final int id_incent_text=0x7f080006;
        public static final int id_indeterminate_progress=0x7f08002e;
        public static final int id_mute_button=0x7f080007;
        public static final int id_progress=0x7f080008;
        public static final int id_progress_bar=0x7f080009;
        public static final int id_skiptext=0x7f08000a;
        public static final int id_tvduration=0x7f08000b;
        public static final int id_videoview=0x7f08000c;
        public static final int id_web=0x7f08000d;
        public static final int id_web_redirect=0x7f08002d;
    }
    public static final class layout {
        public static final int banner_layout=0x7f030000;
        public static final int survey_layout=0x7f030001;
        public static final int video_layout=0x7f030002;
        public static final int web_layout=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f070030;
    	public static final int gamehelper_sign_in_failed = 0x7f07002c;
        public static final int gamehelper_app_misconfigured = 0x7f07002d;
        public static final int gamehelper_license_failed = 0x7f07002e;
        public static final int gamehelper_unknown_error = 0x7f07002f;
    }
}
