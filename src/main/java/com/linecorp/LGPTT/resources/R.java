package com.linecorp.LGPTT.resources;

/***
 * R class for library
 */
public final class R
{
    private R() {}
    
    public final static class array
    {
        public final static int EXT               = 0x7f020000;
        public final static int apiAuthAdapter    = 0x7f020001;
        public final static int apiBilling        = 0x7f020002;
        public final static int apiChannelGW      = 0x7f020003;
        public final static int apiGroup          = 0x7f020004;
        public final static int apiLan            = 0x7f020005;
        public final static int apiLitmus         = 0x7f020006;
        public final static int apiLogin          = 0x7f020007;
        public final static int apiNelo           = 0x7f020008;
        public final static int apiNpush          = 0x7f020009;
        public final static int apiPresent        = 0x7f02000a;
        public final static int apiRanking        = 0x7f02000b;
        public final static int apiUILanguage     = 0x7f02000c;
        
        private array() {}
    }
    
    public final static class color
    {
        public final static int auth_line_game_terms_allow_button_text_shadow = 0x7f050028;
        public final static int auth_line_game_terms_bottom                   = 0x7f050029;
        public final static int auth_line_game_terms_button_text              = 0x7f05002a;
        public final static int auth_line_game_terms_cancel_button_text_shadow = 0x7f05002b;
        public final static int auth_line_game_terms_topbar_text              = 0x7f05002c;
        public final static int auth_line_game_welcome_background_land        = 0x7f05002d;
        public final static int auth_line_game_welcome_background_port        = 0x7f05002e;
        public final static int auth_line_game_welcome_guest_connect_button_shadow = 0x7f05002f;
        public final static int auth_line_game_welcome_guest_connect_button_text = 0x7f050030;
        public final static int auth_line_game_welcome_line_connect_button_shadow = 0x7f050031;
        public final static int auth_line_game_welcome_line_connect_button_text = 0x7f050032;
        public final static int auth_line_lead_message_1                      = 0x7f050033;
        public final static int auth_line_lead_message_2                      = 0x7f050034;
        public final static int black                                         = 0x7f05003a;
        public final static int gray                                          = 0x7f05005a;
        public final static int white                                         = 0x7f050083;
        
        private color() {}
    }
    
    public final static class dimen
    {
        public final static int activity_horizontal_margin = 0x7f06004b;
        public final static int activity_vertical_margin   = 0x7f06004c;
        
        private dimen() {}
    }
    
    public final static class drawable
    {
        public final static int app_icon                           = 0x7f07005e;
        public final static int auth_line_guest_play_terms_bottom_line = 0x7f07007d;
        public final static int auth_line_guest_play_terms_button_allow = 0x7f07007e;
        public final static int auth_line_guest_play_terms_button_cancel = 0x7f07007f;
        public final static int auth_line_guest_play_terms_navbar_bg = 0x7f070080;
        public final static int auth_line_welcome_bg_land          = 0x7f070081;
        public final static int auth_line_welcome_bg_port          = 0x7f070082;
        public final static int ic_launcher                        = 0x7f070098;
        public final static int ic_stat                            = 0x7f070099;
        public final static int lead_line_btn_small_normal         = 0x7f07009a;
        public final static int lead_line_btn_small_pressed        = 0x7f07009b;
        public final static int li_login_img                       = 0x7f07009c;
        public final static int li_login_img_w                     = 0x7f07009d;
        public final static int login_btn_guest                    = 0x7f07009e;
        public final static int login_btn_icon_line                = 0x7f07009f;
        public final static int login_btn_login_line_01            = 0x7f0700a0;
        
        private drawable() {}
    }
    
    public final static class id
    {
        public final static int auth_line_game_terms_bottom      = 0x7f080043;
        public final static int auth_line_game_terms_content     = 0x7f080044;
        public final static int auth_line_game_terms_progressbar = 0x7f080045;
        public final static int auth_line_game_terms_topbar      = 0x7f080046;
        public final static int auth_line_game_terms_webview     = 0x7f080047;
        public final static int auth_line_lead_center            = 0x7f080048;
        public final static int auth_line_lead_topbar            = 0x7f080049;
        public final static int buttonApiCall                    = 0x7f080058;
        public final static int buttonStartGame                  = 0x7f08005a;
        public final static int cacheInteval                     = 0x7f08005b;
        public final static int cancelButton                     = 0x7f08005c;
        public final static int docIdEditText                    = 0x7f080071;
        public final static int dontShowAgainButton              = 0x7f080072;
        public final static int editTextCacheInterval            = 0x7f080073;
        public final static int editTextCount                    = 0x7f080074;
        public final static int editTextFactor                   = 0x7f080075;
        public final static int editTextNewScore                 = 0x7f080076;
        public final static int editTextStartIndex               = 0x7f080077;
        public final static int guestAuthCheck                   = 0x7f080082;
        public final static int guestAuthCheckView               = 0x7f080083;
        public final static int imageView_li_login_img           = 0x7f08008b;
        public final static int imageView_li_login_img_w         = 0x7f08008c;
        public final static int imageView_line_game_welcome_bg_port = 0x7f08008d;
        public final static int imageView_line_welcome_bg_land   = 0x7f08008e;
        public final static int layout3                          = 0x7f080095;
        public final static int layout4                          = 0x7f080096;
        public final static int layoutCache                      = 0x7f080097;
        public final static int layoutChannelGW                  = 0x7f080098;
        public final static int layoutPresent                    = 0x7f080099;
        public final static int layoutRanking                    = 0x7f08009a;
        public final static int lineAuthCheck                    = 0x7f08009f;
        public final static int network                          = 0x7f0800b4;
        public final static int rankingCount                     = 0x7f0800cf;
        public final static int rankingFactor                    = 0x7f0800d0;
        public final static int rankingNewScore                  = 0x7f0800d1;
        public final static int rankingStartIndex                = 0x7f0800d2;
        public final static int result_message                   = 0x7f0800d3;
        public final static int scrollView1                      = 0x7f0800df;
        public final static int showBoardHelpButton              = 0x7f0800ec;
        public final static int showBoardNoticeButton            = 0x7f0800ed;
        public final static int showBoardTermButton              = 0x7f0800ee;
        public final static int showLaterButton                  = 0x7f0800f1;
        public final static int spinner1                         = 0x7f0800f4;
        public final static int spinner2                         = 0x7f0800f5;
        public final static int spinnerContentIdList             = 0x7f0800f6;
        public final static int spinnerFriendsList               = 0x7f0800f7;
        public final static int spinnerReceivedPresentList       = 0x7f0800f8;
        public final static int termAgree                        = 0x7f08010d;
        public final static int termDisagree                     = 0x7f08010e;
        public final static int termIdEditText                   = 0x7f08010f;
        public final static int textView3                        = 0x7f080114;
        public final static int titleEditText                    = 0x7f080118;
        
        private id() {}
    }
    
    public final static class integer
    {
        public final static int google_play_services_version = 0x7f090004;
        
        private integer() {}
    }
    
    public final static class layout
    {
        public final static int activity_main                = 0x7f0a001c;
        public final static int line_game_leadlinelogin_view_land = 0x7f0a0020;
        public final static int line_game_leadlinelogin_view_port = 0x7f0a0021;
        public final static int line_game_terms              = 0x7f0a0022;
        public final static int line_game_welcome_view_land  = 0x7f0a0023;
        public final static int line_game_welcome_view_port  = 0x7f0a0024;
        public final static int set_notice_read_confirm_setting = 0x7f0a004c;
        public final static int show_board_setting           = 0x7f0a004d;
        
        private layout() {}
    }
    
    public final static class string
    {
        public final static int app_name                      = 0x7f0d0027;
        public final static int auth_line_button_cancel       = 0x7f0d0029;
        public final static int auth_line_button_close        = 0x7f0d002a;
        public final static int auth_line_button_ok           = 0x7f0d002b;
        public final static int auth_line_game_terms_allow    = 0x7f0d002c;
        public final static int auth_line_game_terms_cancel   = 0x7f0d002d;
        public final static int auth_line_game_terms_loading  = 0x7f0d002e;
        public final static int auth_line_game_terms_reload   = 0x7f0d002f;
        public final static int auth_line_game_terms_title    = 0x7f0d0030;
        public final static int auth_line_guest_connect       = 0x7f0d0031;
        public final static int auth_line_guest_message_1     = 0x7f0d0032;
        public final static int auth_line_guest_message_2     = 0x7f0d0033;
        public final static int auth_line_lead_message_1      = 0x7f0d0034;
        public final static int auth_line_lead_message_2      = 0x7f0d0035;
        public final static int auth_line_line_connect        = 0x7f0d0036;
        public final static int google_app_id                 = 0x7f0d004d;
        public final static int litmus_agree_message          = 0x7f0d004e;
        public final static int litmus_agree_permit           = 0x7f0d004f;
        public final static int litmus_agree_refuse           = 0x7f0d0050;
        public final static int litmus_confirm                = 0x7f0d0051;
        public final static int litmus_detected_cheating      = 0x7f0d0052;
        
        private string() {}
    }
    
    public final static class style
    {
        public final static int AppBaseTheme = 0x7f0e0005;
        public final static int AppTheme     = 0x7f0e0006;
        
        private style() {}
    }
    
    public final static class xml
    {
        public final static int network_security_config = 0x7f100000;
        
        private xml() {}
    }
}
