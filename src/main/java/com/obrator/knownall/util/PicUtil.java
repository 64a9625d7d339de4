/*
 * Loads, saves and downloads Bitmaps for the app's icon cache on external storage. Cached icons
 * live in the folder from CacheDao.getIconPath. getFileNameByUrl maps a remote URL to a path
 * there, and readTempIconFile decodes a cached file or falls back to a default drawable. Saving
 * needs mounted storage and a name containing .jpg, and replaces any existing file. Decoding uses
 * a reduced-colour config to save memory.
 */
package com.obrator.knownall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片操作工具类
 *
 */
public class PicUtil {

    /**Log标签*/
    public static final String TAG = "PicUtil";
	/**临时图片的名称*/
    public static final String TEMP_AVATAR = "temp_avatar.jpg";
    /**图片后缀*/
	public static final String POSTFIX = ".jpg";

	/**
	 * 缩放图片避免内存溢出 
	 * @param filePath 
	 * @return bitmap
	 */
	public static Bitmap fitSizeImg(String filePath) {
		Bitmap bitmap = null;
		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
		// RGB_565 takes two bytes per pixel instead of four and drops alpha; the image is still
		// decoded at full size, since no sample size is set.
		factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// A 16 KB scratch buffer for the decoder to work in.
		factoryOptions.inTempStorage = new byte[16 * 1024];

		// Purgeable lets the system free pixel memory and decode again when needed;
		// input-shareable lets it keep a reference to the input for that.
		factoryOptions.inPurgeable = true;
		factoryOptions.inInputShareable = true;

		try {
			FileInputStream in = new FileInputStream(filePath);
			// The result is null if the file cannot be opened or its data cannot be decoded.
			bitmap = BitmapFactory.decodeStream(in, null, factoryOptions);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**  
     * 判断是否有本地缓存图片  
     *
     * @param imageURL 图片URL地址  
     * @return 返回是否存在  
     */  
    public static boolean isLocalPicExit(String imageURL) {
    	boolean result = false;
        if (!TextUtils.isEmpty(imageURL)) {
        	// The argument is checked as a local file path, not fetched as a URL.
        	File file=new File(imageURL);
        	if(file.exists() && file.isFile()){
        		result = true;
        	}
        }
        return result;
    }
    
	/**  
     * 得到本地图像  
     *
     * @param imageURL 图片URL地址  
     * @return 返回Bitmap图像对象  
     */  
    public static Bitmap readTempIconFile(Context mContext, String imageURL, Drawable defaultIconDrawale) {
        //默认本地图标图片
        Bitmap bitmap = ((BitmapDrawable)defaultIconDrawale).getBitmap();
        //如果SD卡挂载，读取缓存图片
        if(CacheDao.isSDCardMounted()){
        	// imageURL is appended to the icon folder, so it must be a name relative to that
        	// folder, not a full path. The default drawable must be a BitmapDrawable, or the cast
        	// above throws.
        	String iconCachePath = CacheDao.getIconPath(mContext) + imageURL;
        	Bitmap cacheIcon = fitSizeImg(iconCachePath);
            // A failed decode keeps the default bitmap.
            if (cacheIcon != null) {
                bitmap = cacheIcon;
            }
        }
        return bitmap;
    }

    /**  
     * 保存本地图像
     *
     * @param imageURL 图片URL地址  
     * @param bitmap Bitmap图像对象
     */  
    public static void saveMyBitmap(String imageURL, Bitmap bitmap) {
        //图片不为空，SD卡挂载，路径为jpg
        if (bitmap != null && CacheDao.isSDCardMounted() && imageURL.contains(POSTFIX)) {
            // .jpg only has to appear somewhere in the path. The file is written as JPEG at
            // quality 100, and any IOException is printed and not reported to the caller.
            File f = new File(imageURL);
            //文件存在删除
            if (f.exists()) {
                f.delete();
            }
            try {
            	//创建文件
                f.createNewFile();
                //文件写入流
                FileOutputStream out = new FileOutputStream(f);
                //写入图片
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                //刷新缓冲
                out.flush();
                //关闭流
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**  
     * 保存本地图像文件
     *
     * @param dirURL 目录地址
     * @param fileURL 文件名
     * @param bitmap Bitmap图像对象
     * @return 返回布尔值 true 保存成功 false 保存失败
     */  
    public static boolean saveMyBitmap(String dirURL, String fileURL, Bitmap bitmap) {
    	boolean result = false;
        //图片不为空，SD卡挂载
        if (CacheDao.isSDCardMounted() && bitmap != null) {
        	// dirURL and fileURL are joined as they are, so dirURL must end with a separator.
        	StringBuilder imageURL = new StringBuilder(dirURL);
        	if(fileURL.contains(POSTFIX)){
        		imageURL.append(fileURL);
        		File dir = new File(dirURL);
            	//创建游戏icon父目录
            	if(!dir.exists()){
            		dir.mkdirs();
            	}
                File f = new File(imageURL.toString());
                //文件存在删除
                if (f.exists()) {
                    f.delete();
                }
                try {
                	//创建文件
                    f.createNewFile();
                    //文件写入流
                    FileOutputStream out = new FileOutputStream(f);
                    //写入图片
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    //刷新缓冲
                    out.flush();
                    //关闭流
                    out.close();
                    // Reached only after the data is written as PNG, which ignores the quality
                    // value. A name without .jpg, unmounted storage or a null bitmap leaves the
                    // result false.
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
        	}
        }
        return result;
    }

    /**
     * 根据String类型的URL获取网络图片
     * @param imageURL
     * @return
     */
	public static Bitmap getBitMapForStringURL(String imageURL) {
		Bitmap bitmap = null;
		try {
			//打开URL并设置请求信息
			URL url = new URL(imageURL);
			// openConnection for an http or https URL returns an HttpURLConnection; any other
			// scheme makes this cast throw.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			//得到网络图片流
			InputStream is = conn.getInputStream();
			//将输入流转化为Bitmap
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			//URL有语法错误
			e.printStackTrace();
		} catch (IOException e) {
			//读取失败
			e.printStackTrace();
		}
		// Null comes back for a malformed URL, a failed read, or data BitmapFactory cannot decode.
		// An HTTP error status makes getInputStream throw IOException, which also yields null.
		return bitmap;
	}

	/**
	 * 描述：将输入流写入本地文件.
	 */
	private static void writeLocalJPEGFile(String dirURL, InputStream is, String fileURL) {
		if(CacheDao.isSDCardMounted()){
		    	StringBuilder imageURL = new StringBuilder(dirURL);
		    	if(fileURL.contains(POSTFIX)){
		    		imageURL.append(fileURL);
		    		File dir = new File(dirURL);
		        	//创建游戏icon父目录
		        	if(!dir.exists()){
		        		dir.mkdirs();
		        	}
		            File f = new File(imageURL.toString());
		            //文件存在删除
		            if (f.exists()) {
		                f.delete();
		            }
		            try {
		            	//创建文件
		                f.createNewFile();
		                //文件写入流
		                FileOutputStream out = new FileOutputStream(f);
		                byte[] buffer = new byte[1024];
		                while (true) {
		                	//将文件逐段读入缓冲区
		                	int len = is.read(buffer);
		                	//当前为文件结尾
		                	if (len == -1) {
		                		//刷新缓冲
		                		out.flush();
		                		//关闭写入流
		                		out.close();
		                		//关闭读取流
		                		is.close();
		                		break;
		                	}
		                	out.write(buffer, 0, len);
		                }
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
	        	}
		}
    }

	/**
	 * 根据URL得到图标缓存文件路径（如地址为http://host.example/a/name，返回图标缓存目录下的name）
	 * @param url
	 * @return
	 */
	public static String getFileNameByUrl(Context mContext, String url) {
		String cachePath = CacheDao.getIconPath(mContext);
		// With no slash, index is 0 and the whole string is appended; a URL ending in a slash
		// appends nothing, so the icon folder itself is returned.
		int index = url.lastIndexOf("/") + 1;
		int length = url.length();
		cachePath += url.substring(index, length);
		return cachePath;
	}
}
