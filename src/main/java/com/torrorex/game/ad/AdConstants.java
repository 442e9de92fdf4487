/*
 * Collects constants for a coin and ad feature. They cover request codes, each paired with a
 * request name and a relative API path, plus category and reward labels, cache keys and two
 * mutable switches. Request codes run from 10001 to 10007, each with exactly one name and one
 * path.
 */
package com.torrorex.game.ad;

public class AdConstants {

    /**
     * Code 10006 sits ahead of 10001 in the listing but follows the same code, name and path
     * pattern as the rest.
     */
    public static final int COIN_CONFIG_CODE = 10006;
    public static final String COIN_CONFIG = "coin_config";
    public static final String COIN_CONFIG_URL = "api/artify/coin_config.php";


    // 获取所有资源
    public static final int RESOURCES_GET_CODE = 10001;
    public static final String GETRESOURCES = "getresources";
    public static final String GETRESOURCES_URL = "api/artify/getresources.php";

    // 签到
    public static final int CHECKIN_CODE = 10002;
    public static final String CHECKIN = "checkin";
    public static final String CHECKIN_URL = "api/artify/checkin.php";

    // 返回充值值
    public static final int COIN_RECHARGE_CODE = 10003;
    public static final String COIN_RECHARGE = "coin_recharge";
    public static final String COIN_RECHARGE_URL = "api/artify/coin_recharge.php";

    // 返回购买的
    public static final int COIN_BUY_CODE = 10004;
    public static final String COIN_BUY = "coin_buy";
    public static final String COIN_BUY_URL = "api/artify/coin_buy.php";

    // 获取到模版配置资源
    public static final int COIN_GETTPL_CODE = 10005;
    public static final String COIN_GETTPL = "coin_gettpl";
    public static final String COIN_GETTPL_URL = "api/artify/coin_gettpl.php";



    public static final int COIN_ENTER_CODE = 10007;
    public static final String COIN_ENTER = "coin_enter";
    public static final String COIN_ENTER_URL = "api/artify/coin_enter.php";


    public static final String PUZZLE = "Puzzle";
    public static final String FRAME = "Frame";
    public static final String STICKERS = "Stickers";
    public static final String PIP = "PIP";

    public static final String COIN5 = "Coin5";
    public static final String COIN10 = "Coin10";
    public static final String COIN30 = "Coin30";
    public static final String COIN100 = "Coin100";
    public static final String GOOD_LUCK = "GoodLuck";



    /**
     * Key strings for a flag and two cache entries; PIC_CACHE_PATH is a sub-path that starts with
     * a slash.
     */
    public static final String GAME_AD_FLAG = "GAME_AD_FLAG";

    public static final String RES_GET_CACHE_ID = "RES_GET_CACHE_ID";
    public static final String TEMPLATE_TIGER_CACHE_ID = "TEMPLATE_TIGER_CACHE_ID";

    public static final String PIC_CACHE_PATH = "/game/ad/cache/pic";

    /**
     * Not final, so any code can switch ads or coins off at run time, and every reader of these
     * fields sees the change.
     */
    public static boolean enableAds = true;
    public static boolean enableCoins = true;

    /**
     * Unlike the other keys these are not final, so they can be reassigned.
     */
    public static String TIGER_KEY = "tiger";
    public static String LUCK_KEY = "luck";

}
