package com.torrorex.xcamera;

public final class R {
    public static final class array {
        public static final int pref_jpegQuality = 2131755012;
    }

    public static final class color {
        public static final int black = 2131689484;
        public static final int colorAccent = 2131689517;
        public static final int colorPrimary = 2131689518;
        public static final int colorPrimaryDark = 2131689519;
        public static final int darkGray = 2131689560;
    }

    public static final class id {
        public static final int button_settings = 2131820907;
        public static final int button_capture_photo = 2131820908;
        public static final int button_capture_video = 2131820909;
        public static final int media_preview = 2131820910;
        public static final int activity_main = 2131820810;
        public static final int camera_preview = 2131820820;
    }

    public static final class layout {
        public static final int activity_x_camera = 2130968628;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903182;
        public static final int ic_launcher_round = 2130903183;
    }

    public static final class raw {
        public static final int amaro = 2131296256;
        public static final int antique = 2131296257;
        public static final int beauty = 2131296261;
        public static final int blackcat = 2131296262;
        public static final int brannan = 2131296263;
        public static final int brooklyn = 2131296264;
        public static final int calm = 2131296265;
        public static final int cool = 2131296266;
        public static final int crayon = 2131296267;
        public static final int default_fragment = 2131296268;
        public static final int default_vertex = 2131296269;
        public static final int earlybird = 2131296270;
        public static final int emerald = 2131296271;
        public static final int evergreen = 2131296272;
        public static final int freud = 2131296273;
        public static final int healthy = 2131296274;
        public static final int hefe = 2131296275;
        public static final int hudson = 2131296276;
        public static final int inkwell = 2131296277;
        public static final int kevin_new = 2131296278;
        public static final int latte = 2131296279;
        public static final int lomo = 2131296280;
        public static final int n1977 = 2131296281;
        public static final int nashville = 2131296282;
        public static final int nostalgia = 2131296283;
        public static final int pixar = 2131296284;
        public static final int rise = 2131296285;
        public static final int romance = 2131296286;
        public static final int sakura = 2131296287;
        public static final int sierra = 2131296288;
        public static final int sketch = 2131296289;
        public static final int skinwhiten = 2131296290;
        public static final int suger_tablets = 2131296291;
        public static final int sunrise = 2131296292;
        public static final int sunset = 2131296293;
        public static final int sutro = 2131296294;
        public static final int sweets = 2131296295;
        public static final int tender = 2131296296;
        public static final int toaster2_filter_shader = 2131296297;
        public static final int valencia = 2131296298;
        public static final int walden = 2131296299;
        public static final int warm = 2131296300;
        public static final int whitecat = 2131296301;
        public static final int xproii_filter_shader = 2131296302;
    }

    public static final class string {
        public static final int app_name = 2131362333;
        public static final int button_capture_photo = 2131362336;
        public static final int button_capture_video = 2131362337;
        public static final int button_settings = 2131362338;
        public static final int camera_para_exposure_compensation = 2131362339;
        public static final int camera_para_flash_mode = 2131362340;
        public static final int camera_para_focus_mode = 2131362341;
        public static final int camera_para_gps_data = 2131362342;
        public static final int camera_para_jpeg_quality = 2131362343;
        public static final int camera_para_picture_size = 2131362344;
        public static final int camera_para_preview_size = 2131362345;
        public static final int camera_para_scene_mode = 2131362346;
        public static final int camera_para_video_size = 2131362347;
        public static final int camera_para_white_balance = 2131362348;
    }

    public static final class style {
        public static final int PreferenceTheme = 2131493113;
        public static final int AppTheme = 2131493034;
    }

    public static final class xml {
        public static final int x_camera_para = 2131230720;
    }
}
