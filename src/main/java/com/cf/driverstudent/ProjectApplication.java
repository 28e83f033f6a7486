/*
 * Application object that sets up shared services at start-up and exposes them through a static
 * instance. onCreate runs the steps in a fixed order: utility helpers, image loader, location,
 * screen metrics, a city database copy guarded by a stored flag, the map SDK, the chat helper, the
 * share image path and the WeChat API. User data is cached in a field and backed by
 * SharedPreferences, so reads fall back to storage when the cache is empty.
 */
package com.cf.driverstudent;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.cf.driverstudent.chat.DemoHelper;
import com.cf.driverstudent.db.CityDbOpenHelper;
import com.cf.driverstudent.db.Utils;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.net.location.BDLocationManager;
import com.cf.driverstudent.ui.MainActivity;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.PreferencesUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.easemob.easeui.domain.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ProjectApplication extends Application{

    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_CONTENT = "extra_content";
    //存储信息的容器名称
    private static String PREFERENCE_USER_DATA = "PREFERENCE_USER_DATA";
    private static String PREFERENCE_DATABASE = "PREFERENCE_DATABASE";
    //实例
    private static ProjectApplication instance;
    //缓存
    private HashMap<String, WeakReference<Bitmap>> catche;
    //显示屏的宽、高、密度
    public static int DISPLAY_WID,DISPLAY_HEL;
    /**
     * Screen density factor from DisplayMetrics, filled together with the pixel width and height
     * in initParam.
     */
    public static float DISPLAY_DEN;
    public static String currentUserNick = "";
    //分享图片缓存路径
    public String pathCacheImages;
    //用户信息
    public User user;
    /**
     * WeChat API handle, created at the end of onCreate and null before that.
     */
    public IWXAPI mIwxapi;
    public static MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before the init calls below, since they and every static accessor read
        // instance; static accessors called before onCreate find it null.
        this.instance = this;

        //初始化集中的各种各样的工具类
        initUtils();
        //初始化imageLoader框架
        ImageLoaderFactory.init(instance);
        //初始化百度LBS服务
        BDLocationManager.init(instance);
        //初始化参数（屏幕宽高、密度等）
        initParam();
        //确定数据库是否存在
        if (!getDatabaseIsCopy())
            //数据库不存在的话，从我们数据库的路径下将数据库copy到目标文件夹下
            Utils.copyDataBase(CityDbOpenHelper.VERSION, instance);
        //缓存类
        catche = new HashMap<>();

        /**
         * 初始化百度地图sdk
         */
        SDKInitializer.initialize(getApplicationContext());

        DemoHelper.getInstance().init(getApplicationContext());

        //分享路径
        pathCacheImages = Config.PATH_CACHE_IMAGES + "/default_share.jpg";

        //微信api注册服务
        mIwxapi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");

    }

    public void watch(Object o) {
    }

    /**
     * Called first in onCreate, so these helpers are set up before the image loader, the location
     * manager and the share path built from Config.PATH_CACHE_IMAGES.
     */
    private void initUtils() {
        //路径
        Config.init(instance);
        //dp, sp转换
        DensityUtil.init(instance);
        ToastUtil.init(instance);

    }

    //初始化屏幕信息
    private void initParam() {
        // Width and height are in physical pixels; density is the dp-to-px scale, e.g. 2.0 means
        // 1dp draws as 2px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DISPLAY_WID = dm.widthPixels;
        DISPLAY_HEL = dm.heightPixels;
        DISPLAY_DEN = dm.density;
    }

    //获取实例
    public static ProjectApplication getInstance() {
        return instance;
    }

    public HashMap<String, WeakReference<Bitmap>> getCatche() {
        return catche;
    }

    //获取用户信息，当缓存里没有时从sp中取
    public static User getUserData() {
        // Lazy load: the first call reads the stored user, and if storage has none the cache stays
        // null and storage is read again on the next call.
        if (instance.user == null) {
            instance.user = (User) PreferencesUtil.getPreferences(instance, PREFERENCE_USER_DATA);
        }
        return instance.user;
    }

    //设置用户信息
    public static void setUserData(User user) {
        // Updates the cache and writes the same object under PREFERENCE_USER_DATA, the key
        // getUserData reads back.
        instance.user = user;
        //存到SharedPreference
        PreferencesUtil.setPreferences(instance, PREFERENCE_USER_DATA , user);
    }

    //设置数据库是否存在
    public static void setDatabaseIsCopy(boolean isCopy){
        PreferencesUtil.setPreferences(instance, PREFERENCE_DATABASE, isCopy);
    }

    //获取数据库是否存在
    public static boolean getDatabaseIsCopy(){
        // Defaults to false, so on a fresh install onCreate copies the city database.
        return PreferencesUtil.getBooleanPreferences(instance, PREFERENCE_DATABASE, false);
    }

}
