/*
 * Runs on its own thread to ask the app server for the HTML address of a document, identified by
 * fileId. It posts a one-line JSON package as the form field data to the docHtml path of the
 * configured app URL. Progress and failures are reported to the ProgressListener, which must be
 * set before start. On success, the returned url is handed to the listener's Android handler as a
 * GET_DOC_HTML_URL_OK message, so the thread that owns that handler acts on it, not this one.
 */
package com.peldelia.emp.client.core.component.office;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.UnsupportedEncodingException;
import org.apache.http.HttpStatus;

public class Converter extends Thread{
	private String fileId;
	private ProgressListener listener;

	/**
	 * Returns this thread as a Runnable so the call can be chained.
	 */
	public Runnable setFileId(String fileId) {
		this.fileId = fileId;
		return this;
	}
	@Override
	public void run() {
		try {
			JSONObject pkg = new JSONObject();
			pkg.put("funcId", "getDocUrl");
			pkg.put("fileId", fileId);
			listener.pushProcess(0, "正在发送请求获取文档地址", null);
			HttpClient httpClient = new HttpClient();
			String server = ConfigManager.getClientConfig().getAppUrl();
			httpClient.setRequestURL(server+"/docHtml");
			String param = JsonUtil.toOneLineString(pkg);
			httpClient.send("data=" + param,"UTF8");
			if (httpClient.getStatusCode() != HttpStatus.SC_OK) {
				listener.pushFailure("通讯失败，状态码：" + httpClient.getStatusCode(), null);
			} else {
				String result = httpClient.getOutputStream().toString("UTF8");
				JSONObject pkg1 = JSONObject.parseObject(result);
				// A success field that is not true is reported as errMsg followed directly by
				// errCode, joined into one failure text.
				if (!JsonUtil.getBoolean(pkg1, "success")) {
					listener.pushFailure(JsonUtil.getJsonString(pkg1, "errMsg")
							+ JsonUtil.getJsonString(pkg1, "errCode"), null);
				} else {
					listener.pushProcess(0, "文档地址已获取", null);
					String url = JsonUtil.getJsonString(pkg1, "url"); 
					listener.sendAndroidMsg(ConverterHandler.GET_DOC_HTML_URL_OK,url);
				}
			}	
		}  catch (UnsupportedEncodingException e) {
			listener.pushFailure("获取返回报文错误", e);
		}  catch (JSONException e) {
			listener.pushFailure("响应报文格式错误", e);
		} catch (EmpException e) {
			listener.pushFailure(e.getMessage() + e.getErrCode(), e);
		} catch(Throwable e){
			listener.pushFailure("处理错误", e);
		}
	}
	public String getFileId() {
		return fileId;
	}
	public ProgressListener getListener() {
		return listener;
	}
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
}
