/*
 * Answers read-only queries about installed app configurations and local paths. getAllApps
 * converts each AppConfig from ConfigManager with JsonUtil.toJSON into one JSON array; the other
 * methods wrap the download directory constant, or a path that ResourceManager resolves from the
 * JSON key path, in a success result.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileSetings;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;

public class GlobalDataBridge extends BaseBridge {

    public GlobalDataBridge(BaseActivity context) {
        super(context);
    }

    public String getAllApps() {
        HashMap<String, AppConfig> list = ConfigManager.getAppConfigs();
        // Iterates the map's keys, so the array follows HashMap order, not insertion or name
        // order.
        Iterator<String> it = list.keySet().iterator();
        JSONArray array = new JSONArray();
        while (it.hasNext()) {
            AppConfig app = list.get(it.next());
            JSONObject obj = JsonUtil.toJSON(app);
            array.add(obj);
            JsonUtil.toJSON(app);
        }
        // Returned bare, without the ResultUtil wrapper the other methods use.
        return array.toString();
    }

    public String getDownLoadDir() {
        return ResultUtil.getSuccessResult(DownFileSetings.DONW_FILE_DIR)
                .toString();
    }

    public String getUserDownFilePath(JSONObject json) {
        String resourceUrl = json.getString("path");
        return ResultUtil.getSuccessResult(
                ResourceManager.getResourcePathFromInstallRoot(resourceUrl))
                .toString();
    }

    /**
     * Uses ResourceManager.getResourcePathFormRes, a separate mapping from the install-root
     * resolution in getUserDownFilePath.
     */
    public String getResourcePathFormRes(JSONObject json) {
        String url = json.getString("path");
        return ResultUtil
                .getSuccessResult(ResourceManager.getResourcePathFormRes(url))
                .toString();
    }
}
