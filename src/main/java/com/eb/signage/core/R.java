package com.eb.signage.core;

public final class R {
    private R() {}

    public static final class drawable {
        public static int bg_signage_audio_gradient = 2131230807;
        public static int bg_signage_card = 2131230808;
        public static int bg_signage_chip = 2131230809;
        public static int bg_signage_code_block = 2131230810;
        public static int bg_signage_organizer_card = 2131230811;
        public static int bg_signage_warning = 2131230812;
        public static int ic_signage_audio = 2131230912;
        private drawable() {}
    }

    public static final class layout {
        public static int activity_tv_pending_registration = 2131558430;
        public static int fragment_signage_player = 2131558443;
        public static int signage_audio_overlay = 2131558455;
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
        public static int pollProgress = 2131361973;
        public static int signageAudioIcon = 2131362000;
        public static int signageAudioRoot = 2131362001;
        public static int signageAudioSubtitle = 2131362002;
        public static int signageAudioTitle = 2131362003;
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
        public static int keep_alive_channel_desc = 2131755096;
        public static int keep_alive_channel_name = 2131755097;
        public static int keep_alive_notification_text = 2131755098;
        public static int keep_alive_notification_title = 2131755099;
        public static int signage_audio_icon_description = 2131755103;
        public static int signage_audio_now_playing = 2131755104;
        public static int signage_audio_playing_description = 2131755105;
        public static int signage_connection_fallback = 2131755106;
        public static int signage_connection_live = 2131755107;
        public static int signage_connection_reconnecting = 2131755108;
        public static int signage_copy_device = 2131755109;
        public static int signage_copy_device_ok = 2131755110;
        public static int signage_copy_pairing = 2131755111;
        public static int signage_copy_pairing_ok = 2131755112;
        public static int signage_device_code_label = 2131755113;
        public static int signage_device_detected_title = 2131755114;
        public static int signage_device_kind_label = 2131755115;
        public static int signage_error_bootstrap = 2131755116;
        public static int signage_error_missing_params = 2131755117;
        public static int signage_error_network = 2131755118;
        public static int signage_error_panel_description = 2131755119;
        public static int signage_error_unauthorized = 2131755120;
        public static int signage_last_sync = 2131755121;
        public static int signage_loading_description = 2131755122;
        public static int signage_organizer_steps_body = 2131755123;
        public static int signage_organizer_steps_title = 2131755124;
        public static int signage_pairing_code_label = 2131755125;
        public static int signage_player_waiting_steps = 2131755126;
        public static int signage_poll_checking = 2131755127;
        public static int signage_poll_linked = 2131755128;
        public static int signage_poll_waiting = 2131755129;
        public static int signage_poll_waiting_named = 2131755130;
        public static int signage_qr_caption = 2131755131;
        public static int signage_register_brand = 2131755132;
        public static int signage_register_device_help = 2131755133;
        public static int signage_register_failed = 2131755134;
        public static int signage_register_play = 2131755135;
        public static int signage_register_subtitle = 2131755136;
        public static int signage_register_title = 2131755137;
        public static int signage_reset_device = 2131755138;
        public static int signage_retry = 2131755139;
        public static int signage_verify_not_linked = 2131755140;
        public static int signage_waiting_device_label = 2131755141;
        public static int signage_waiting_kicker = 2131755142;
        public static int signage_waiting_lead = 2131755143;
        public static int tv_pending_poll_error = 2131755145;
        public static int tv_pending_poll_http = 2131755146;
        public static int tv_pending_poll_initial = 2131755147;
        public static int tv_pending_qr_content_description = 2131755148;
        public static int tv_pending_qr_error = 2131755149;
        public static int tv_pending_title = 2131755150;
        public static int tv_pending_verify = 2131755151;
        private string() {}
    }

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
}
