package com.umeng.message.push;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int upush_notification_title = 2131231638;
        public static final int umeng_fi_mark = 2131231625;
        public static final int umeng_fi_close = 2131231623;
        public static final int upush_notification_content = 2131231632;
        public static final int upush_notification_banner = 2131231631;
        public static final int upush_notification_shade_iv = 2131231636;
        public static final int um_interstitial_iv_logo = 2131231618;
        public static final int umeng_fi_img = 2131231624;
        public static final int um_interstitial_content = 2131231615;
        public static final int um_interstitial_iv_close = 2131231617;
        public static final int um_interstitial_tv_title = 2131231621;
        public static final int um_interstitial_mark = 2131231619;
        public static final int upush_notification_app_name = 2131231630;
        public static final int um_interstitial_btn_detail = 2131231614;
        public static final int upush_notification_small_icon = 2131231637;
        public static final int upush_notification_date = 2131231634;
        public static final int um_interstitial_bottom = 2131231613;
        public static final int upush_notification_large_iv = 2131231635;
        public static final int upush_notification_content_layout = 2131231633;
        public static final int um_interstitial_frame = 2131231616;
        public static final int um_interstitial_tv_content = 2131231620;
        public static final int upush_notification_top_layout = 2131231639;
    }

    public static final class color {
        private color() {}

        public static final int upush_notification_content_color = 2131034451;
        public static final int upush_notification_title_color = 2131034452;
    }

    public static final class layout {
        private layout() {}

        public static final int umeng_p_fi_layout = 2131427582;
        public static final int umeng_p_interstitial_btm_layout = 2131427583;
        public static final int upush_notification_banner_layout = 2131427585;
        public static final int upush_notification_shade_layout = 2131427586;
        public static final int umeng_p_interstitial_layout = 2131427584;
    }

    public static final class drawable {
        private drawable() {}

        public static final int umeng_p_fi_mark = 2131165498;
        public static final int umeng_p_btn_blue = 2131165494;
        public static final int umeng_p_fi_close = 2131165497;
        public static final int umeng_p_sound_off = 2131165500;
        public static final int umeng_p_fb_mark = 2131165496;
        public static final int umeng_p_fb_close = 2131165495;
        public static final int umeng_p_interstitial_mark = 2131165499;
        public static final int umeng_p_sound_on = 2131165501;
    }

    public static final class string {
        private string() {}

        public static final int umeng_p_btn_detail = 2131689784;
    }
}
