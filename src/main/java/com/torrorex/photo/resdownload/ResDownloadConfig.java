/*
 * Holds constants for resource downloading: integer request and status codes, action and flag
 * strings, relative api paths and name prefixes. It also holds the ResourceType table, which ties
 * each downloadable kind to a title, prefix, folder, two endpoints, an api type and a list layout.
 * Nothing here runs logic; the enum constructor only stores its arguments.
 */
package com.torrorex.photo.resdownload;

/**
 * Most members are static final primitives or strings, which javac inlines into the classes that
 * use them, so changing a value needs those classes rebuilt too.
 */
public class ResDownloadConfig {
    // 请求
    public final static int CODE_START = 20004;
    /**
     * Together with CODE_START these take the consecutive values 20004 to 20007.
     */
    public final static int CODE_PROGRESS = 20005;
    public final static int CODE_FINISH = 20006;
    public final static int CODE_ERROR = 20007;

    /**
     * CODE_CANCEL to CODE_CHECK take 20014 to 20018; 20008 to 20013 are not assigned in this
     * class.
     */
    public final static int CODE_CANCEL = 20014;
    public final static int CODE_RETRY = 20015;
    public final static int CODE_PAUSE = 20016;
    public final static int CODE_RESUME = 20017;
    public final static int CODE_CHECK = 20018;

    /**
     * The shop codes have six digits (200019 to 200021), so they can't equal any other code here,
     * all of which are at most 20018.
     */
    public final static int CODE_SHOP_LIST = 200019;
    public final static int CODE_SHOP_ITEM = 200020;
    public final static int CODE_SHOP_DETAIL = 200021;

    public final static String ACTION_DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS_90";
    public final static String ACTION_DOWNLOAD_SUCCESS = "DOWNLOAD_SUCESS";

    public final static String FLAG_RES_DOWN = "RES_DOWN_FLAG";
    public final static String FLAG_MORE_DOWN = "MORE_DOWN_FLAG";
    public final static String FLAG_SHOP_DOWN = "SHOP_DOWN_FLAG";

    public final static int CODE_UNKNOWN = -30000;

    //cache文ASTICKER文件更新变量
    public final static int CACHE_VERSION = 11;

    /********************贴纸底板列表******************************/
    public final static int REQ_GROUP_STICKER = 10000;
    /**
     * Request codes 10000, 10001 and 10003 to 10006 each pair with a name string, and some also
     * pair with an api path; 10002 is not assigned here.
     */
    public final static String GROUP_STICKER_NAME = "group_sticker";
    /********************贴纸底板列表******************************/

    /********************贴纸底板下房的贴纸列表******************************/
    public final static int REQ_RES_STICKER = 10001;
    public final static String RES_STICKER_NAME = "res_sticker";
    /********************贴纸底板下房的贴纸列表******************************/

    /********************用户行为统计******************************/
    public final static int REQ_STATISTICS = 10003;
    public final static String STATISTICS_NAME = "statistics";
    /**
     * The api paths have no leading slash, so joining one to a base address needs a separator
     * between the two.
     */
    public final static String STATISTICS_URL = "api/setrate.php";
    /********************用户行为统计******************************/


    /********************新资源列表******************************/
    public final static int REQ_PHOTOS_STORE = 10004;
    public final static String PHOTOS_STORE_NAME = "getphotos_store";
    public final static String PHOTOS_STORE_URL = "api/getphotos_store.php";
    /********************新资源列表******************************/

    /********************更多应用列表********************************/
    public final static int REQ_MORE = 10005;
    public final static String MORE_NAME = "more";
    /********************更多应用列表********************************/

    /********************新资源列表新坐标******************************/
    public final static int REQ_PHOTOS_STORE_NEW = 10006;
    public final static String PHOTOS_STORE_NEW_NAME = "getphotos_store_new";
    public final static String PHOTOS_STORE_NEW_URL = "api/getphotos_store_new.php";
    /********************新资源列表新坐标******************************/

    //网站下房资源 - 请求cache_id的key
    public final static String CACHE_ID_KEY = "RES_GET_CACHE_ID";

    // 拼图
    public final static String PUZZLE_NAME = "Puzzle";
    public final static String FRAME_NAME = "Frame";

    // 贴纸
    public final static String STICKERS_NAME = "Stickers";

    // 画中画
    public final static String PIP_NAME = "PIP";

    //	贴纸资源的前缀
    public final static String PREFIX_STICKER_PKG = "sticker_pkg_";
    /**
     * PREFIX_TEXTURE_ALT below has the same value as PREFIX_TEXTURE, so TYPE_TEXTURE and
     * TYPE_BACKGROUND share one prefix. PREFIX_TEXTURE_RENDER and PREFIX_CLIPIC_TEXT begin with
     * PREFIX_TEXTURE and PREFIX_CLIPIC, so a startsWith test must try the longer prefix first.
     */
    public final static String PREFIX_EMOJI = "emoji_";

    //	动效框
    public final static String PREFIX_FRAME = "frame_";
    //	闪光灯
    public final static String PREFIX_FLARE = "flare_";
    //	素材
    public final static String PREFIX_TEXTURE = "texture_";
    //	光晕
    public final static String PREFIX_HALO = "halo_";
    //	贴花
    public final static String PREFIX_DECALS = "decals_";
    //	Clipic
    public final static String PREFIX_CLIPIC = "clipic_";
    //	双重曝光
    public final static String PREFIX_EXPOSURE = "exposure_";
    //	美颜
    public final static String PREFIX_FACE_PLUS = "face_plus_";
    //	文字
    public final static String PREFIX_TTF = "ttf_";
    //	新增滤镜
    public final static String PREFIX_NEW_FILTER = "new_filter_";
    //	变脸
    public final static String PREFIX_FACE = "face_";
    //	质感
    public final static String PREFIX_TEXTURE_ALT = "texture_";
    //	光漏
    public final static String PREFIX_LIGHT_LEAK = "light_leak_";
    //	城市
    public final static String PREFIX_URBAN = "urban_";
    //	质感渲染
    public final static String PREFIX_TEXTURE_RENDER = "texture_render_";
    //	极坐标
    public final static String PREFIX_POLAR = "polar_";
    //	Clipic 文字
    public final static String PREFIX_CLIPIC_TEXT = "clipic_text_";


    /**
     * DOWNLOAD_TAG and CIPHER_KEY are public static but not final, so any code can reassign them
     * at runtime and every later reader sees the new value. Unlike the final constants, they are
     * not inlined into other classes.
     */
    public static String DOWNLOAD_TAG="RES_DOWNLOAD";

    /**
     * REQ_DOWNLOAD_LIST to REQ_DOWNLOAD_FILE take 20000 to 20003, directly below CODE_START
     * (20004), so they don't overlap the status codes.
     */
    public final static int REQ_DOWNLOAD_LIST = 20000;
    public final static int REQ_DOWNLOAD_INFO = 20001;
    public final static int REQ_DOWNLOAD_ITEM = 20002;
    public final static int REQ_DOWNLOAD_FILE = 20003;

    public static String CIPHER_KEY = "CIPHER_KEY_PLACEHOLDER";

    /**
     * Each constant is built from seven values in fixed order: title string resource id, name
     * prefix, folder, category api path, info api path, api type, and ModelState. Reordering the
     * constants changes ordinal() and the order of values().
     */
    public enum ResourceType {
        /**
         * The endpoint pair doesn't identify the kind by itself. TYPE_EMOJI, TYPE_LIGHT,
         * TYPE_TEXTURE, TYPE_HALO, TYPE_BACKGROUND, TYPE_CLIPIC, TYPE_CITY, TYPE_TEXTURE_RENDER
         * and TYPE_POLAR all use matter_cate and matter_info. TYPE_STICKER and TYPE_CLIPICT_TEXT
         * share the bubble endpoints.
         */
        TYPE_STICKER        (R.string.download_title_sticker        , PREFIX_STICKER_PKG    , "photo-sticker"       , "api/bubble_cate.php"                 , "api/getphotos_stickers_more.php"     , "bubble"              , ModelState.MODEL_1X1_CENTER_STATE ),
        TYPE_EMOJI          (R.string.download_title_emoji          , PREFIX_EMOJI          , "photo-emoji"         , "api/matter_cate.php"                 , "api/matter_info.php"                 , "emoji"               , ModelState.MODEL_1X1_CENTER_STATE ),
        TYPE_FRAME          (R.string.download_title_frame          , PREFIX_FRAME          , "photo-frame"         , "api/frame_cate.php"                  , "api/frame_info.php"                  , "frame"               , ModelState.MODEL_1X1_38_STATE     ),
        TYPE_LIGHT          (R.string.download_title_snow           , PREFIX_FLARE          , "texture/snow"        , "api/matter_cate.php"                 , "api/matter_info.php"                 , "image"               , ModelState.MODEL_1X1_38_STATE     ),
        TYPE_TEXTURE        (R.string.download_title_texture        , PREFIX_TEXTURE        , "texture/soft"        , "api/matter_cate.php"                 , "api/matter_info.php"                 , "image"               , ModelState.MODEL_1X1_38_STATE     ),
        TYPE_HALO           (R.string.download_title_halo           , PREFIX_HALO           , "texture/halo"        , "api/matter_cate.php"                 , "api/matter_info.php"                 , "image"               , ModelState.MODEL_1X1_38_STATE     ),
        TYPE_DECALS         (R.string.download_title_decals          , PREFIX_DECALS         , "decals"              , "api/decals_cate.php"                 , "api/decals.php"                      , "image"               , ModelState.MODEL_1X1_STATE        ),
        TYPE_FACE_PLUS      (R.string.download_title_face_plus      , PREFIX_FACE_PLUS      , "face_plus"           , "api/scate_beauty.php"                 , "api/beauty.php"                      , "beauty"              , ModelState.MODEL_1X1_STATE        ),
        TYPE_NEW_FILTER     (R.string.download_title_super_filter    , PREFIX_NEW_FILTER     , ""                    , "api/dream_cate.php"                  , "api/dream.php"                       , "dream"               , ModelState.MODEL_1X1_STATE        ),
        TYPE_TTF            (R.string.download_title_text           , PREFIX_TTF            , "font"                , "api/fonts_cate_new.php"              , "api/fonts.php"                       , "image"               , ModelState.MODEL_1X1_CENTER_STATE ),
        /**
         * TYPE_COLLAGE, TYPE_PIP and TYPE_MIRROR have empty prefix and categoryApi strings, so
         * code reading those fields must accept empty values. COLLAGE and PIP also share
         * api/puzzle.php and the puzzle type, and differ only in title and folder.
         */
        TYPE_COLLAGE        (R.string.download_title_collage        , ""                    , "collage-template"    , ""                                    , "api/puzzle.php"                      , "puzzle"              , ModelState.MODEL_1X1_38_STATE     ),
        TYPE_PIP            (R.string.download_title_pip            , ""                    , "template_pip"        , ""                                    , "api/puzzle.php"                      , "puzzle"              , ModelState.MODEL_1X1_38_STATE     ),
        TYPE_MIRROR         (R.string.download_title_mirror         , ""                    , "mirror"              , ""                                    , "api/image.php"                       , "image"               , ModelState.MODEL_1X1_38_STATE     ),
        TYPE_TRANSFORM_FACE (R.string.download_title_change_face    , PREFIX_FACE           , "transformface"       , "api/beastface_cate.php"              , "api/beastface.php"                   , "beastface"           , ModelState.MODEL_1X1_STATE        ),
        /**
         * Shares TYPE_TEXTURE's prefix value and matter endpoints; it differs in folder, title,
         * and apiType frame instead of image.
         */
        TYPE_BACKGROUND     (R.string.download_title_background     , PREFIX_TEXTURE_ALT    , "texture/background"  , "api/matter_cate.php"                 , "api/matter_info.php"                 , "frame"               , ModelState.MODEL_1X1_38_STATE     ),
        TYPE_LIGHT_LEAK     (R.string.download_title_light_leak     , PREFIX_LIGHT_LEAK     , "texture/lightleak"   , "api/leak_cate.php"                    , "api/leak.php"                        , "leak"                , ModelState.MODEL_1X1_38_STATE     ),
        TYPE_CLIPIC         (R.string.download_title_clipic         , PREFIX_CLIPIC         , "clipic"              , "api/matter_cate.php"                 , "api/matter_info.php"                 , "image"               , ModelState.MODEL_1X1_STATE        ),
        TYPE_DOUBLE_EXPOSURE(R.string.download_title_double_exposure, PREFIX_EXPOSURE       , "double_exposure"     , "api/double_cate.php"                 , "api/double.php"                      , "double"              , ModelState.MODEL_1X1_STATE        ),
        TYPE_CLIPICT_TEXT   (R.string.download_title_text_bubble    , PREFIX_CLIPIC_TEXT    , "clipictext"          , "api/bubble_cate.php"                 , "api/getphotos_stickers_more.php"     , "image"               , ModelState.MODEL_1X1_STATE        ),
        TYPE_CITY           (R.string.download_title_city           , PREFIX_URBAN          , "filter/city"         , "api/matter_cate.php"                 , "api/matter_info.php"                 , "image"               , ModelState.MODEL_1X1_STATE        ),
        TYPE_TEXTURE_RENDER (R.string.download_title_texture_render , PREFIX_TEXTURE_RENDER, "texture_render"    , "api/matter_cate.php"                 , "api/matter_info.php"                 , "image"               , ModelState.MODEL_1X1_STATE        ),
        TYPE_POLAR          (R.string.download_title_polarcoordinates,PREFIX_POLAR          , "polar"               , "api/matter_cate.php"                 , "api/matter_info.php"                 , "image"               , ModelState.MODEL_1X1_STATE        ),
        ;

        /**
         * The constructor only copies its arguments and validates none of them, so empty strings
         * pass through unchanged.
         */
        ResourceType(int _titleRes, String _prefix, String _folder, String _categoryApi, String _infoApi, String _apiType, ModelState _model) {
            model = _model;
            titleRes    = _titleRes;
            prefix      = _prefix;
            folder      = _folder;
            categoryApi = _categoryApi;
            infoApi     = _infoApi;
            apiType     = _apiType;
        }

        /**
         * These fields are public and not final. Each enum constant is one shared instance, so
         * assigning a field such as TYPE_TTF.folder changes it for every user in the process.
         */
        public int titleRes;
        public ModelState model;
        public String prefix, folder, categoryApi, infoApi, apiType;
    }

    /**
     * Five list layouts referenced by ResourceType.model; as with ResourceType, their order fixes
     * ordinal() and values().
     */
    public enum ModelState {
        MODEL_1X1_STATE,                        // 列表无外圈 图内无文字
        MODEL_1X1_NAME_STATE,
        MODEL_1X1_CENTER_STATE,                 // 列表无外圈 图内居中文字
        MODEL_1X1_38_NAME_STATE,                // 列表有外圈 图下面有文字
        MODEL_1X1_38_STATE,                     // 列表有外圈 图内无文字
    }
}
