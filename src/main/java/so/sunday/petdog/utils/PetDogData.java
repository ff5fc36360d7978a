/*
 * Keeps run-time state in mutable static fields that any class may read or write: list positions,
 * the service base addresses, the login Uid and several flags. None of it is persisted, so every
 * value returns to these initial ones when the process restarts.
 */
package so.sunday.petdog.utils;

import so.sunday.petdog.dao.WaterfallDao;

/**
 * 临时数据，在程序当次运行时存在，退出后销毁。
 */
public class PetDogData {
    public static WaterfallDao WATERFALL = null;

    public static int WalkDogPosition = 0;
    public static int DynamicPosition = 0;
    public static String INTERFACE_URL = "https://api.petdog.example/Api/";
    public static String APP_URL = "https://api.petdog.example/";
    public static String UID = "";//登陆用的Uid

    public static boolean isToLogin = false;//判断进入登陆界面

    /**
     * Starts at -1 rather than 0; nothing in this class changes it.
     */
    public static int LoginNum = -1;

    public static boolean isNewCount = false;//判断是否存在新订单
}
