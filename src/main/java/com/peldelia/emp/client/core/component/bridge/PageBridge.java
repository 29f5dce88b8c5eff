/*
 * Bridge methods that take JSON strings from the page script and pass page requests to the hosting
 * activity. createPage parses the string and hands the resulting object to the activity's
 * createPageOnStart. goTo reads the navigation fields from its string and maps the url to a local
 * resource path.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

/**
 * 页面显示控制
 */
public class PageBridge extends BaseBridge {
	
	public PageBridge(BaseActivity context){
		super(context);
	}

	// param格式
//	{"pageType":"native",
//	 "url":"assets://app/guide/view/guide.view",
//	 "params":{
//		   "rc":"ajasjdhkj"
//		   }
//	 }
	public void createPage(String jsonstr) {
		// The two DebugLog timestamps bracket the parse step, so the debug log shows how long the
		// string-to-object conversion took.
		DebugLog.timestamp("start excute java code");
		Log4j.debug("下传的字符串："+jsonstr);
		JSONObject json = JSONObject
				.parseObject(jsonstr);
		
		DebugLog.timestamp("end jsonstr to obj code");
		// A malformed string fails in parseObject before this try block, so only a JSONException
		// raised while the activity builds the page is wrapped in the unchecked exception below.
		try {
			context.createPageOnStart(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}

	/**
	 * 解析页面跳转参数
	 * 
	 * @param jsonstr
	 *            <br> 　url 跳转路径：　url 参数：　animation 参数：　<code>
                        {
                           url："",
                           params："",
                           isDistroySelf：false,
                           animation ：1
                        }
                   </code>
	 */
	public void goTo(String jsonstr) {
		JSONObject json = JSONObject.parseObject(jsonstr);
		String jsUrl = json.getString("url");
		String params = json.getString("params");
		JsonUtil.getBoolean(json, "isDistroySelf");
		String animation = JsonUtil.getString(json, "animation");
		// The script url is mapped to a resource path, and that path is then given to
		// convertHtmlFileName.
		String path = ResourceManager.getResourcePathFromSrc(jsUrl);
		ResourceManager.convertHtmlFileName(path);
		if(Tools.isStrEmpty(params))
		{
		}
		if(Tools.isStrEmpty(animation)){
		}
	}
	
}
