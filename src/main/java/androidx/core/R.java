package androidx.core;

public final class R {

    private R() {
    }

    public final static class layout {

        private layout() {
        }

        public final static int notification_action = 0x7f0b0048;
        public final static int notification_action_tombstone = 0x7f0b0049;
        public final static int notification_template_custom_big = 0x7f0b0050;
        public final static int notification_template_icon_group = 0x7f0b0051;
        public final static int notification_template_part_chronometer = 0x7f0b0055;
        public final static int notification_template_part_time = 0x7f0b0056;
    }


    public final static class id {

        private id() {
        }

        public final static int action_container = 0x7f080010;
        public final static int action_divider = 0x7f080012;
        public final static int action_image = 0x7f080013;
        public final static int action_text = 0x7f080019;
        public final static int actions = 0x7f08001a;
        public final static int chronometer = 0x7f080069;
        public final static int icon = 0x7f0800c0;
        public final static int info = 0x7f0800c7;
        public final static int line1 = 0x7f0800d3;
        public final static int line3 = 0x7f0800d4;
        public final static int notification_background = 0x7f080110;
        public final static int notification_main_column = 0x7f080111;
        public final static int notification_main_column_container = 0x7f080112;
        public final static int right_icon = 0x7f0801a4;
        public final static int right_side = 0x7f0801a5;
        public final static int tag_transition_group = 0x7f0801f1;
        public final static int tag_unhandled_key_event_manager = 0x7f0801f2;
        public final static int tag_unhandled_key_listeners = 0x7f0801f3;
        public final static int text = 0x7f0801f4;
        public final static int text2 = 0x7f0801f5;
        public final static int time = 0x7f080202;
        public final static int title = 0x7f080203;
        public final static int async = 0x7f080051;
        public final static int blocking = 0x7f080056;
        public final static int forever = 0x7f08009c;
        public final static int icon_group = 0x7f0800c1;
        public final static int italic = 0x7f0800cd;
        public final static int normal = 0x7f08010f;
    }

    public final static class dimen {

        private dimen() {
        }

        public final static int notification_action_icon_size = 0x7f060123;
        public final static int notification_action_text_size = 0x7f060124;
        public final static int notification_content_margin_start = 0x7f060126;
        public final static int notification_large_icon_height = 0x7f060127;
        public final static int notification_main_column_padding_top = 0x7f060129;
        public final static int notification_media_narrow_margin = 0x7f06012a;
        public final static int notification_right_side_padding_top = 0x7f06012c;
        public final static int compat_button_inset_horizontal_material = 0x7f06006d;
        public final static int compat_button_inset_vertical_material = 0x7f06006e;
        public final static int compat_button_padding_horizontal_material = 0x7f06006f;
        public final static int compat_button_padding_vertical_material = 0x7f060070;
        public final static int compat_control_corner_material = 0x7f060071;
        public final static int compat_notification_large_icon_max_height = 0x7f060072;
        public final static int compat_notification_large_icon_max_width = 0x7f060073;
        public final static int notification_big_circle_margin = 0x7f060125;
        public final static int notification_large_icon_width = 0x7f060128;
        public final static int notification_right_icon_size = 0x7f06012b;
        public final static int notification_small_icon_background_padding = 0x7f06012d;
        public final static int notification_small_icon_size_as_large = 0x7f06012e;
        public final static int notification_subtext_size = 0x7f06012f;
        public final static int notification_top_pad = 0x7f060130;
        public final static int notification_top_pad_large_text = 0x7f060131;
    }

    public final static class integer {

        private integer() {
        }

        public final static int status_bar_notification_info_maxnum = 0x7f09000e;
    }

    public final static class style {

        private style() {
        }

        public final static int TextAppearance_Compat_Notification = 0x7f100115;
        public final static int TextAppearance_Compat_Notification_Info = 0x7f100116;
        public final static int TextAppearance_Compat_Notification_Line2 = 0x7f100118;
        public final static int TextAppearance_Compat_Notification_Time = 0x7f10011b;
        public final static int TextAppearance_Compat_Notification_Title = 0x7f10011d;
        public final static int Widget_Compat_NotificationActionContainer = 0x7f1001c4;
        public final static int Widget_Compat_NotificationActionText = 0x7f1001c5;
    }

    public final static class attr {

        private attr() {
        }

        public final static int font = 0x7f0300e6;
        public final static int fontProviderAuthority = 0x7f0300e8;
        public final static int fontProviderCerts = 0x7f0300e9;
        public final static int fontProviderFetchStrategy = 0x7f0300ea;
        public final static int fontProviderFetchTimeout = 0x7f0300eb;
        public final static int fontProviderPackage = 0x7f0300ec;
        public final static int fontProviderQuery = 0x7f0300ed;
        public final static int fontStyle = 0x7f0300ee;
        public final static int fontVariationSettings = 0x7f0300ef;
        public final static int fontWeight = 0x7f0300f0;
        public final static int ttcIndex = 0x7f03023c;
        public final static int alpha = 0x7f030028;
    }

    public final static class color {

        private color() {
        }

        public final static int notification_action_color_filter = 0x7f050087;
        public final static int notification_icon_bg_color = 0x7f050088;
        public final static int ripple_material_light = 0x7f050094;
        public final static int secondary_text_default_material_light = 0x7f050096;
    }

    public final static class drawable {

        private drawable() {
        }

        public final static int notification_action_background = 0x7f0700d3;
        public final static int notification_bg = 0x7f0700d4;
        public final static int notification_bg_low = 0x7f0700d5;
        public final static int notification_bg_low_normal = 0x7f0700d6;
        public final static int notification_bg_low_pressed = 0x7f0700d7;
        public final static int notification_bg_normal = 0x7f0700d8;
        public final static int notification_bg_normal_pressed = 0x7f0700d9;
        public final static int notification_icon_background = 0x7f0700da;
        public final static int notification_template_icon_bg = 0x7f0700db;
        public final static int notification_template_icon_low_bg = 0x7f0700dc;
        public final static int notification_tile_bg = 0x7f0700dd;
        public final static int notify_panel_notification_icon_bg = 0x7f0700de;
    }

    public final static class string {

        private string() {
        }

        public final static int status_bar_notification_info_overflow = 0x7f0f00d1;
    }

    public final static class styleable {

        private styleable() {
        }

        public final static int[] ColorStateListItem = {
                0x010101a5, 0x0101031f, 0x7f030028
        };
        public final static int ColorStateListItem_alpha = 2;
        public final static int ColorStateListItem_android_alpha = 1;
        public final static int ColorStateListItem_android_color = 0;
        public final static int[] FontFamily = {
                0x7f0300e8, 0x7f0300e9, 0x7f0300ea, 0x7f0300eb,
                0x7f0300ec, 0x7f0300ed
        };
        public final static int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f0300e6, 0x7f0300ee, 0x7f0300ef,
                0x7f0300f0, 0x7f03023c
        };
        public final static int FontFamilyFont_android_font = 0;
        public final static int FontFamilyFont_android_fontStyle = 2;
        public final static int FontFamilyFont_android_fontVariationSettings = 4;
        public final static int FontFamilyFont_android_fontWeight = 1;
        public final static int FontFamilyFont_android_ttcIndex = 3;
        public final static int FontFamilyFont_font = 5;
        public final static int FontFamilyFont_fontStyle = 6;
        public final static int FontFamilyFont_fontVariationSettings = 7;
        public final static int FontFamilyFont_fontWeight = 8;
        public final static int FontFamilyFont_ttcIndex = 9;
        public final static int FontFamily_fontProviderAuthority = 0;
        public final static int FontFamily_fontProviderCerts = 1;
        public final static int FontFamily_fontProviderFetchStrategy = 2;
        public final static int FontFamily_fontProviderFetchTimeout = 3;
        public final static int FontFamily_fontProviderPackage = 4;
        public final static int FontFamily_fontProviderQuery = 5;
        public final static int[] GradientColor = {
                0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
                0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
                0x01010510, 0x01010511, 0x01010512, 0x01010513
        };
        public final static int GradientColor_android_centerColor = 7;
        public final static int GradientColor_android_centerX = 3;
        public final static int GradientColor_android_centerY = 4;
        public final static int GradientColor_android_endColor = 1;
        public final static int GradientColor_android_endX = 10;
        public final static int GradientColor_android_endY = 11;
        public final static int GradientColor_android_gradientRadius = 5;
        public final static int GradientColor_android_startColor = 0;
        public final static int GradientColor_android_startX = 8;
        public final static int GradientColor_android_startY = 9;
        public final static int GradientColor_android_tileMode = 6;
        public final static int GradientColor_android_type = 2;
        public final static int[] GradientColorItem = {
                0x010101a5, 0x01010514
        };
        public final static int GradientColorItem_android_color = 0;
        public final static int GradientColorItem_android_offset = 1;
    }
}
