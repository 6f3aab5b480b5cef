/*
 * Runs once when the app process starts and sets up state that the rest of the app reads through
 * static fields. It restores a saved login into UserInfo, starts crash reporting and push,
 * initializes the map SDK, prepares the external download and map folders, opens the download
 * database and starts DownloadService. Location is a one-shot request: getLocation stores the
 * caller's callback and starts the client, and the listener hands the first result to that
 * callback before stopping the client. onCreate must have run before getLocation, because
 * mLocationClient is created there.
 */
package com.peltatix.twa;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.peltatix.twa.bean.ActiveDetails;
import com.peltatix.twa.services.DownloadService;
import com.peltatix.twa.utils.DBOpenHelper;
import com.peltatix.twa.utils.UserInfo;
import com.peltatix.twa.utils.Util;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class App extends Application {

    Context mContext;
    /**
     * Opened in initDownloadDate, with the app's versionCode as the database version.
     */
    public static DBOpenHelper dbOpenHelper;
    public static File downloadFile;
    public static File mapFile;
    public static HashMap<Integer, ActiveDetails> activeList;
    final String DB_NAME = "downloadinfo.db";
    /**
     * Created in onCreate before InitLocation sets its options and listener, so both InitLocation
     * and getLocation depend on that order.
     */
    public static LocationClient mLocationClient = null;
    /**
     * Holds only the callback from the latest getLocation call; a later call replaces it.
     */
    public static LocationCallBack locationCallBack = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        Util.appContext = this;
        PgyCrashManager.register(this);
        //读取保存的登录
        if (!Util.getSharedPreferences(mContext, "token").equals("1")) {
            // The four login fields are restored only when the stored token is not the string "1";
            // SHARE_MEDIA.valueOf throws IllegalArgumentException if the stored name matches no
            // constant.
            UserInfo.token = Util.getSharedPreferences(mContext, "token");
            UserInfo.share_media = SHARE_MEDIA.valueOf(Util.getSharedPreferences(mContext, "share_media"));
            UserInfo.userImg = Util.getSharedPreferences(mContext, "userImg");
            UserInfo.userName = Util.getSharedPreferences(mContext, "userName");
        }

        //极光推送初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // Push is initialized on every start and then stopped when the saved "jpush" preference is
        // "0", so switching push off lasts across launches.
        if (Util.getSharedPreferences(mContext, "jpush").equals("0"))
            JPushInterface.stopPush(mContext);

        SDKInitializer.initialize(getApplicationContext());//百度地图初始化
        mLocationClient = new LocationClient(this);
        // init also opens the database and starts the download service, before location is
        // configured.
        init();
        InitLocation();
    }

    private void init() {
        activeList = new HashMap<>();
        try {
            //确保所需的外部文件目录存在
            mContext.getExternalFilesDir("download").createNewFile();
            mContext.getExternalFilesDir("baiduMap").createNewFile();
            mContext.getExternalFilesDir("BaiduNaviSDK_SO").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The directories are fetched again so the returned File objects can be kept in the static
        // fields.
        downloadFile = mContext.getExternalFilesDir("download");
        mapFile = mContext.getExternalFilesDir("baiduMap");
        initDownloadDate();//初始化预下载数据库
    }

    /**
     * @see 初始化预下载数据库
     */
    private void initDownloadDate() {
        // Stays at 1 if the package lookup fails, so the helper still gets a valid version.
        int versionCode = 1;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dbOpenHelper = new DBOpenHelper(getApplicationContext(), DB_NAME, null, versionCode);
        // The download service is started only after dbOpenHelper has been assigned.
        syncDatabase();
    }


    /**
     * @see 启动下载服务
     */
    private void syncDatabase() {
        Intent intent = new Intent(mContext, DownloadService.class);
        startService(intent);
    }


    /**
     * @see 初始化百度地图定位
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式
        option.setCoorType("bd09ll");//返回的定位结果坐标系
        // Results are requested every 1000 ms, but the listener stops the client after the first
        // one, so each start yields a single result.
        int span = 1000;
        option.setScanSpan(span);//定位请求间隔1000ms
        option.setIsNeedAddress(true);//需要地址信息
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new MyLocationListener());//定位监听
    }


    /**
     * @see 百度地图定位监听类
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Hands the result to the callback last stored by getLocation, then stops the client
            // so the next result needs a new getLocation call.
            locationCallBack.onCallBack(bdLocation);
            mLocationClient.stop();
        }
    }

    /**
     * @param locationCallBack 定位回调
     * @see 开始定位，并使用回调将结果返回
     */
    public static void getLocation(LocationCallBack locationCallBack) {
        // A null callback is ignored: the stored callback stays as it was and the client is not
        // started.
        if (locationCallBack != null) {
            App.locationCallBack = locationCallBack;
            mLocationClient.start();
        }
    }


    public interface LocationCallBack {
        void onCallBack(BDLocation location);
    }
}
