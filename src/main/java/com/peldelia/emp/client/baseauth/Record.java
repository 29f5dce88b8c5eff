/*
 * Records microphone audio to an AMR file and reports on it, returning results as strings built by
 * ResultUtil. setPath and setMaxTime configure the next recording. startRecord prepares and starts
 * the single MediaRecorder made in the constructor and sets isRecord. stopRecord stops it and
 * fires an "onSuccess" event carrying the path; a failed prepare or start resets the recorder and
 * fires "onFailure" instead. getRecordTime measures the file with a MediaPlayer only when a path
 * is set and no recording is running, and otherwise returns "0".
 */
package com.peldelia.emp.client.baseauth;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地录音
 */
public class Record extends AbilityNativeModel {
	private static final long serialVersionUID = 1L;

	private final static String LOG_TAG = "baseauth";

	/**
	 * Empty means no path chosen yet; startRecord then derives one from the "path" property or a
	 * timestamped default.
	 */
	private String path = "";

	// 指定录音最大时间
	private int maxTime = 60 * 60;

	/**
	 * One recorder per instance, configured from scratch on each startRecord call.
	 */
	private MediaRecorder recorder = null;

	// 是否在录音
	private boolean isRecord = false;

	public static enum MODE {
		NONE, PLAY, RECORD
	};

	public static enum STATE {
		MEDIA_NONE, MEDIA_STARTING, MEDIA_RUNNING, MEDIA_PAUSED, MEDIA_STOPPED, MEDIA_LOADING
	};

	public Record() {
		this.recorder = new MediaRecorder();
	}

	/**
	 * 返回录音时间
	 * 
	 * @return
	 */
	public String getRecordTime() {
		String result = null;
		// The file is measured only once recording has stopped, so a file still being written is
		// never opened here.
		if (!Tools.isStrEmpty(path) && !isRecord) {
			// 获取录音时间
			MediaPlayer mediaPlayer = new MediaPlayer();
			// 如果文件不存在，返回为0
			File file = new File(path);
			// A missing file is reported as a success with value "0", not as a failure.
			if (!file.exists()) {
				result = ResultUtil.getSuccessResult("0").toString();
				return result;
			}
			FileInputStream myFile;
			int interval;
			try {
				myFile = new FileInputStream(path);
				mediaPlayer.setDataSource(myFile.getFD());
				mediaPlayer.prepare();
				// MediaPlayer reports the duration in milliseconds, so a five-second clip yields
				// "5000".
				interval = mediaPlayer.getDuration();
				mediaPlayer.release();
			} catch (Exception e) {
				// Any error opening or preparing the file is also reported as success with "0".
				result = ResultUtil.getSuccessResult("0").toString();
				return result;
			}
			Log4j.debug(LOG_TAG, "录音时长：" + interval);

			result = ResultUtil.getSuccessResult(interval + "").toString();
		} else
			result = ResultUtil.getSuccessResult("0").toString();

		return result;
	}

	/**
	 * 返回音频文件路径
	 * 
	 * @return
	 */
	public String getPath() {

		return ResultUtil.getSuccessResult(path).toString();
	}

	/**
	 * 设置录音时间
	 * 
	 * @param time
	 *            单位秒
	 * @return
	 */
	public String setMaxTime(String time) {

		String result = null;
		if (time != null) {
			// The value is seconds and must be numeric, otherwise parseInt throws to the caller;
			// "90" later becomes a 90000 ms limit.
			maxTime = Integer.parseInt(time);
			result = ResultUtil.getSuccessResult().toString();
		} else
			result = ResultUtil.getFailureResult("时间不正确").toString();

		return result;
	}

	/**
	 * 获得设置的录音最大时间
	 * 
	 * @return
	 */
	public String getMaxTime() {

		return ResultUtil.getSuccessResult(maxTime + "").toString();
	}

	/**
	 * 接受javascript经常路径并传递个path中
	 * 
	 * @param path
	 */
	public void setPath(String path) {

		if (path != null) {
			// The script supplies a path relative to the install root, which is stored here in
			// absolute form.
			this.path = ResourceManager.getResourcePathFromInstallRoot(path)
					.toString();
		}
	}

	/**
	 * 录音
	 */
	public void startRecord() {

		// Set the audio source from where to record the data, this is ready to
		// use:
		// 1. Default Sound Source,
		// 2. Microphone
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// Function to set the format of the output file produced during
		// recording. Several formats are available
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// Sets the audio encoder to be used for recording. AMR_NB is
		// "Narrow Band"
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// Sets the sampling rate for recording. AMR only supports the sampling
		// rate of 8000
		recorder.setAudioSamplingRate(8000);

		String profile = "sd://DCIM/RECORD/";
		File mediaStorageDir = new File(
				ResourceManager.getResourcePathFormRes(profile));
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		// An explicit setPath value takes precedence over the model's "path" property.
		this.path = this.path != null && !"".equals(this.path) ? this.path
				: ResourceManager.getResourcePathFromInstallRoot(getProperty("path"));

		// Still empty, the name becomes "recored_" plus a yyyyMMdd_HHmmss timestamp plus ".amr" in
		// the record folder.
		if (path == null || "".equals(path)) {
			this.path = ResourceManager.getResourcePathFormRes(profile) + "recored_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
					+ ".amr";
		}
		// 创建上级目录
		File f = new File(this.path);
		// mkdirs creates the whole path as directories, and delete then removes only the last one,
		// leaving the parent folders for the output file.
		if (!f.exists()) {
			f.mkdirs();
			f.delete();
		}
		// 录音文件保存路径
		recorder.setOutputFile(this.path);
		// 设置最大的录音时间
		recorder.setMaxDuration(this.maxTime * 1000);
		// 调用prepare设置将要录音
		try {
			// prepare must follow the source, format, encoder, output and duration setters; the
			// default limit of 3600 seconds becomes 3600000 ms.
			recorder.prepare();
			// 开始录音
			recorder.start();
			isRecord = true;
		} catch (IllegalStateException e) {
			failRecord(e);
		} catch (IOException e) {
			failRecord(e);
		}

	}

	/**
	 * reset returns the recorder to its idle state so the same instance can be configured again;
	 * the event name is the model id plus "onFailure".
	 */
	private void failRecord(Exception e) {
		e.printStackTrace();
		recorder.reset();
		EventManager.callBack(this.getContext(), this.getModelId() + "onFailure", EventManager.getArgs(e.toString()));
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {

		// Skipping stop when not recording avoids calling MediaRecorder.stop in a state where it
		// throws.
		if (!isRecord) {
			return;
		}
		recorder.stop();
		isRecord = false;
		// Listeners receive the absolute path the audio was written to.
		EventManager.callBack(this.getContext(), this.getModelId() + "onSuccess", EventManager.getArgs(path));
	}

	/**
	 * 是否处于录音状态
	 * 
	 * @return
	 */
	public String isRecord() {

		// Success carries no value; not recording is reported as a failure result.
		String result = null;
		if (isRecord) {
			result = ResultUtil.getSuccessResult().toString();
		} else
			result = ResultUtil.getFailureResult("不在录音").toString();

		return result;
	}
}
