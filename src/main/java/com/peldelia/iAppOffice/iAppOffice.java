/*
 * Lets script drive an IAppOffice document viewer for reading and annotating documents. Each
 * setter takes a JSON string, reads its data field and forwards a non-null value to the viewer.
 * setContext must run first, because it creates the viewer that every other method uses, and
 * setCopyRight also initialises it. openFile opens the document on an AsyncTask background thread,
 * naming the file from the record id and file type saved earlier. unInit releases the viewer, and
 * isWPSInstalled returns ResultUtil success or failure JSON.
 */
package com.peldelia.iAppOffice;

import android.R;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.almetix.iappoffice.IAppOffice;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.uitl.Log4j;

/**
 * @description  阅读批注
 */
public class iAppOffice extends AbilityNativeModel {
	private static final long serialVersionUID = 1L;
	IAppOffice iappoffice;
	private String recordId;
	private String fileType;
	public void setContext(BaseActivity context) {
		this.context = context;
		
		// Calling this again replaces the viewer, and settings made on the old one are lost.
		iappoffice = new IAppOffice(this.context);
	}
	//	setCopyRight   授权码
	public void setCopyRight(String jsonString) {
		JSONObject param = JSONObject.parseObject(jsonString);
		Log4j.debug("授权码+"+param.getString("data"));
		// init runs only when a code was supplied; JSON without data leaves the viewer
		// uninitialised.
		if(param.getString("data")!=null){
			iappoffice.setCopyRight(param.getString("data"));
			iappoffice.init();
		}
	}
//	setWebUrl  文档地址
	public void setWebUrl(String jsonString) {
		JSONObject param = JSONObject.parseObject(jsonString);
		Log4j.debug("文档地址+"+param.getString("data"));
		if(param.getString("data")!=null){
			iappoffice.setWebUrl(param.getString("data"));
		}
	}

//	setRecordId   文档编号
	public void setRecordId(String jsonString) {
		JSONObject param = JSONObject.parseObject(jsonString);
		Log4j.debug("网络文档编号+"+param.getString("data"));
		if(param.getString("data")!=null){
			// Kept so the background open can build the file name; if this is never set, the name
			// contains "null".
			recordId =  param.getString("data");
			iappoffice.setRecordId(param.getString("data"));
		}
	}

//	setFileType   文档类型
	public void setFileType(String jsonString) {
		JSONObject param = JSONObject.parseObject(jsonString);
		Log4j.debug("文档类型+"+param.getString("data"));
		if(param.getString("data")!=null){
			fileType =  param.getString("data");
			iappoffice.setFileType(param.getString("data"));
		}
	}
//	setUserName   批注人
	public void setUserName(String jsonString) {
		JSONObject param = JSONObject.parseObject(jsonString);
		Log4j.debug("批注人+"+param.getString("data"));
		if(param.getString("data")!=null){
			iappoffice.setUserName(param.getString("data"));
		}
	}
//	boolean isWPSInstalled()  判断手机中是否安装WPS Office应用程序
	public String isWPSInstalled(String jsString){
		return iappoffice.isWPSInstalled() ? ResultUtil.getSuccessResult().toString() : ResultUtil.getFailureResult("false").toString();
	}
//	setPGFType
	public void setPGFType(String jsString){
		JSONObject param = JSONObject.parseObject(jsString);
		// getBoolean returns a Boolean that is unboxed here, so JSON without data fails with a
		// NullPointerException.
		if(param.getBoolean("data")){
			iappoffice.setPGFType(true);
			Log4j.debug("PGF=="+param.getBoolean("data"));
		}else{
			iappoffice.setPGFType(false);
			Log4j.debug("PGF=="+param.getBoolean("data"));
		}
	}
//	openFile   打开文件
	public void openFile(String jsonsString) {
	
		Mytask mytask = new Mytask(iappoffice, "", "");
		mytask.execute("");
	}
	
	/**
	 * As an inner class, it reads recordId and fileType when the task runs, not when it is
	 * created.
	 */
	public class Mytask extends AsyncTask<String, R.integer, Boolean> {
		private IAppOffice iappoffice;
		private String insertTextString;
		private String fileId;
		public Mytask(IAppOffice iappoffice, String insertTextString, String fileId) {
			this.iappoffice = iappoffice;
			this.insertTextString = insertTextString;
			this.fileId = fileId;
		}
		@Override
		protected Boolean doInBackground(String... params) {

			try {
				iappoffice.setIsReviseMode(true);
				iappoffice.setModuleType("information");
				// The two values are joined directly; for example, "1001" and ".doc" give
				// "1001.doc".
				iappoffice.setFileName(recordId+fileType);
				iappoffice.setEditType(0);
				iappoffice.setText("");
				iappoffice.appOpen(false);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reports true even when opening throws, because the exception is only printed.
			return true;
		}
		
	}

//	unInit
	public void unInit(String jsString){
		iappoffice.unInit();
	}
	
	
}
