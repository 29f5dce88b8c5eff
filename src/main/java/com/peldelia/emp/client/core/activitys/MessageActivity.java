/*
 * Handles a tap on a push message: resets the unread count, looks up the stored config for the
 * message type and opens the page it names. The url extra holds one or more pages separated by
 * '|', and each is mapped to an installed path under the config's app id. When the app is running
 * and shows a page matching one of those urls, it goes back to that page with the message data;
 * otherwise it opens the first url. When the app is not initialised, it loads config and restarts
 * through StartUpActivity. The activity finishes itself in every branch.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opening any message clears the shared static unread counter.
        PushService.UNREAD_MSG_NUMBER = 0;

        String msgType = getIntent().getStringExtra("msgType");
        Log.d("pushservice_msginfo", "处理的消息类型为:" + msgType);
        App app = (App) getApplication();
        // The database is opened only for this one read and closed right after; config feeds every
        // later branch that navigates.
        DBAdapter db = new DBAdapter(this);
        db.open();
        MsgConfig config = db.getOneConfig(msgType);
        db.close();
        String url = getIntent().getStringExtra("url");
        Log.d("pushservice_msginfo", "要跳转的url列表为:" + url);
        String[] urls = null;
        if (!Tools.isStrEmpty(url)) {
            // The separator is escaped because split takes a regular expression; "a.html|b.html"
            // gives ["a.html", "b.html"], and a leading '|' gives an empty first element.
            urls = url.split("\\|");
        }
        if (app.isInit()) {
            if (urls == null) {
                // No page to open: the app stays on the page it shows.
                finish();
                return;
            }
            AppManager.setCurrentAppId(config.getAppId());
            if (app.getTop() != null) {
                if (Tools.isStrEmpty(AppManager.getCurrentAppId())) {
                    Log.d("pushservice_msginfo", "设置当前appId为:" + config.getAppId());
                    AppManager.setCurrentAppId(config.getAppId());
                    AppManager.adapte(config.getAppId());
                }
                // The top page's url is an installed path, so each candidate is converted the same
                // way before comparison.
                String currentUrl = app.getTop().getPageUrl();
                Log.d("msginfo", "栈顶url:" + currentUrl);
                String goUrl = "";
                String backUrl = "";
                // Stops at the first candidate whose installed path equals the top page; backUrl
                // keeps the raw form because goBack resolves it itself.
                for (int i = 0; i < urls.length; i++) {
                    String newUrl = ResourceManager.getInstAppDir()
                            + config.getAppId() + File.separator + "src"
                            + ResourceManager.convertHtmlFileName(urls[i]);
                    if (newUrl.equals(currentUrl)) {
                        Log.d("msginfo", "相同url");
                        goUrl = newUrl;
                        backUrl = urls[i];
                        break;
                    }
                }
                JSONObject json = new JSONObject();
                // No candidate is on screen, so a new page opens at the first url instead of going
                // back.
                if (Tools.isStrEmpty(goUrl)) {
                    goUrl = ResourceManager.getInstAppDir() + config.getAppId()
                            + File.separator + "src"
                            + ResourceManager.convertHtmlFileName(urls[0]);
                    Log.d("pushservice_msginfo", "跳到:" + goUrl);
                    json.put("appId", config.getAppId());
                    json.put("msgType", config.getMsgType());
                    json.put("url", config.getUrl());
                    gotoPage(goUrl, json.toString());
                    finish();
                    return;
                }

                // For example, url "|list.html" splits into ["", "list.html"]; if "list.html"
                // matched, urls[0] is empty and the whole unsplit string is used for both goUrl
                // and backUrl.
                if(Tools.isStrEmpty(urls[0])){
                    Log.d("pushservice_msginfo", "url:"+url);
                    goUrl = ResourceManager.getInstAppDir()
                            + config.getAppId() + File.separator + "src"
                            + ResourceManager.convertHtmlFileName(url);
                    backUrl = url;
                }

                Log.d("pushservice_msginfo", "回跳到:" + goUrl);
                json.put("appId", config.getAppId());
                json.put("msgType", config.getMsgType());
                json.put("url", config.getUrl());
                // Returns to the matched page with the message data as an object parameter;
                // goBack resolves the page's own url to its installed path itself.
                goBack(backUrl, json.toString(), "", true);
                finish();
                return;
            } else {
                // With the app running but no top page, the app id is set and adapted before
                // opening the first url.
                String goUrl = ResourceManager.getInstAppDir()
                        + config.getAppId() + File.separator + "src"
                        + ResourceManager.convertHtmlFileName(urls[0]);
                JSONObject json = new JSONObject();
                Log.d("pushservice_msginfo", "跳到:" + goUrl);
                json.put("appId", config.getAppId());
                json.put("msgType", config.getMsgType());
                json.put("url", config.getUrl());
                AppManager.setCurrentAppId(config.getAppId());
                AppManager.adapte(config.getAppId());
                gotoPage(goUrl, json.toString());
                finish();
            }
        } else {
            // The app is not initialised, so config must be loaded before the client config can
            // supply the entry app.
            Log.d("pushservice_msginfo", "客户端未启动，先初始化配置信息");
            ConfigManager.init();
            Log.d("pushservice_msginfo", "初始化完成");
            ClientConfig clientConfig = ConfigManager.getClientConfig();
            String homeUrl = clientConfig.getEntryPage();
            Log.d("pushservice_msginfo", "将要跳转到的应用首页：" + homeUrl);
            String goUrl = ResourceManager.getInstAppDir() + clientConfig.getEntryAppId() + "/src" + ResourceManager.convertHtmlFileName(homeUrl);
            // The entry app becomes the current app before startup runs.
            AppManager.setCurrentAppId(clientConfig.getEntryAppId());
            AppManager.adapte(clientConfig.getEntryAppId());
            Log.d("pushservice_msginfo", "转换成js页面：" + goUrl);
            JSONObject json = new JSONObject();

            json.put("appId", config.getAppId());
            json.put("msgType", config.getMsgType());
            json.put("url", config.getUrl());

            // StartUpActivity receives the message data flagged with paramIsObject true, the same
            // object form goBack uses above.
            Intent intent = new Intent();
            intent.putExtra("jsonData", json.toJSONString());
            intent.putExtra("paramIsObject", true);
            intent.setClass(this, StartUpActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
