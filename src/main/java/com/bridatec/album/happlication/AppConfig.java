/*
 * Holds the app's preference key names and storage paths as static fields, all fixed when the
 * class first loads. Several keys are Md5Utils.md5 results of fixed strings, so those results are
 * the stored preference names rather than the readable words. The directory paths and spaceType
 * call HMyApplication.getInstance() during that load, so the application object must exist before
 * anything touches AppConfig.
 */
package com.bridatec.album.happlication;

import android.os.Environment;

import com.bridatec.album.hutil.Md5Utils;

public class AppConfig {
    public static final String localPwd = Md5Utils.md5("local_pwd");
    public static final String localFakePwd = Md5Utils.md5("local_fake_pwd");
    public static final String userVip = Md5Utils.md5("uservip");
    public static final String userId = Md5Utils.md5("userid");
    public static final String userIdTrue = Md5Utils.md5("userid_true");
    public static final String userIdFake = Md5Utils.md5("userid_fake");
    /**
     * The same keys under the names the phone login uses.
     */
    public static final String KEY_USER_ID = userId;
    /**
     * Each KEY_ constant is the very same String as its lower-case counterpart, so reading or
     * writing through either name hits the same stored entry.
     */
    public static final String KEY_REAL_USER_ID = userIdTrue;
    public static final String KEY_FAKE_USER_ID = userIdFake;
    public static final String KEY_WORD1 = localPwd;
    public static final String KEY_WORD2 = localFakePwd;
    public static final String KEY_USER_VIP = userVip;
    /**
     * Evaluated once, when AppConfig loads. getAccountUserId reads userId from this class, so userId must
     * stay declared above this line. The value does not follow a later change of user.
     */
    public static final String spaceType = "space_type" + HMyApplication.getInstance().getAccountUserId();

    public static String upTokenPicKey = "key_uptokenpic";
    public static String upTokenVideoKey = "key_uptokenvideo";
    public static String upTokenIdKey = "key_uptokenid";
    public static String firstStartKey = "key_first_start";
    public static String vipExpireKey = "key_vip_expire";
    /**
     * Copies the value vipExpireKey holds at load time; reassigning vipExpireKey later leaves
     * vipLimited at "key_vip_expire".
     */
    public static String vipLimited = vipExpireKey;
    public static String wxAppIdKey = "key_wx_app_id";
    public static String lockTypeKey = "lock_type"; //锁屏类型

    public static String calcFirstKey = "calc_first"; //计算器首次初始化
    public static String wrongDelayTypeKey = "wrong_delay_type"; //密码错误延时
    public static String wrongCountKey = "wrong_count"; //密码错误次数
    public static String wrongTimeKey = "wrong_time"; //密码错误时间

    /**
     * Plain static flags that start as false again whenever a new process loads the class.
     */
    public static boolean syncInProgress = false;
    public static boolean privacyChecked = false;

    public static final String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";
    public static final String pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PhotoVault/";
    /**
     * Built by string concatenation on the app-specific external files directory; each path ends
     * in a slash so a file name can be appended directly.
     */
    public static final String imageDir = HMyApplication.getInstance().getExternalFilesDir(null) + "/Image/";
    public static final String videoDir = HMyApplication.getInstance().getExternalFilesDir(null) + "/Video/";
    public static final String recordDir = HMyApplication.getInstance().getExternalFilesDir(null) + "/Record/";
    public static final String captureDir = HMyApplication.getInstance().getExternalFilesDir(null) + "/Image/Captrue/";
}
