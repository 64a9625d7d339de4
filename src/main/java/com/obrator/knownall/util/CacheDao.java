/*
 * Keeps the app's cached data in two places: string values in the default SharedPreferences under
 * fixed keys, and files in a per-package folder on external storage. Static helpers read and write
 * the preference strings. An instance built from a Context works out the icon, data and IMEI paths
 * and creates the icon and data folders when storage is mounted. The IMEI is written to both
 * places and read from preferences first, with the file as fallback. File values go through
 * ObjectOutputStream.writeUTF, so reading them needs the matching ObjectInputStream.readUTF, as
 * done here.
 */
package com.obrator.knownall.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 缓存数据操作类
 *
 */
public class CacheDao {
	
	/** Log标签*/
    private static final String TAG = "CacheDao";
	/**缓存文件的文件夹(包含游戏图标icon和其他缓存的data文件夹)*/
	public static final String CACHE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/";
	/**缓存游戏图标的文件夹*/
    public static final String CACHE_ICON = "/icon/";
    /**缓存其他文件的文件夹*/
    public static final String CACHE_DATA = "/data/";
    /**缓存开服缓存的文件夹*/
    public static final String CACHE_DATA_KAIFU = "/data/kaifu";
    /**缓存礼包缓存的文件夹*/
    public static final String CACHE_DATA_LIBAO = "/data/libao";
    /**缓存活动缓存的文件夹*/
    public static final String CACHE_DATA_HUODONG = "/data/huodong";
    /**缓存用户IMEI的文件夹*/
    public static final String CACHE_DATA_IMEI = "/data/imei";
    /**SharedPreference里开服文本缓存的Key*/
    public static final String PREF_CACHE_KAIFU = "cache_kaifu";
    /**SharedPreference里礼包文本缓存的Key*/
    public static final String PREF_CACHE_LIBAO = "cache_libao";
    /**SharedPreference里活动文本缓存的Key*/
    public static final String PREF_CACHE_HUODONG = "cache_huodong";
    /**SharedPreference里IMEI文本缓存的Key*/
    public static final String PREF_CACHE_IMEI = "cache_imei";
	
    /**  
     * 保存开服缓存
     * @param SharedPreference
     * @param cacheValue
     */
    public static void saveKaifuCache(SharedPreferences SharedPreference, String cacheValue) {  
    	saveCache(SharedPreference, PREF_CACHE_KAIFU, cacheValue);
    }  
    
    /**  
     * 保存礼包缓存
     * @param SharedPreference
     * @param cacheValue
     */
    public static void saveLibaoCache(SharedPreferences SharedPreference, String cacheValue) {  
    	saveCache(SharedPreference, PREF_CACHE_LIBAO, cacheValue);
    }  
    
    /**  
     * 保存活动缓存
     * @param SharedPreference
     * @param cacheValue
     */
    public static void saveHuodongCache(SharedPreferences SharedPreference, String cacheValue) {  
    	saveCache(SharedPreference, PREF_CACHE_HUODONG, cacheValue);
    }  
    
    /**  
     * 按key保存文本缓存
     * @param SharedPreference
     * @param key
     * @param cacheValue
     */
    public static void saveCache(SharedPreferences SharedPreference, String key, String cacheValue) {  
    	// commit writes to disk before returning, and its success flag is not passed on to the
    	// caller.
    	SharedPreferences.Editor editor = SharedPreference.edit();  
        editor.putString(key, cacheValue).commit();  
    }  
    
    /**  
     * 获得开服缓存
     * @param SharedPreference
     */
    public static String getKaifuCache(SharedPreferences SharedPreference) {
    	return getCache(SharedPreference, PREF_CACHE_KAIFU);
    }  
    
    /**  
     * 获得礼包缓存
     * @param SharedPreference
     */
    public static String getLibaoCache(SharedPreferences SharedPreference) {
    	return getCache(SharedPreference, PREF_CACHE_LIBAO);
    }  
    
    /**  
     * 获得活动缓存
     * @param SharedPreference
     */
    public static String getHuodongCache(SharedPreferences SharedPreference) {
    	return getCache(SharedPreference, PREF_CACHE_HUODONG);
    }  
    
    /**  
     * 按key获得文本缓存，没有时返回空串
     * @param SharedPreference
     * @param key
     */
    public static String getCache(SharedPreferences SharedPreference, String key) {  
    	// An absent key yields the empty string rather than null, so callers can test the result
    	// with TextUtils.isEmpty.
    	return SharedPreference.getString(key, "");
    }
    
    /**
	 * 描述：判断SD卡是否挂载.
	 */
	public static boolean isSDCardMounted() {
		// Only MEDIA_MOUNTED counts; a card mounted read-only reports MEDIA_MOUNTED_READ_ONLY and
		// gives false, so no write is attempted there.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}
	
	private Context mContext;
	private String mIconPath;
	private String mImeiPath;
	private SharedPreferences mPreferences;
	
	public CacheDao(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// When storage is not mounted, all three paths stay null. saveImei then returns false
		// after the preference write, and getImei falls back to the empty string.
		if (isSDCardMounted()) {
			mIconPath = CACHE_FILE_PATH + context.getPackageName() + CACHE_ICON;
			String cacheDataPath = CACHE_FILE_PATH + context.getPackageName() + CACHE_DATA;
			// The IMEI file lives inside the data folder, so that folder must exist before
			// saveImei writes to it; the call two lines below creates it.
			mImeiPath = CACHE_FILE_PATH + context.getPackageName() + CACHE_DATA_IMEI;
			isExistCacheFile(mIconPath);
			isExistCacheFile(cacheDataPath);
		}
	}

	/**
	 * Writes the IMEI to preferences first, so that copy is kept even when the file step fails.
	 * Returns true only if the file was written too.
	 */
	public boolean saveImei(String imei){
		// 把IMEI缓存在SharedPreference里
		mPreferences.edit().putString(PREF_CACHE_IMEI, imei).commit();

		// 将IMEI序列化并缓存在文件里
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			// mImeiPath is null when the constructor found no mounted storage.
			if (TextUtils.isEmpty(mImeiPath)) {
				return false;
			}
			// FileOutputStream truncates any earlier IMEI file, so only the latest value is kept.
			fos = new FileOutputStream(mImeiPath);
			try {
				out = new ObjectOutputStream(fos);
				// writeUTF stores a two-byte length plus modified UTF-8 after the object-stream
				// header, which getImei reads back with readUTF.
				out.writeUTF(imei);
				out.flush();
				out.close();
			} finally {
				// The finally block closes the underlying stream even when writing throws. The
				// exception still reaches the catch blocks below and the method returns false.
				fos.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	

	/**
	 * Returns the preference copy when it is present, else the file copy, else the empty string. A
	 * read failure leaves the empty value taken from preferences.
	 */
	public String getImei() {
		// 先从SharedPreference里获取缓存
		String imei = mPreferences.getString(PREF_CACHE_IMEI, "");
		if (TextUtils.isEmpty(imei)) {
			FileInputStream fis = null;
			ObjectInputStream in = null;
			try {
				if (TextUtils.isEmpty(mImeiPath)) {
					return "";
				}
				File file = new File(mImeiPath);
				// A missing path, or a folder at that path, gives the empty string without opening
				// anything.
				if (!file.exists() || !file.isFile()) {
					return "";
				}
				fis = new FileInputStream(mImeiPath);
				try {
					in = new ObjectInputStream(fis);
					imei = in.readUTF();
					in.close();
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return imei;
	}
	
	/**
	 * 判断缓存目录是否存在,不存在建立
	 * @return
	 */
	private boolean isExistCacheFile(String path) {
		File file = new File(path);
        //判断文件是否存在
        if (!file.exists() || file.isFile()) {
            // mkdirs also creates any missing parent folders, such as the package folder under
            // android/data.
            file.mkdirs();
        }
		// Reports whether anything now exists at the path, folder or not; the callers in this
		// class ignore the result.
		return file.exists();
	}
	
	/**
	 * 创建或更新文件
	 * @param path
	 * @return
	 */
	private boolean createOrUpdateFile(String path){
		boolean result = false;
		File file = new File(path);
		//如果文件存在 删除原文件
		if(file.exists()){
			file.delete();
		}
		try {
			result = file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 获得缓存值
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public String getCache(String path) throws IOException{
		// Returns null when nothing, or a folder, is at the path, whereas the preference getCache
		// returns the empty string. Read errors are thrown to the caller.
		String result = null;
		FileInputStream fis = null;
		ObjectInputStream in = null;
		File file = new File(path);
		if(file.exists() && !file.isDirectory()){
			fis = new FileInputStream(path);
			try {
				in = new ObjectInputStream(fis);
				result = in.readUTF();
				in.close();
			} finally {
				fis.close();
			}
		}
		return result;
	}
 
	/**
	 * 把数据保存到指定路径的文件
	 * @param path
	 * @param value
	 * @return
	 * @throws IOException
	 */
	public boolean saveCache(String path, String value) throws IOException{
		// Gives false without writing when storage is not mounted; any I/O failure is thrown
		// rather than returned as false.
		boolean result = false;
		if(isSDCardMounted()){
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
			// The old file is deleted and recreated. The parent folder must already exist,
			// otherwise createNewFile throws IOException.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeUTF(value);
				os.flush();
				os.close();
			} finally {
				fos.close();
			}
			result = true;
		}
		return result;
	}
	
	public boolean saveIsFirst(boolean flag){
		return true;
	}
	public boolean isFirst(){
		return true;
	}
	public String getCookieFromCache() {
		return null;
	}
	public boolean saveCookieCache(String cookieStr) {
		return true;
	}
	
	/**
	 * 清除缓存
	 * @param context
	 */
	public void clear(Context context) {
		// Builds the paths from the passed context, not the constructor's. The IMEI file sits
		// under the data folder and is removed too, while its preference copy remains, so getImei
		// still returns it.
		if (isSDCardMounted()) {
			String cachePath = getDataPath(context);
			String imagePath = getIconPath(context);
			
			deleteFolder(cachePath);
			deleteFolder(imagePath);

			// Recreating both folders right away means later writes into them do not fail for lack
			// of a parent folder.
			isExistCacheFile(cachePath);
			isExistCacheFile(imagePath);
		}
	}
	
	public static final String getDataPath(Context context) {
		return CACHE_FILE_PATH + context.getPackageName() + CACHE_DATA;
	}
	
	public static final String getIconPath(Context context) {
		return CACHE_FILE_PATH + context.getPackageName() + CACHE_ICON;
	}
	
	/**
	 * 描述：删除文件.
	 */
	public boolean deleteFile(String sPath) {
		// Gives false for a folder or a missing path, which is why deleteFolder checks the type
		// before choosing this method or deleteDirectory.
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除   
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}
	
	/**
	 * 描述：删除文件夹（包括文件夹下所有文件）.
	 */
	public boolean deleteFolder(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		//判断目录或文件是否存在   
		if (!file.exists()) {
			return flag;
		} else {
			//判断是否为文件   
			if (file.isFile()) {
				// 为文件时调用删除文件方法 
				return deleteFile(sPath);
			} else {
				// 为目录时调用删除目录方法 
				return deleteDirectory(sPath);
			}
		}
	}
	
	/**
	 * 描述：删除目录（文件夹）以及目录下的文件.
	 */
	public boolean deleteDirectory(String sPath) {
		//如果sPath不以文件分隔符结尾，自动添加文件分隔符   
		if (!sPath.endsWith(File.separator)) {
			// The trailing separator only normalises the string; File treats both forms as the
			// same path.
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		//如果dir对应的文件不存在，或者不是一个目录，则退出   
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		//删除文件夹下的所有文件(包括子目录)   
		File[] files = dirFile.listFiles();
		// Deletion is depth first: every child file and subfolder must go before the folder
		// itself, since File.delete fails on a non-empty directory.
		for (int i = 0; i < files.length; i++) {
			//删除子文件   
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				// The first failed child stops the loop, leaving the remaining entries and the
				// folder in place, and the method returns false.
				if (!flag)
					break;
			} //删除子目录   
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		//删除当前目录   
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
	
}
