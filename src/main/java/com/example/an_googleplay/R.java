package com.example.an_googleplay;

public final class R {
    private R() {
    }

    public static final class attr {

        public static final int buttonSize = 0x7f010000;

        public static final int colorScheme = 0x7f010008;

        public static final int circleCrop = 0x7f010007;

        public static final int imageAspectRatio = 0x7f01001a;

        public static final int imageAspectRatioAdjust = 0x7f01001b;

        public static final int scopeUris = 0x7f01001c;

        private attr() {
        }
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark = 0x7f030018;

        public static final int common_google_signin_btn_text_dark_default = 0x7f030019;

        public static final int common_google_signin_btn_text_dark_disabled = 0x7f03001a;

        public static final int common_google_signin_btn_text_dark_focused = 0x7f03001b;

        public static final int common_google_signin_btn_text_dark_pressed = 0x7f03001c;

        public static final int common_google_signin_btn_text_light = 0x7f03001d;

        public static final int common_google_signin_btn_text_light_default = 0x7f03001e;

        public static final int common_google_signin_btn_text_light_disabled = 0x7f03001f;

        public static final int common_google_signin_btn_text_light_focused = 0x7f030020;

        public static final int common_google_signin_btn_text_light_pressed = 0x7f030021;

        public static final int common_google_signin_btn_tint = 0x7f030022;

        private color() {
        }
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 0x7f05001b;

        public static final int common_google_signin_btn_icon_dark = 0x7f05001c;

        public static final int common_google_signin_btn_icon_dark_focused = 0x7f05001d;

        public static final int common_google_signin_btn_icon_dark_normal = 0x7f05001e;

        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f05001f;

        public static final int common_google_signin_btn_icon_disabled = 0x7f050020;

        public static final int common_google_signin_btn_icon_light = 0x7f050021;

        public static final int common_google_signin_btn_icon_light_focused = 0x7f050022;

        public static final int common_google_signin_btn_icon_light_normal = 0x7f050023;

        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f050024;

        public static final int common_google_signin_btn_text_dark = 0x7f050025;

        public static final int common_google_signin_btn_text_dark_focused = 0x7f050026;

        public static final int common_google_signin_btn_text_dark_normal = 0x7f050027;

        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f050028;

        public static final int common_google_signin_btn_text_disabled = 0x7f050029;

        public static final int common_google_signin_btn_text_light = 0x7f05002a;

        public static final int common_google_signin_btn_text_light_focused = 0x7f05002b;

        public static final int common_google_signin_btn_text_light_normal = 0x7f05002c;

        public static final int common_google_signin_btn_text_light_normal_background = 0x7f05002d;

        public static final int googleg_disabled_color_18 = 0x7f05002e;

        public static final int googleg_standard_color_18 = 0x7f05002f;

        public static final int ic_launcher = 0x7f050030;

        private drawable() {
        }
    }

    public static final class id {

        public static final int adjust_height = 0x7f060001;

        public static final int adjust_width = 0x7f060002;

        public static final int auto = 0x7f060003;

        public static final int dark = 0x7f060014;

        public static final int gps_popup = 0x7f060016;

        public static final int icon_only = 0x7f060017;

        public static final int light = 0x7f06001b;

        public static final int none = 0x7f06001e;

        public static final int standard = 0x7f060025;

        public static final int wide = 0x7f060028;

        private id() {
        }
    }

    public static final class integer {

        public static final int google_play_services_version = 0x7f070000;

        private integer() {
        }
    }

    public static final class layout {

        public static final int an_google_play_layouts = 0x7f080001;

        private layout() {
        }
    }

    public static final class string {

        public static final int app_name = 0x7f0c0008;

        public static final int common_google_play_services_enable_button = 0x7f0c001a;

        public static final int common_google_play_services_enable_text = 0x7f0c001b;

        public static final int common_google_play_services_enable_title = 0x7f0c001c;

        public static final int common_google_play_services_install_button = 0x7f0c001d;

        public static final int common_google_play_services_install_text = 0x7f0c001e;

        public static final int common_google_play_services_install_title = 0x7f0c001f;

        public static final int common_google_play_services_notification_ticker = 0x7f0c0020;

        public static final int common_google_play_services_unknown_issue = 0x7f0c0021;

        public static final int common_google_play_services_unsupported_text = 0x7f0c0022;

        public static final int common_google_play_services_update_button = 0x7f0c0023;

        public static final int common_google_play_services_update_text = 0x7f0c0024;

        public static final int common_google_play_services_update_title = 0x7f0c0025;

        public static final int common_google_play_services_updating_text = 0x7f0c0026;

        public static final int common_google_play_services_wear_update_text = 0x7f0c0027;

        public static final int common_open_on_phone = 0x7f0c0028;

        public static final int common_signin_button_text = 0x7f0c0029;

        public static final int common_signin_button_text_long = 0x7f0c002a;

        private string() {
        }
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f0d0000;

        public static final int AppTheme = 0x7f0d0001;

        private style() {
        }
    }

    public static final class styleable {

        public static final int[] LoadingImageView = {
                0x7f010007, 0x7f01001a, 0x7f01001b
        };

        public static final int LoadingImageView_circleCrop = 0;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] SignInButton = {
                0x7f010000, 0x7f010008, 0x7f01001c
        };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;

        private styleable() {
        }
    }

}
