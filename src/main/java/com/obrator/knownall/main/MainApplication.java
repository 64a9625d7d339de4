/*
 * Process-wide state shared by the activities: the open database, cached channel, game and
 * tab-data lists, the current game, default preferences, the image loader and a device id.
 * onCreate starts push, sets up preferences and the cache store, settles the device id, opens the
 * database, syncs the alarm with it and configures the image loader. Callers read and replace the
 * lists and the current game through plain getters and setters, so all of them share the same
 * instances.
 */
package com.obrator.knownall.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.obrator.knownall.R;
import com.obrator.knownall.alarm.bean.Alarm;
import com.obrator.knownall.alarm.bean.Alarms;
import com.obrator.knownall.bean.GameChannel;
import com.obrator.knownall.bean.Huodong;
import com.obrator.knownall.bean.Kaifu;
import com.obrator.knownall.bean.Libao;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.service.DataService;
import com.obrator.knownall.service.GameDatabase;
import com.obrator.knownall.service.GameDatabaseUtil;
import com.obrator.knownall.util.CacheDao;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.UUID;

public class MainApplication extends Application {

    /**
     * Opened once in onCreate and passed to the GameDatabaseUtil loaders.
     */
    private SQLiteDatabase database;

    private ArrayList<Huodong> huodongList;
    private ArrayList<Libao> libaoList;
    private ArrayList<Kaifu> kaifuList;
    private SharedPreferences sharedPreferences;
    private DataService dataService;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;

    private ArrayList<ObraTor> gameList;

    /**
     * The current game; null until MainActivity's initNowGame sets it.
     */
    private ObraTor obraTor;

    private ArrayList<GameChannel> chanelList;

    /**
     * Device id, set in onCreate by initImei and kept through cacheDao.
     */
    private String imei;

    private Alarm alarm;

    private CacheDao cacheDao;

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.init(this);
        JPushInterface.resumePush(this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        dataService = new DataService();

        // Created before initImei, which reads and writes the id through it.
        cacheDao = new CacheDao(this);
        initImei();



        GameDatabase db = new GameDatabase(this);

        database = db.getWritableDatabase();//创建或打开数据库

        // Runs after the database is opened, because it queries the database.
        updateAlarmState();

        // Configures the singleton loader before imageLoader takes a reference to it.
        initImageLoader(getApplicationContext());

        imageLoader = ImageLoader.getInstance();

        // Shared display options: a placeholder icon while loading, and images cached in memory
        // and on disk.
        imageOptions= new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_defalut)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }

    /**
     * Loads the alarm with id 1 and enables it when the database returns any alarm rows, otherwise
     * disables it. It then saves the alarm back through Alarms.setAlarm.
     */
    public void updateAlarmState() {

        alarm = Alarms.getAlarm(getContentResolver(), 1);

        //如果有闹铃开启，则设置开启

        ArrayList<String[]> list = GameDatabaseUtil.getAlarm(database);

        if (list.size() > 0) {
            alarm.enabled = true;
        } else {
            alarm.enabled = false;
        }
        saveAlarm(alarm);

    }

    public Alarm getAlarm() {
        return alarm;
    }
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void saveAlarm(Alarm alarm) {
        Alarms.setAlarm(this, alarm);
    }


    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    /**
     * Loader threads run at NORM_PRIORITY - 2, that is 3. Only one size of each image is kept in
     * memory, disk files are named by MD5, and the newest request is processed first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public DataService getDataService() {
        return dataService;
    }

    public ArrayList<GameChannel> getChanelList() {
        return chanelList;
    }

    public void setChanelList(ArrayList<GameChannel> list) {
        chanelList = list;
    }

    public String getImei() {
        return imei;
    }

    public ArrayList<ObraTor> getGameList() {
        return gameList;
    }
    public void setGameList(ArrayList<ObraTor> gameList) {
        this.gameList = gameList;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public ArrayList<Huodong> getHuodongList() {
        return huodongList;
    }

    public void setHuodongList(ArrayList<Huodong> huodongList) {
        this.huodongList = huodongList;
    }

    public ArrayList<Libao> getLibaoList() {
        return libaoList;
    }

    public void setLibaoList(ArrayList<Libao> libaoList) {
        this.libaoList = libaoList;
    }

    public ArrayList<Kaifu> getKaifuList() {
        return kaifuList;
    }

    public void setKaifuList(ArrayList<Kaifu> kaifuList) {
        this.kaifuList = kaifuList;
    }

    public ObraTor getObraTor() {
        return obraTor;
    }

    public void setObraTor(ObraTor obraTor) {
        this.obraTor = obraTor;
    }

    /**
     * Writes the current id to the cache store.
     */
    public void saveImei() {
        cacheDao.saveImei(imei);
    }

    /**
     * Settles the id once: first the cached value, then the telephony device id, then a random
     * UUID if both are empty. A newly found id is saved, so later launches reuse it.
     */
    public void initImei() {
        if (TextUtils.isEmpty(imei)) {
            imei = cacheDao.getImei();
            if (TextUtils.isEmpty(imei)) {
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                if (TextUtils.isEmpty(imei)) {
                    imei = UUID.randomUUID().toString();
                }
                cacheDao.saveImei(imei);
            }
        }

    }

    public CacheDao getCacheDao() {
        return cacheDao;
    }
}
