/*
 * File operations driven by JSON parameters: open with an external viewer, read as text, delete,
 * write text, copy, and copy out of the packaged assets. Every path is first resolved with
 * ResourceManager.getResourcePathFromInstallRoot. The work is done by the uitl FileUtil, named in
 * full because the imported FileUtil is the nativeAbility one, used only for the MIME type. Each
 * method returns a ResultUtil success or failure result as a string. readFile and copyFile fall
 * back to the assets when the local file is missing.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.FileUtil;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.io.IOException;

public class EmpFileBridge extends BaseBridge {

    public EmpFileBridge(BaseActivity context) {
        super(context);
    }

    public String openFile(JSONObject params) {
        String path = JsonUtil.getJsonString(params, "filePath");
        path = ResourceManager.getResourcePathFromInstallRoot(path);
        Log.d("file", "打开文件 路径：" + path);
        File file = new File(path);
        String resultStr;
        // A missing file gives a failure result, and no intent is started.
        if (!file.exists()) {
            Log.e("file", "文件不存在！");
            resultStr = ResultUtil.getFailureResult("文件不存在").toString();
        } else {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                String type = FileUtil.getMIMEType(file);
                // The MIME type derived from the file lets the system pick a viewer for that kind
                // of file.
                intent.setDataAndType(Uri.fromFile(file), type);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("file", "打开文件出错...");
                return ResultUtil.getFailureResult("打开文件出错").toString();
            }
            // Success only means that startActivity returned without throwing.
            resultStr = ResultUtil.getSuccessResult().toString();
        }
        return resultStr;
    }

    public String readFile(JSONObject params) {
        String resourceURL = JsonUtil.getJsonString(params, "filePath");
        String path = ResourceManager
                .getResourcePathFromInstallRoot(resourceURL);
        // When nothing exists at the installed path, the asset form of the path from
        // ResourceManager.convertToAssetPath is read instead.
        if (!new File(path).exists()) {
            path = ResourceManager.convertToAssetPath(path);
        }
        Log.d("file", "读取文件 路径：" + path);
        byte[] bytes = com.peldelia.emp.client.uitl.FileUtil.read(path);
        String result = "读取文件出错，文件不存在！";
        if (bytes != null) {
            // Bytes are decoded with the platform default charset; the preset message is used only
            // when read returns null.
            result = new String(bytes);
        } else {
            return ResultUtil.getFailureResult(result).toString();
        }
        return ResultUtil.getSuccessResult(result).toString();
    }

    public String deleteFile(JSONObject params) {
        String path = JsonUtil.getJsonString(params, "filePath");
        path = ResourceManager.getResourcePathFromInstallRoot(path);
        String resultStr;
        // Existence is checked first, so a missing file reports not found rather than reaching
        // deleteFile.
        if (!com.peldelia.emp.client.uitl.FileUtil.isExist(path)) {
            Log.e("file", "文件不存在!");
            resultStr = ResultUtil.getFailureResult("文件不存在").toString();
        } else {
            Log.d("file", "删除文件 路径：" + path);
            try {
                com.peldelia.emp.client.uitl.FileUtil.deleteFile(path);
            } catch (IOException e) {
                Log.e("file", "文件删除失败");
                e.printStackTrace();
                return ResultUtil.getFailureResult("文件删除失败").toString();
            }
            Log.d("file", "删除文件成功!");
            resultStr = ResultUtil.getSuccessResult().toString();
        }
        return resultStr;
    }

    public String writeFile(JSONObject params) {
        String filePath = JsonUtil.getJsonString(params, "filePath");
        String content = JsonUtil.getJsonString(params, "content");
        filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
        String temp = filePath.substring(0, filePath.lastIndexOf("/"));
        com.peldelia.emp.client.uitl.FileUtil.creatDir(temp);
        Log.d("file", "写入文件路径：" + filePath + ",写入文件内容：" + content);
        // Content is encoded with the platform default charset; the boolean returned by write
        // alone decides success or failure.
        boolean result = com.peldelia.emp.client.uitl.FileUtil.write(filePath, content.getBytes());
        String resultStr;
        if (result) {
            Log.d("file", "写入文件成功!");
            resultStr = ResultUtil.getSuccessResult().toString();
        } else {
            Log.e("file", "写入文件失败");
            resultStr = ResultUtil.getFailureResult("写入文件失败").toString();
        }
        return resultStr;
    }

    public String copyFile(JSONObject params) {
        String srcFile = JsonUtil.getJsonString(params, "srcFile");
        String destFile = JsonUtil.getJsonString(params, "destFile");
        srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
        destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);
        String resultStr;
        // A missing local source is copied from the assets instead, and that branch returns
        // success directly; only the local copy has a failure path.
        if (!com.peldelia.emp.client.uitl.FileUtil.isExist(srcFile)) {
            Log.e("file", "源文件不存在：" + srcFile);
            // 本地不存在时从assets中复制
            com.peldelia.emp.client.uitl.FileUtil.copyFileFromAssets(
                    ResourceManager.convertToAssetPath(srcFile).replace("assets://", ""),
                    destFile);
            resultStr = ResultUtil.getSuccessResult().toString();
        } else {
            Log.d("file", "源文件：" + srcFile + ",目标文件:" + destFile);
            try {
                com.peldelia.emp.client.uitl.FileUtil.copyFile(srcFile, destFile);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("file", "文件copy失败!");
                return ResultUtil.getFailureResult("文件copy失败!").toString();
            }
            Log.d("file", "文件copy成功!");
            resultStr = ResultUtil.getSuccessResult().toString();
        }
        return resultStr;
    }

    public String copyFileFromAssets(JSONObject params) {
        String srcFile = JsonUtil.getJsonString(params, "srcFile");
        String destFile = JsonUtil.getJsonString(params, "destFile");
        srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
        // The source is always taken from the assets: it is resolved under the install root, then
        // converted to its asset form, as in copyFile's fallback.
        srcFile = ResourceManager.convertToAssetPath(srcFile);
        destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);
        Log.d("srcFile", srcFile);
        Log.d("destFile", destFile);
        srcFile = srcFile.replace("assets://", "");
        Log.d("srcFile", srcFile);
        com.peldelia.emp.client.uitl.FileUtil.copyFileFromAssets(srcFile, destFile);
        // Returns success without any check.
        return ResultUtil.getSuccessResult().toString();
    }
}
