package com.samsung.android.uhm.framework;

public final class R {

    public static final class bool {
        @SuppressWarnings("hiding")
        public static final int abc_action_bar_embed_tabs = 0x7f0e0002;
    }

    public static final class color {
        @SuppressWarnings("hiding")
        public static final int notification_action_color_filter = 0x7f0f0003;
        @SuppressWarnings("hiding")
        public static final int notification_icon_bg_color = 0x7f0f0213;
        @SuppressWarnings("hiding")
        public static final int primary_text_default_material_dark = 0x7f0f0229;
        @SuppressWarnings("hiding")
        public static final int ripple_material_light = 0x7f0f023a;
        @SuppressWarnings("hiding")
        public static final int secondary_text_default_material_dark = 0x7f0f024e;
        @SuppressWarnings("hiding")
        public static final int secondary_text_default_material_light = 0x7f0f024f;
    }

    public static final class dimen {
        @SuppressWarnings("hiding")
        public static final int compat_button_inset_horizontal_material = 0x7f0c01b4;
        @SuppressWarnings("hiding")
        public static final int compat_button_inset_vertical_material = 0x7f0c01b5;
        @SuppressWarnings("hiding")
        public static final int compat_button_padding_horizontal_material = 0x7f0c01b6;
        @SuppressWarnings("hiding")
        public static final int compat_button_padding_vertical_material = 0x7f0c01b7;
        @SuppressWarnings("hiding")
        public static final int compat_control_corner_material = 0x7f0c01b8;
        @SuppressWarnings("hiding")
        public static final int notification_action_icon_size = 0x7f0c0340;
        @SuppressWarnings("hiding")
        public static final int notification_action_text_size = 0x7f0c0341;
        @SuppressWarnings("hiding")
        public static final int notification_big_circle_margin = 0x7f0c0342;
        @SuppressWarnings("hiding")
        public static final int notification_content_margin_start = 0x7f0c009b;
        @SuppressWarnings("hiding")
        public static final int notification_large_icon_height = 0x7f0c0343;
        @SuppressWarnings("hiding")
        public static final int notification_large_icon_width = 0x7f0c0344;
        @SuppressWarnings("hiding")
        public static final int notification_main_column_padding_top = 0x7f0c009c;
        @SuppressWarnings("hiding")
        public static final int notification_media_narrow_margin = 0x7f0c009d;
        @SuppressWarnings("hiding")
        public static final int notification_right_icon_size = 0x7f0c034a;
        @SuppressWarnings("hiding")
        public static final int notification_right_side_padding_top = 0x7f0c0073;
        @SuppressWarnings("hiding")
        public static final int notification_small_icon_background_padding = 0x7f0c034b;
        @SuppressWarnings("hiding")
        public static final int notification_small_icon_size_as_large = 0x7f0c034c;
        @SuppressWarnings("hiding")
        public static final int notification_subtext_size = 0x7f0c034d;
        @SuppressWarnings("hiding")
        public static final int notification_top_pad = 0x7f0c034e;
        @SuppressWarnings("hiding")
        public static final int notification_top_pad_large_text = 0x7f0c034f;
    }

    public static final class drawable {
        @SuppressWarnings("hiding")
        public static final int ic_gear_disconncected;
        @SuppressWarnings("hiding")
        public static final int notification_action_background = 0x7f02034e;
        @SuppressWarnings("hiding")
        public static final int notification_bg = 0x7f02034f;
        @SuppressWarnings("hiding")
        public static final int notification_bg_low = 0x7f020350;
        @SuppressWarnings("hiding")
        public static final int notification_bg_low_normal = 0x7f020351;
        @SuppressWarnings("hiding")
        public static final int notification_bg_low_pressed = 0x7f020352;
        @SuppressWarnings("hiding")
        public static final int notification_bg_normal = 0x7f020353;
        @SuppressWarnings("hiding")
        public static final int notification_bg_normal_pressed = 0x7f020354;
        @SuppressWarnings("hiding")
        public static final int notification_icon_background = 0x7f020355;
        @SuppressWarnings("hiding")
        public static final int notification_template_icon_bg = 0x7f0206bb;
        @SuppressWarnings("hiding")
        public static final int notification_template_icon_low_bg = 0x7f0206bc;
        @SuppressWarnings("hiding")
        public static final int notification_tile_bg = 0x7f020356;
        @SuppressWarnings("hiding")
        public static final int notify_panel_notification_icon_bg = 0x7f020357;
        @SuppressWarnings("hiding")
        public static final int samsung_gear = 0x7f0203aa;
        @SuppressWarnings("hiding")
        public static final int samsung_gear_indicator = 0x7f0203ab;

        static {
            ic_gear_disconncected = 0x7f020246;
        }
    }

    public static final class id {
        @SuppressWarnings("hiding")
        public static final int action_container = 0x7f120764;
        @SuppressWarnings("hiding")
        public static final int action_divider = 0x7f12078e;
        @SuppressWarnings("hiding")
        public static final int action_image = 0x7f120765;
        @SuppressWarnings("hiding")
        public static final int action_text = 0x7f120766;
        @SuppressWarnings("hiding")
        public static final int actions = 0x7f12078f;
        @SuppressWarnings("hiding")
        public static final int async = 0x7f12006e;
        @SuppressWarnings("hiding")
        public static final int blocking = 0x7f12006f;
        @SuppressWarnings("hiding")
        public static final int chronometer = 0x7f12078c;
        @SuppressWarnings("hiding")
        public static final int forever = 0x7f120070;
        @SuppressWarnings("hiding")
        public static final int icon = 0x7f12044a;
        @SuppressWarnings("hiding")
        public static final int icon_group = 0x7f120790;
        @SuppressWarnings("hiding")
        public static final int info = 0x7f12078d;
        @SuppressWarnings("hiding")
        public static final int italic = 0x7f120071;
        @SuppressWarnings("hiding")
        public static final int line1 = 0x7f120010;
        @SuppressWarnings("hiding")
        public static final int line3 = 0x7f120011;
        @SuppressWarnings("hiding")
        public static final int normal = 0x7f12003c;
        @SuppressWarnings("hiding")
        public static final int notification_background = 0x7f120787;
        @SuppressWarnings("hiding")
        public static final int notification_main_column = 0x7f120789;
        @SuppressWarnings("hiding")
        public static final int notification_main_column_container = 0x7f120788;
        @SuppressWarnings("hiding")
        public static final int right_icon = 0x7f120791;
        @SuppressWarnings("hiding")
        public static final int right_side = 0x7f12078a;
        @SuppressWarnings("hiding")
        public static final int text = 0x7f120022;
        @SuppressWarnings("hiding")
        public static final int text2 = 0x7f120023;
        @SuppressWarnings("hiding")
        public static final int time = 0x7f12078b;
        @SuppressWarnings("hiding")
        public static final int title = 0x7f120026;
    }

    public static final class integer {
        @SuppressWarnings("hiding")
        public static final int cancel_button_image_alpha = 0x7f110016;
        @SuppressWarnings("hiding")
        public static final int status_bar_notification_info_maxnum = 0x7f11002f;
    }

    public static final class layout {
        @SuppressWarnings("hiding")
        public static final int notification_action = 0x7f040167;
        @SuppressWarnings("hiding")
        public static final int notification_action_tombstone = 0x7f040168;
        @SuppressWarnings("hiding")
        public static final int notification_template_custom_big = 0x7f040170;
        @SuppressWarnings("hiding")
        public static final int notification_template_icon_group = 0x7f040171;
        @SuppressWarnings("hiding")
        public static final int notification_template_part_chronometer = 0x7f040172;
        @SuppressWarnings("hiding")
        public static final int notification_template_part_time = 0x7f040173;
    }

    public static final class string {
        @SuppressWarnings("hiding")
        public static final int status_bar_notification_info_overflow = 0x7f0a0026;
        @SuppressWarnings("hiding")
        public static final int samsung_gear;
        @SuppressWarnings("hiding")
        public static final int sbn_notification_access;
        @SuppressWarnings("hiding")
        public static final int sbn_notification_access_desc;

        static {
            samsung_gear = 0x7f0a0717;
            sbn_notification_access = 0x7f0a0750;
            sbn_notification_access_desc = 0x7f0a0751;
        }
    }

    public static final class style {
        @SuppressWarnings("hiding")
        public static final int TextAppearance_Compat_Notification = 0x7f100062;
        @SuppressWarnings("hiding")
        public static final int TextAppearance_Compat_Notification_Info = 0x7f100063;
        @SuppressWarnings("hiding")
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100229;
        @SuppressWarnings("hiding")
        public static final int TextAppearance_Compat_Notification_Time = 0x7f100064;
        @SuppressWarnings("hiding")
        public static final int TextAppearance_Compat_Notification_Title = 0x7f100065;
        @SuppressWarnings("hiding")
        public static final int Widget_Compat_NotificationActionContainer = 0x7f100071;
        @SuppressWarnings("hiding")
        public static final int Widget_Compat_NotificationActionText = 0x7f100072;
    }

    public static final class styleable {
        @SuppressWarnings("hiding")
        public static final int FontFamily_fontProviderAuthority = 0;
        @SuppressWarnings("hiding")
        public static final int FontFamily_fontProviderCerts = 3;
        @SuppressWarnings("hiding")
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        @SuppressWarnings("hiding")
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        @SuppressWarnings("hiding")
        public static final int FontFamily_fontProviderPackage = 1;
        @SuppressWarnings("hiding")
        public static final int FontFamily_fontProviderQuery = 2;
        @SuppressWarnings("hiding")
        public static final int FontFamilyFont_font = 4;
        @SuppressWarnings("hiding")
        public static final int FontFamilyFont_fontStyle = 3;
        @SuppressWarnings("hiding")
        public static final int FontFamilyFont_fontWeight = 5;
	@SuppressWarnings("all")
        public static final int[] FontFamily = {
            0x7f010169, 0x7f01016a, 0x7f01016b, 0x7f01016c, 0x7f01016d, 0x7f01016e};
	@SuppressWarnings("all")	
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f01016f, 0x7f010170, 0x7f010171};
    }

    public static final class attr {
        @SuppressWarnings("hiding")
        public static final int font = 0x7f010170;
        @SuppressWarnings("hiding")
        public static final int fontProviderAuthority = 0x7f010169;
        @SuppressWarnings("hiding")
        public static final int fontProviderCerts = 0x7f01016c;
        @SuppressWarnings("hiding")
        public static final int fontProviderFetchStrategy = 0x7f01016d;
        @SuppressWarnings("hiding")
        public static final int fontProviderFetchTimeout = 0x7f01016e;
        @SuppressWarnings("hiding")
        public static final int fontProviderPackage = 0x7f01016a;
        @SuppressWarnings("hiding")
        public static final int fontProviderQuery = 0x7f01016b;
        @SuppressWarnings("hiding")
        public static final int fontStyle = 0x7f01016f;
        @SuppressWarnings("hiding")
        public static final int fontWeight = 0x7f010171;
    }

}
