package com.samsung.android.sdk.ppmt;

public final class R {

    public static final class layout {
        public static final int expanded_viewflipper = 2130968799;
        public static final int folded_viewflipper = 2130968800;
        public static final int folded_viewflipper_tablet = 2130968801;
        public static final int noti_banner = 2130968932;
        public static final int noti_banner_tablet = 2130968933;
        public static final int noti_viewflipper = 2130968934;
        public static final int pop_bottom = 2130968953;
        public static final int pop_image_only = 2130968954;
        public static final int pop_image_text = 2130968955;
        public static final int pop_text_only = 2130968956;
        public static final int pop_web_view = 2130968957;
    }

    public static final class id {
        public static final int banner_icon = 2131887967;
        public static final int flipper_expanded_icon = 2131887649;
        public static final int flipper_folded_icon = 2131887650;
        public static final int ppmt_pop_body_message = 2131888046;
        public static final int ppmt_pop_body_message_for_rtl = 2131888047;
        public static final int ppmt_pop_bottom1 = 2131888042;
        public static final int ppmt_pop_bottom2 = 2131888043;
        public static final int ppmt_pop_button1 = 2131888032;
        public static final int ppmt_pop_button1_text = 2131888033;
        public static final int ppmt_pop_button2 = 2131888036;
        public static final int ppmt_pop_button2_text = 2131888037;
        public static final int ppmt_pop_button_layout = 2131888030;
        public static final int ppmt_pop_button_margin1 = 2131888031;
        public static final int ppmt_pop_button_margin2 = 2131888034;
        public static final int ppmt_pop_button_margin3 = 2131888038;
        public static final int ppmt_pop_close_btn = 2131888044;
        public static final int ppmt_pop_layout = 2131888040;
        public static final int ppmt_pop_layout_margin_bottom = 2131888045;
        public static final int ppmt_pop_layout_margin_top = 2131888039;
        public static final int ppmt_pop_line = 2131888029;
        public static final int ppmt_pop_line_for_centeralign = 2131888035;
        public static final int ppmt_pop_main_image = 2131888041;
        public static final int ppmt_pop_webview = 2131888048;
        public static final int viewflipper = 2131887968;
        public static final int viewflipper_anim1 = 2131887969;
        public static final int viewflipper_anim2 = 2131887970;
        public static final int viewflipper_anim3 = 2131887971;
    }

    public static final class color {
        public static final int noti_bg_color = 2131689474;
    }

    public static final class dimen {
        public static final int noti_base_height = 2131493691;
        public static final int noti_big_base_text_layout_margin_top = 2131492981;
        public static final int noti_bigpicture2_margin_bottom = 2131492982;
        public static final int noti_bigpicture2_margin_left = 2131492983;
        public static final int noti_bigpicture2_margin_right = 2131492984;
        public static final int noti_bigpicture2_size = 2131493692;
        public static final int noti_content_text_textsize = 2131492985;
        public static final int noti_large_icon_margin_bottom = 2131493693;
        public static final int noti_large_icon_margin_left = 2131492986;
        public static final int noti_large_icon_margin_right = 2131492987;
        public static final int noti_large_icon_margin_top = 2131493694;
        public static final int noti_large_icon_size = 2131493695;
        public static final int noti_simple_base_text_layout_margin_top = 2131492988;
        public static final int noti_small_icon_bg_margin = 2131493015;
        public static final int noti_small_icon_bg_size = 2131493016;
        public static final int noti_small_icon_margin = 2131493017;
        public static final int noti_small_icon_size = 2131493018;
        public static final int noti_text_layout_margin_bottom = 2131492989;
        public static final int noti_text_layout_margin_left = 2131492990;
        public static final int noti_text_layout_margin_right = 2131492991;
        public static final int noti_title_textsize = 2131492992;
        public static final int ppmt_pop_bottom_btn_height = 2131493736;
        public static final int ppmt_pop_bottom_btn_horizontal_margin = 2131493737;
        public static final int ppmt_pop_bottom_btn_margin_bottom = 2131493738;
        public static final int ppmt_pop_bottom_btn_margin_top = 2131493739;
        public static final int ppmt_pop_bottom_btn_min_width = 2131493740;
        public static final int ppmt_pop_bottom_height = 2131493741;
        public static final int ppmt_pop_close_btn_height = 2131493742;
        public static final int ppmt_pop_close_btn_width = 2131493743;
        public static final int ppmt_pop_imageonly_mainimage_height = 2131493744;
        public static final int ppmt_pop_imagetext_mainimage_height = 2131493745;
        public static final int ppmt_pop_imagetext_text_horizontal_margin = 2131493746;
        public static final int ppmt_pop_imagetext_text_margin_bottom = 2131493747;
        public static final int ppmt_pop_imagetext_text_margin_top = 2131493748;
        public static final int ppmt_pop_layout_width = 2131493749;
        public static final int ppmt_pop_textonly_text_horizontal_margin = 2131493750;
        public static final int ppmt_pop_textonly_text_margin_bottom = 2131493751;
        public static final int ppmt_pop_textonly_text_margin_top = 2131493752;
        public static final int ppmt_pop_webview_height = 2131493753;
        public static final int tablet_noti_base_height = 2131492993;
        public static final int tablet_noti_big_base_text_layout_margin_top = 2131492994;
        public static final int tablet_noti_bigpicture2_margin_bottom = 2131492995;
        public static final int tablet_noti_bigpicture2_margin_end = 2131492996;
        public static final int tablet_noti_bigpicture2_margin_start = 2131492997;
        public static final int tablet_noti_bigpicture2_size = 2131492998;
        public static final int tablet_noti_content_text_textsize = 2131492999;
        public static final int tablet_noti_large_icon_margin_bottom = 2131493000;
        public static final int tablet_noti_large_icon_margin_end = 2131493001;
        public static final int tablet_noti_large_icon_margin_start = 2131493002;
        public static final int tablet_noti_large_icon_margin_top = 2131493003;
        public static final int tablet_noti_large_icon_size = 2131493004;
        public static final int tablet_noti_simple_base_text_layout_margin_top = 2131493005;
        public static final int tablet_noti_small_icon_bg_margin = 2131493006;
        public static final int tablet_noti_small_icon_bg_size = 2131493007;
        public static final int tablet_noti_small_icon_margin = 2131493008;
        public static final int tablet_noti_small_icon_size = 2131493009;
        public static final int tablet_noti_text_layout_margin_bottom = 2131493010;
        public static final int tablet_noti_text_layout_margin_end = 2131493011;
        public static final int tablet_noti_title_textsize = 2131493012;
    }

    public static final class string {
        public static final int chan_mkt = 2131362212;
        public static final int chan_ntc = 2131362213;
    }

    public static final class drawable {
        public static final int circle = 2130837684;
        public static final int circle_tablet = 2130837686;
        public static final int ic_close = 2130838085;
    }

    public static final class anim {
        public static final int slide_in_left = 2131034163;
        public static final int slide_in_top = 2131034164;
        public static final int slide_out_bottom = 2131034165;
        public static final int slide_out_right = 2131034166;
    }

    public static final class style {
        public static final int NotificationBigText = 2131755047;
        public static final int NotificationText = 2131755048;
        public static final int NotificationTitle = 2131755049;
        public static final int PpmtPopupTheme = 2131755438;
    }
}
