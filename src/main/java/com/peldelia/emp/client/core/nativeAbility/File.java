/*
 * Static file operations for script callers. Each method except getSDRoot resolves the filename
 * parameter against the install root through ResourceManager, applies one java.io.File call to the
 * resolved path, and returns ResultUtil's success result as a string. Boolean and numeric answers
 * are turned into strings by concatenation, so isFolder yields "true" or "false". No method
 * returns a failure result: errors either propagate as exceptions or are absorbed.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.DateUtil;

import java.io.IOException;
import java.util.Date;

public class File {

    /**
     * 返回路径的上级目录路径
     * 
     * @param param
     *            参数, filename 为路径
     * @return 返回路径的上级目录路径
     */
    public static String getParent(JSONObject param) {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        // getParent returns null for a path with no parent component, and that null is handed to
        // getSuccessResult as is.
        String parent = new java.io.File(filename).getParent();
        return ResultUtil.getSuccessResult(parent).toString();
    }

  
    /**
     * 判断路径是否是文件夹
     * 
     * 
     * <p>
     * 如果文件是文件夹，返回true，否则返回false
     * 
     * @param param
     *            参数, filename 为路径
     * @return 如果文件是文件夹，返回true，否则返回false
     */
    public static String isFolder(JSONObject param) {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        String resutl = new java.io.File(filename).isDirectory() + "";
        
        return ResultUtil.getSuccessResult(resutl).toString();
    }

  
    // 判断文件是否存在，本地不存在时再查找assets
    public static String exists(JSONObject param) {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        String result = new java.io.File(filename).exists() + "";
        if(!"true".equals(result)){
            String path1 = ResourceManager.convertToAssetPath(filename);
            try {
                AppManager.getApp().getAssets().open(path1.replace("assets://", ""));
                result = "true";
            } catch (IOException e) {
                e.printStackTrace();
                result = "false";
            }
        }
       
        return ResultUtil.getSuccessResult(result).toString();
    }
    
    /**
     * 获取文件大小
     * @param param
     *            参数, filename 为路径
     * @return 文件大小
     */
    public static String length(JSONObject param){
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        // length() gives 0 for a missing file, so a result of 0 does not show that the file
        // exists.
        String resutl = new java.io.File(filename).length() + "";
        return ResultUtil.getSuccessResult(resutl).toString();
    }

    /**
     * 删除文件
     * 
     * @param param
     *            参数, filename 为文件路径
     * @return 成功结果
     */
    public static String deleteFile(JSONObject param) {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        // The boolean from delete() is not passed on; the plain success result is returned either
        // way.
        new java.io.File(filename).delete();
        return ResultUtil.getSuccessResult().toString();
    }

   
   
    
    // 创建目录
    public static String mkdir(JSONObject param) {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        // mkdir creates only the last level and needs its parent to exist; mkdirs, below, creates
        // every missing level.
        new java.io.File(filename).mkdir();
        return ResultUtil.getSuccessResult().toString();
    }

    /**
     * 创建级联目录
     * @param param
     *            参数, filename 为路径
     * @return 成功结果
     */
    public static String mkdirs(JSONObject param) {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        new java.io.File(filename).mkdirs();
        return ResultUtil.getSuccessResult().toString();
    }

    // 创建文件，并先创建其上级目录
    public static String createFile(JSONObject param){
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        try {
            // The parent is everything before the last '/', so "a/b/c.txt" gives "a/b". A path
            // with no '/' makes substring throw, and an IOException from createNewFile is rethrown
            // unchecked.
            String temp = filename.substring(0, filename.lastIndexOf("/"));
            new java.io.File(temp).mkdirs();
            new java.io.File(filename).createNewFile();
            
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return ResultUtil.getSuccessResult().toString();
    }
    
    
    /**
     * 获取目录下文件名集合
     * <p>
     * 返回目录下文件路径集合,字符串数组
     * 
     * @param param
     *            参数, filename 为路径
     * @return 返回目录下文件路径集合
     */
    public static String list(JSONObject param) {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        String[] list = new java.io.File(filename).list();
     
        JSONArray r = JSONArray.parseArray("[]");
        // 集合拼接
        String temp = param.getString("filename");
        if (!temp.endsWith(java.io.File.separator)) {
            temp += java.io.File.separator;
        }
        // list() returns null when the path is not a readable directory, and this loop then throws
        // a NullPointerException.
        for (String f : list) {
            r.add(temp + f);
        }

        return ResultUtil.getSuccessResult(r).toString();
    }

    /**
     * 获取路径下文件集合
     * <p>
     * 返回目录下文件绝对路径集合,字符串数组
     * 
     * @param param
     *            参数, filename 为路径
     * @return 返回目录下文件绝对路径集合
     */
    public static String listFiles(JSONObject param) {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
       
        java.io.File[] list = new java.io.File(filename).listFiles();
        
        JSONArray r = JSONArray.parseArray("[]");
        
        for (java.io.File f : list) {
            // Unlike list, this returns the absolute paths of the resolved files.
            r.add(f.getAbsolutePath());
        }
        
        return ResultUtil.getSuccessResult(r).toString();
    }

    /**
     * 获取文件的规范路径
     * 
     * @param param
     *            参数, filename 为路径
     * @return 文件路径
     */
    public static String getFilePath(JSONObject param) throws Throwable {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        // getCanonicalPath removes . and .. segments and can throw IOException, which the throws
        // clause lets through.
        String result = new java.io.File(filename).getCanonicalPath();
        return ResultUtil.getSuccessResult(result).toString();
    }

    /**
     * 获取文件名
     * 
     * @param param
     *            参数, filename 为路径
     * @return 文件名
     */
    public static String getFileName(JSONObject param) {
        
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
  
        String result = new java.io.File(filename).getName();
        return ResultUtil.getSuccessResult(result).toString();
    }

    /**
     * 获取文件修改时间
     * 
     * @param param
     *            参数, filename 为路径
     * @return 日期与时间, 以空格分隔
     */
    public static String getModifiedDate(JSONObject param) {
        String filename = ResourceManager
                .getResourcePathFromInstallRoot(param.getString("filename"));
        
        // lastModified() is 0 for a missing file, which yields the epoch as the date.
        Date fileLastModifiedDate = new Date(new java.io.File(filename)
                .lastModified());

        String result = DateUtil.getDate(fileLastModifiedDate) + " "
                + DateUtil.getTime(fileLastModifiedDate);
        return ResultUtil.getSuccessResult(result).toString();
    }

    // 获取SD卡根目录
    public static String getSDRoot(JSONObject param) {
        // param is not read; the value is the static SDCardRoot field of FileUtil.
        return ResultUtil.getSuccessResult(com.peldelia.emp.client.uitl.FileUtil.SDCardRoot).toString();
    }

}
