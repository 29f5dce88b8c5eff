package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能: Assets获取工具类 <br>
 *
 */
public class Assets {
    // url头
    static final String PRE_URL = "file:///android_asset/";

    /**
        * 功能: 读取文件流（assets）. <br>
        * @param ctx
        * @param fileName
        * @return
        */
    public static InputStream getFileStream(Context ctx, String fileName) {
        // Returns null after logging when the asset cannot be opened; on success the caller owns
        // the stream and must close it.
        InputStream is = null;
        AssetManager assetManager = ctx.getAssets();
        try {
            is = assetManager.open(fileName);
        } catch (Exception e) {
            Log4j.debug(e.toString());
        }
        return is;
    }

    /**
        * 功能: 读取文件内容. <br>
        * @param ctx
        * @param fileName
        * @return
        */
    public static String readAssetFile(Context ctx, String fileName) {
        // Stays "" when opening or reading fails, so an empty result does not tell a missing asset
        // from an empty one.
        String content = "";
        try {
            AssetManager assetManager = ctx.getAssets();
            InputStream is = assetManager.open(fileName);
            try {
                content = Stream.inputStream2String(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            Log4j.debug(e.toString());
        }
        return content;
    }

    /**
     * 功能: 获取文件URL. <br>
     * @param filePath
     * @return
     */
    public static String getUrl(String filePath) {
        return PRE_URL + filePath;
    }
    
    /**
     * 功能: 复制assets下相关资源文件到appliction工作目录. <br>
     * @param context 
     * @param assetsDir 被复制的assets资源 例如：（www）
     * @param dataDir 复制到覆盖目录 如：(应用数据目录/www)
     * @throws IOException
     */
    public static void assetsToDataSpace(Context context, String assetsDir, String dataDir)  throws IOException 
    {     
        String[] files = context.getAssets().list(assetsDir); 
        // A path whose listing is empty is treated as a single file and copied in 1024-byte
        // chunks, overwriting any file already at dataDir.
        if (files.length <= 0)                    //assets对象中没有文件生成文件返回
        {  
            InputStream is = context.getAssets().open(assetsDir);
            FileOutputStream fos = new FileOutputStream(new File(dataDir));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            is.close();
            fos.close();
            return ;
        }         
        // Otherwise the path is a directory: the target directory is created and each child is
        // copied recursively, so "www" holding "index.html" ends up as dataDir/index.html.
        File file = new File(dataDir); 
        file.mkdirs(); 
        for (String string : files)  { 
            String asstmp = assetsDir + File.separator + string; 
            String datatmp = dataDir + File.separator + string;  
            assetsToDataSpace(context, asstmp, datatmp);
        }         
    }
}
