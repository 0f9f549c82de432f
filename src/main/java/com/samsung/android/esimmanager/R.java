package com.samsung.android.esimmanager;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772458;
        public static final int circleCrop = 2130772346;
        public static final int colorScheme = 2130772459;
        public static final int font = 2130772336;
        public static final int fontProviderAuthority = 2130772329;
        public static final int fontProviderCerts = 2130772332;
        public static final int fontProviderFetchStrategy = 2130772333;
        public static final int fontProviderFetchTimeout = 2130772334;
        public static final int fontProviderPackage = 2130772330;
        public static final int fontProviderQuery = 2130772331;
        public static final int fontStyle = 2130772335;
        public static final int fontWeight = 2130772337;
        public static final int imageAspectRatio = 2130772345;
        public static final int imageAspectRatioAdjust = 2130772344;
        public static final int scopeUris = 2130772460;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131623938;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131690441;
        public static final int common_google_signin_btn_text_dark_default = 2131689798;
        public static final int common_google_signin_btn_text_dark_disabled = 2131689799;
        public static final int common_google_signin_btn_text_dark_focused = 2131689800;
        public static final int common_google_signin_btn_text_dark_pressed = 2131689801;
        public static final int common_google_signin_btn_text_light = 2131690442;
        public static final int common_google_signin_btn_text_light_default = 2131689802;
        public static final int common_google_signin_btn_text_light_disabled = 2131689803;
        public static final int common_google_signin_btn_text_light_focused = 2131689804;
        public static final int common_google_signin_btn_text_light_pressed = 2131689805;
        public static final int common_google_signin_btn_tint = 2131690443;
        public static final int notification_action_color_filter = 2131689475;
        public static final int notification_icon_bg_color = 2131690003;
        public static final int primary_text_default_material_dark = 2131690025;
        public static final int ripple_material_light = 2131690042;
        public static final int secondary_text_default_material_dark = 2131690062;
        public static final int secondary_text_default_material_light = 2131690063;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131493300;
        public static final int compat_button_inset_vertical_material = 2131493301;
        public static final int compat_button_padding_horizontal_material = 2131493302;
        public static final int compat_button_padding_vertical_material = 2131493303;
        public static final int compat_control_corner_material = 2131493304;
        public static final int notification_action_icon_size = 2131493696;
        public static final int notification_action_text_size = 2131493697;
        public static final int notification_big_circle_margin = 2131493698;
        public static final int notification_content_margin_start = 2131493019;
        public static final int notification_large_icon_height = 2131493699;
        public static final int notification_large_icon_width = 2131493700;
        public static final int notification_main_column_padding_top = 2131493020;
        public static final int notification_media_narrow_margin = 2131493021;
        public static final int notification_right_icon_size = 2131493706;
        public static final int notification_right_side_padding_top = 2131492979;
        public static final int notification_small_icon_background_padding = 2131493707;
        public static final int notification_small_icon_size_as_large = 2131493708;
        public static final int notification_subtext_size = 2131493709;
        public static final int notification_top_pad = 2131493710;
        public static final int notification_top_pad_large_text = 2131493711;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837698;
        public static final int common_google_signin_btn_icon_dark = 2130837699;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837700;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837701;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837702;
        public static final int common_google_signin_btn_icon_disabled = 2130837703;
        public static final int common_google_signin_btn_icon_light = 2130837704;
        public static final int common_google_signin_btn_icon_light_focused = 2130837705;
        public static final int common_google_signin_btn_icon_light_normal = 2130837706;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837707;
        public static final int common_google_signin_btn_text_dark = 2130837708;
        public static final int common_google_signin_btn_text_dark_focused = 2130837709;
        public static final int common_google_signin_btn_text_dark_normal = 2130837710;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837711;
        public static final int common_google_signin_btn_text_disabled = 2130837712;
        public static final int common_google_signin_btn_text_light = 2130837713;
        public static final int common_google_signin_btn_text_light_focused = 2130837714;
        public static final int common_google_signin_btn_text_light_normal = 2130837715;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837716;
        public static final int googleg_disabled_color_18 = 2130838078;
        public static final int googleg_standard_color_18 = 2130838079;
        public static final int ic_gear_disconncected = 2130838086;
        public static final int notification_action_background = 2130838350;
        public static final int notification_bg = 2130838351;
        public static final int notification_bg_low = 2130838352;
        public static final int notification_bg_low_normal = 2130838353;
        public static final int notification_bg_low_pressed = 2130838354;
        public static final int notification_bg_normal = 2130838355;
        public static final int notification_bg_normal_pressed = 2130838356;
        public static final int notification_icon_background = 2130838357;
        public static final int notification_template_icon_bg = 2130839227;
        public static final int notification_template_icon_low_bg = 2130839228;
        public static final int notification_tile_bg = 2130838358;
        public static final int notify_panel_notification_icon_bg = 2130838359;
        public static final int samsung_gear = 2130838442;
        public static final int samsung_gear_indicator = 2130838443;
    }

    public static final class id {
        public static final int action_container = 2131887972;
        public static final int action_divider = 2131888014;
        public static final int action_image = 2131887973;
        public static final int action_text = 2131887974;
        public static final int actions = 2131888015;
        public static final int adjust_height = 2131886196;
        public static final int adjust_width = 2131886197;
        public static final int async = 2131886190;
        public static final int auto = 2131886164;
        public static final int blocking = 2131886191;
        public static final int chronometer = 2131888012;
        public static final int dark = 2131886212;
        public static final int forever = 2131886192;
        public static final int icon = 2131887178;
        public static final int icon_group = 2131888016;
        public static final int icon_only = 2131886209;
        public static final int info = 2131888013;
        public static final int italic = 2131886193;
        public static final int light = 2131886213;
        public static final int line1 = 2131886096;
        public static final int line3 = 2131886097;
        public static final int none = 2131886134;
        public static final int normal = 2131886140;
        public static final int notification_background = 2131888007;
        public static final int notification_main_column = 2131888009;
        public static final int notification_main_column_container = 2131888008;
        public static final int right_icon = 2131888017;
        public static final int right_side = 2131888010;
        public static final int standard = 2131886210;
        public static final int text = 2131886114;
        public static final int text2 = 2131886115;
        public static final int time = 2131888011;
        public static final int title = 2131886118;
        public static final int wide = 2131886211;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131820566;
        public static final int google_play_services_version = 2131820572;
        public static final int status_bar_notification_info_maxnum = 2131820591;
    }

    public static final class layout {
        public static final int notification_action = 2130968935;
        public static final int notification_action_tombstone = 2130968936;
        public static final int notification_template_custom_big = 2130968944;
        public static final int notification_template_icon_group = 2130968945;
        public static final int notification_template_part_chronometer = 2130968946;
        public static final int notification_template_part_time = 2130968947;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131361809;
        public static final int common_google_play_services_enable_text = 2131361810;
        public static final int common_google_play_services_enable_title = 2131361811;
        public static final int common_google_play_services_install_button = 2131361812;
        public static final int common_google_play_services_install_text = 2131361813;
        public static final int common_google_play_services_install_title = 2131361814;
        public static final int common_google_play_services_notification_channel_name = 2131361815;
        public static final int common_google_play_services_notification_ticker = 2131361816;
        public static final int common_google_play_services_unknown_issue = 2131361817;
        public static final int common_google_play_services_unsupported_text = 2131361818;
        public static final int common_google_play_services_update_button = 2131361819;
        public static final int common_google_play_services_update_text = 2131361820;
        public static final int common_google_play_services_update_title = 2131361821;
        public static final int common_google_play_services_updating_text = 2131361822;
        public static final int common_google_play_services_wear_update_text = 2131361823;
        public static final int common_open_on_phone = 2131361824;
        public static final int common_signin_button_text = 2131361825;
        public static final int common_signin_button_text_long = 2131361826;
        public static final int fcm_fallback_notification_channel_label = 2131361827;
        public static final int samsung_gear = 2131363607;
        public static final int sbn_notification_access = 2131363664;
        public static final int sbn_notification_access_desc = 2131363665;
        public static final int status_bar_notification_info_overflow = 2131361830;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755106;
        public static final int TextAppearance_Compat_Notification_Info = 2131755107;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755561;
        public static final int TextAppearance_Compat_Notification_Time = 2131755108;
        public static final int TextAppearance_Compat_Notification_Title = 2131755109;
        public static final int Widget_Compat_NotificationActionContainer = 2131755121;
        public static final int Widget_Compat_NotificationActionText = 2131755122;
    }

    public static final class styleable {
        public static final int[] FontFamily;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, com.samsung.android.esimmanager.R.attr.fontStyle, com.samsung.android.esimmanager.R.attr.font, com.samsung.android.esimmanager.R.attr.fontWeight};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] LoadingImageView;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int[] SignInButton;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        static {
            FontFamily = new int[]{com.samsung.android.esimmanager.R.attr.fontProviderAuthority, com.samsung.android.esimmanager.R.attr.fontProviderPackage, com.samsung.android.esimmanager.R.attr.fontProviderQuery, com.samsung.android.esimmanager.R.attr.fontProviderCerts, com.samsung.android.esimmanager.R.attr.fontProviderFetchStrategy, com.samsung.android.esimmanager.R.attr.fontProviderFetchTimeout};
            LoadingImageView = new int[]{com.samsung.android.esimmanager.R.attr.imageAspectRatioAdjust, com.samsung.android.esimmanager.R.attr.imageAspectRatio, com.samsung.android.esimmanager.R.attr.circleCrop};
            SignInButton = new int[]{com.samsung.android.esimmanager.R.attr.buttonSize, com.samsung.android.esimmanager.R.attr.colorScheme, com.samsung.android.esimmanager.R.attr.scopeUris};
        }
    }
}
