package com.eb.appvideokiosk;

public final class R {
    private R() {}

    public static final class color {
        public static int background_gradient_end = 2131099679;
        public static int background_gradient_start = 2131099680;
        public static int default_background = 2131099693;
        public static int eventlandify_accent = 2131099700;
        public static int eventlandify_primary = 2131099701;
        public static int fastlane_background = 2131099709;
        public static int search_opaque = 2131099738;
        public static int selected_background = 2131099743;
        public static int signage_background = 2131099744;
        public static int signage_error = 2131099745;
        private color() {}
    }

    public static final class drawable {
        public static int default_background = 2131230821;
        public static int app_icon_your_company = 2131230800;
        public static int bg_kiosk_btn_primary = 2131230801;
        public static int bg_kiosk_btn_tonal = 2131230802;
        public static int bg_kiosk_card = 2131230803;
        public static int bg_kiosk_code_primary = 2131230804;
        public static int bg_kiosk_gradient = 2131230805;
        public static int bg_kiosk_primary_panel = 2131230806;
        public static int ic_eventlandify_banner = 2131230909;
        public static int ic_kiosk_display = 2131230910;
        public static int ic_launcher_background = 2131230911;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
        private mipmap() {}
    }

    public static final class layout {
        public static int activity_kiosk_registration = 2131558428;
        public static int activity_main = 2131558429;
        public static int fragment_kiosk_player = 2131558442;
        private layout() {}
    }

    public static final class id {
        public static int buttonCopyDevice = 2131361858;
        public static int buttonCopyPairing = 2131361859;
        public static int buttonResetDevice = 2131361861;
        public static int buttonResetFromPlayer = 2131361862;
        public static int buttonResetFromWaiting = 2131361863;
        public static int buttonRetryBootstrap = 2131361864;
        public static int buttonVerify = 2131361865;
        public static int imageQr = 2131361950;
        public static int main_browse_fragment = 2131361959;
        public static int pollProgress = 2131361973;
        public static int signageConnectionStatus = 2131362004;
        public static int signageError = 2131362005;
        public static int signageErrorPanel = 2131362006;
        public static int signageLoading = 2131362007;
        public static int signageMediaContainer = 2131362008;
        public static int signageRoot = 2131362009;
        public static int signageWaitingDeviceCode = 2131362010;
        public static int signageWaitingOrgName = 2131362011;
        public static int signageWaitingScroll = 2131362012;
        public static int textDeviceKind = 2131362039;
        public static int textDeviceRef = 2131362040;
        public static int textPairingCode = 2131362041;
        public static int textPairingCodeLabel = 2131362042;
        public static int textPollStatus = 2131362043;
        public static int textRegisterWarning = 2131362044;
        public static int textStatusLabel = 2131362047;
        private id() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int kiosk_hero_icon_description = 2131755100;
        public static int kiosk_hero_title = 2131755101;
        private string() {}
    }

    public static final class style {
        public static int KioskButtonPrimary = 2131820737;
        public static int KioskButtonText = 2131820738;
        public static int KioskButtonTonal = 2131820739;
        public static int KioskSectionTitle = 2131820740;
        public static int Theme_Appvideokiosk = 2131820846;
        private style() {}
    }

    public static final class dimen {
        public static int kiosk_body_size = 2131165322;
        public static int kiosk_card_padding = 2131165323;
        public static int kiosk_card_radius = 2131165324;
        public static int kiosk_content_max_width = 2131165325;
        public static int kiosk_hero_icon = 2131165326;
        public static int kiosk_qr_size = 2131165327;
        public static int kiosk_screen_padding = 2131165328;
        public static int kiosk_section_gap = 2131165329;
        public static int kiosk_subtitle_size = 2131165330;
        public static int kiosk_title_size = 2131165331;
        public static int kiosk_touch_min = 2131165332;
        public static int kiosk_waiting_card_max_width = 2131165333;
        private dimen() {}
    }
}
