/*
 * Reads and writes user settings in the private SharedPreferences file "PetDog", which every
 * method reaches through getSP. Each setter opens an Editor, puts one key and commits
 * synchronously; each getter reads that same key with a fixed default, so a setter and its getter
 * must keep matching key strings. Login data is stored as one JSON string under "json" and read
 * back field by field, while the auth token, do-not-disturb time, three notification switches, the
 * road value and the first-login flag each have their own key.
 */
package so.sunday.petdog.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

public class PetDogSharedPreferences {

    /**
     * Opens the same named file in MODE_PRIVATE on each call; Android hands back a shared instance
     * per file name, so a write through one method is seen by every other method here.
     */
    public static SharedPreferences getSP(Context mContext) {
        return mContext.getSharedPreferences("PetDog", Context.MODE_PRIVATE);
    }

    /**
     * Stores the whole login JSON as text; null or empty input writes nothing and returns false,
     * so a caller can tell whether a save happened.
     */
    public static boolean setUidData(Context mContext, String json) {

        if (json != null && json.length() > 0) {

            //获取编辑Editor
            SharedPreferences.Editor editor = getSP(mContext).edit();

            editor.putString("json", json);

            // commit writes before returning, so a getter called right after sees the new value;
            // the result of commit is not checked and true is returned regardless.
            editor.commit();
            return true;
        }

        return false;
    }

    /**
     * Parses the saved "json" text through JsonTools on every call and returns the value for key;
     * with nothing saved the parse input is "". Any exception while reading is logged and the
     * result stays "". For example, stored {"uid":"7"} gives "7" for key "uid" and "" for key
     * "name".
     */
    public static String getUidDarta(Context mContext, String key) {

        JSONObject jsonObject = JsonTools.getJsonObject(getSP(mContext).getString("json", ""));

        String result = "";
        try {
            result = jsonObject.getString(key);
        } catch (Exception e) {
            Log.e("petdog_debug", e.getMessage() + "           ///");
        }

        return result;
    }

    /**
     * 保存auth_token信息，判断登陆使用
     *
     * @param mContext
     * @param auth_token
     * @return
     */
    public static boolean setAuthToken(Context mContext,String auth_token) {

        // Same guard as setUidData: a null or empty token leaves the stored token unchanged and
        // returns false.
        if (null != auth_token && auth_token.length() > 0) {
            //获取编辑Editor
            SharedPreferences.Editor editor = getSP(mContext).edit();

            editor.putString("auth_token", auth_token);

            editor.commit();
            return true;
        }
        return false;
    }

    /**
     *  获取auth_token信息
     * @param mContext
     * @return
     */
    public static String getAuthToken(Context mContext) {
        // An empty string means no token has been saved yet.
        return getSP(mContext).getString("auth_token", "");
    }

    /**
     * 设置勿扰模式时间
     *
     * @param mContext
     * @param disturb  勿扰时间整型
     * @return
     */
    public static boolean setDisturb(Context mContext, int disturb) {

        //获取编辑Editor
        SharedPreferences.Editor editor = getSP(mContext).edit();

        editor.putInt("disturb", disturb);

        editor.commit();
        // Always returns true, whatever commit reports.
        return true;

    }

    /**
     * 获取勿扰模式设置
     *
     * @param mContext
     * @return
     */
    public static int getDisturb(Context mContext) {
        // Gives 0 when no time has ever been saved.
        return getSP(mContext).getInt("disturb", 0);
    }

    /**
     * 设置开启关闭鸣叫通知(此处为动态)
     *
     * @param mContext
     * @param yes      开关值
     * @return
     */
    public static boolean setDynamic(Context mContext, boolean yes) {

        //获取编辑Editor
        SharedPreferences.Editor editor = getSP(mContext).edit();

        editor.putBoolean("dynamic", yes);

        editor.commit();
        return true;

    }

    /**
     * 获取动态鸣叫通知开启状态
     *
     * @param mContext
     * @return
     */
    public static boolean getDynamic(Context mContext) {
        // Off by default until setDynamic is called.
        return getSP(mContext).getBoolean("dynamic", false);
    }

    /**
     * 设置开启关闭鸣叫通知(此处为背包)
     *
     * @param mContext
     * @param yes      开关值
     * @return
     */
    public static boolean setBackpack(Context mContext, boolean yes) {

        //获取编辑Editor
        SharedPreferences.Editor editor = getSP(mContext).edit();

        editor.putBoolean("backpack", yes);

        editor.commit();
        return true;

    }

    /**
     * 获取背包鸣叫通知开启状态
     *
     * @param mContext
     * @return
     */
    public static boolean getBackpack(Context mContext) {
        // Off by default until setBackpack is called.
        return getSP(mContext).getBoolean("backpack", false);
    }

    /**
     * 设置开启关闭鸣叫通知(此处为订单)
     *
     * @param mContext
     * @param yes      开关值
     * @return
     */
    public static boolean setOrder(Context mContext, boolean yes) {

        //获取编辑Editor
        SharedPreferences.Editor editor = getSP(mContext).edit();

        editor.putBoolean("order", yes);

        editor.commit();
        return true;

    }

    /**
     * 获取订单鸣叫通知开启状态
     *
     * @param mContext
     * @return
     */
    public static boolean getOrder(Context mContext) {
        // Off by default until setOrder is called.
        return getSP(mContext).getBoolean("order", false);
    }

    /**
     * 保存road配置项
     *
     * @param context
     * @param iconValue
     * @return
     */
    public static boolean setRoadUrl(Context context, String iconValue) {

        //获取编辑Editor
        SharedPreferences.Editor editor = getSP(context).edit();

        editor.putString("road", iconValue);

        editor.commit();
        return true;
    }

    /**
     * 获取road配置项
     *
     * @param context
     * @return
     */
    public static String getRoadUrl(Context context) {
        // Gives "" when no road value has been saved.
        return getSP(context).getString("road", "");
    }

    /**
     * 设置是否第一次登陆
     * @param context
     * @param is_first
     * @return
     */
    public static boolean setisFirstLogin(Context context, boolean is_first) {

        //获取编辑Editor
        SharedPreferences.Editor editor = getSP(context).edit();

        editor.putBoolean("isFirst", is_first);
        editor.commit();

        return true;
    }


    /**
     * 获取判断是否第一次登陆
     *
     * @param context
     * @return 默认为第一次登陆
     */
    public static boolean getisFirstLogin(Context context) {

        // Defaults to true, so a fresh install counts as a first login until
        // setisFirstLogin(false) is stored.
        return getSP(context).getBoolean("isFirst", true);
    }

}
