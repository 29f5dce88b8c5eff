/*
 * Runs a full-screen dialog in which a user handwrites over a page image, saves the strokes into a
 * per-user, per-page file, pages through pages and toggles whose marks are shown. setFileUtil must
 * be called before showHandwrite, since showHandwrite reads the page count through FileUtil and
 * every file path starts from its folder. Click and checkbox listeners run on the UI thread and
 * start worker threads for saves, page changes, signature deletes and checkbox toggles. Those
 * threads share fields such as bitmap, sourceBmp, path, page and isClear, and report back through
 * myHandler messages, which redraw the page and re-enable the buttons.
 */
package com.almetix.iappoffice.handwrite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almetix.iappoffice.IAppOffice;
import com.meltadex.SalesForcesPhone.R;
import com.almetix.iappoffice.constant;
import com.almetix.iappoffice.file.AnimatedGifEncoder1;
import com.almetix.iappoffice.file.FileUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 补充手写的类，此类用于可以让用户选择板书的复选框，并展示板书图片
 */
@SuppressWarnings("deprecation")
public class CustomSignature implements constant{
	
	private AlmeTixView1 almeTixView; // 手写控件
	private AlmetixSignConfig ksConfig; // 手写个性化配置
	private int handwriteType = 0; // 用于标识手写的类型，暂不使用
	private Context mContext; // 上下文
	private AlertDialog mDialog; // 对话框
	private View view;
	private Button wmButton = null;// 移动或者手写切换按钮
	/**
	 * 1 while strokes and the drawer are on top (signing); 0 after the write_move button puts the
	 * image in front for zooming.
	 */
	private int scrollFlag = 1;// 标志是否能移动
	private SharedPreferences sharedPreferences;// 配置文件
	private SharedPreferences.Editor editor;
	private Button penButton, // 设置笔迹
			okButton, // 保存手写的内容
			clearButton, // 清空手写的内容
			closeButton, // 关闭窗口
			redoButton, // 恢复手写的内容
			undoButton, // 取消手写的内容
			signDeleteBtn, // 用于清空签名图片
			preButton,
			nextButton;// 翻页
	private ScaleImageView imgView;// 签名图片
	private int screenW, screenH; // 屏幕宽度与高度
	private Bitmap bitmap = null; // 手写内容
	/**
	 * Set by worker threads and shown by myHandler; when null, the page image already on screen
	 * stays.
	 */
	private Bitmap sourceBmp; // 每页的签名图片
	private int imgWidth, imgHeight;
	private int page; // 当前页码
	private String path; // 内容保存路径
	/**
	 * Recomputed on each save: true only when the current page's file path is already in
	 * markImgList, which makes the save merge into that file.
	 */
	private boolean isExists = false;//保存的内容是否存在
	private boolean isAll = false;//全选
	/**
	 * Belongs to the current page and is refreshed on a page change; null when no FileUtil is set,
	 * which a save treats as no existing file.
	 */
	private String[] markImgList;//所有标记的图片的地址
	/**
	 * Stays 0 when FileUtil reports 0 pages, and then the next button only saves the current page.
	 */
	private int pages;//总页数
	private SlidingDrawerPanel mSlidingDrawer;//抽屉
	private CheckBox showAll;
	/**
	 * Set by a save that created a new file for this page; PROGRESSBAR_HIDE then rebuilds the
	 * drawer checkboxes.
	 */
	private boolean isUpdate = false;
	private LinearLayout listLinearLayout;
	/**
	 * Number of boxes built by updateSliderDrawer; the showAll handler looks up ids 0 to
	 * childCount-1.
	 */
	private int childCount;
	/**
	 * Sign folder from FileUtil, the prefix of user files (directory + userName + page + ".gif")
	 * and of page images (directory + page + ".gif").
	 */
	private String directory;
	private String userName = "";
	private String mModel;
	/**
	 * Last checkbox state, passed to FileUtil whenever the page image is rebuilt.
	 */
	private boolean isChecked = true;
	/**
	 * Stays true from the delete button until the next save, which then overwrites the page file
	 * instead of merging into it.
	 */
	private boolean isClear = false;//是否是清空签名图片
	private LinearLayout linearLayout;
	private FileUtil fileUtil;
	private ArrayList<String> checkedNameList;
	private ProgressBar progressBar;
	/**
	 * 2 swaps the 794 by 1123 target canvas in getScaledImage to 1123 by 794.
	 */
	private int typeFlag = 0;//2=横向
	/**
	 * Message codes for myHandler; worker threads send them so that view changes run on the
	 * handler's thread.
	 */
	private final int PROGRESSBAR_SHOW = 1;
	private final int PROGRESSBAR_HIDE = 2;	
	private final int PROGRESSBAR_HIDE_UPDATE = 3;
	private final int PROGRESSBAR_HIDE_RESGIN = 4;
	private final int SAVE_BMP_GIF = 5;
	private TextView zoomText;
	private int editType = 0;//为1时保存后关闭对话框
	/**
	 * Chooses what saves write: a GIF through writeGif when true, otherwise PNG bytes, though the
	 * file name ends in .gif either way.
	 */
	private boolean isGif;
	
	/**
	 * page is the starting page number and userName becomes part of every saved file name; the
	 * FileUtil comes separately through setFileUtil.
	 */
	public CustomSignature(Context context, int page, String userName) {
		this.mContext = context;
		this.page = page;
		this.userName = userName;
		isClear = false;
		isChecked = true;
		checkedNameList = new ArrayList<String>();
	}

	@SuppressLint("NewApi")
	public void showHandwrite() {
		AlertDialog.Builder dialog;
		
		// The Builder constructor that takes a theme is missing on old platform levels, so the
		// NoSuchMethodError falls back to the default theme.
		try {
			dialog = new AlertDialog.Builder(mContext, R.style.processDialog);
		} catch (NoSuchMethodError e) {
			dialog = new AlertDialog.Builder(mContext);
		}

		handwriteType = 0;
		mDialog = dialog.create();
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without an Activity there is no Activity window to attach the dialog to, so its window
		// type comes from AlmetixSignConfig.overlayWindowType().
		if (!(mContext instanceof Activity)) {
			mDialog.getWindow().setType(AlmetixSignConfig.overlayWindowType());
		}
		LayoutInflater inflater = null;
		
		view = null;
		inflater = LayoutInflater.from(mContext);

		view = inflater.inflate(R.layout.handwrite_signature, null);
		wmButton = (Button) view.findViewById(R.id.write_move);
		
		wmButton.setBackgroundResource(R.drawable.o_bg_zoom);
		wmButton.setOnClickListener(onBtnClickListener);
		
		zoomText = (TextView) view.findViewById(R.id.zoomText);
		almeTixView = (AlmeTixView1) view.findViewById(R.id.writing_canvas);
		sharedPreferences = mContext.getSharedPreferences("pen_info",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		penButton = (Button) view.findViewById(R.id.btn_pen);
		penButton.setOnClickListener(onBtnClickListener);
		okButton = (Button) view.findViewById(R.id.btn_save);
		okButton.setOnClickListener(onBtnClickListener);
		clearButton = (Button) view.findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(onBtnClickListener);
		closeButton = (Button) view.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(onBtnClickListener);
		redoButton = (Button) view.findViewById(R.id.btn_redo);
		redoButton.setOnClickListener(onBtnClickListener);
		undoButton = (Button) view.findViewById(R.id.btn_undo);
		undoButton.setOnClickListener(onBtnClickListener);
		signDeleteBtn = (Button) view.findViewById(R.id.btn_sign_delete);
		signDeleteBtn.setOnClickListener(onBtnClickListener);
		preButton = (Button) view.findViewById(R.id.page_pre);
		preButton.setOnClickListener(onBtnClickListener);
		nextButton = (Button) view.findViewById(R.id.page_next);
		nextButton.setOnClickListener(onBtnClickListener);
		
		// The three strings are the keys under which pen size, colour and type are read back just
		// below.
		ksConfig = new AlmetixSignConfig(mContext, almeTixView,
				"penMaxSize", "penColor", "penType",
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		float penMaxSize = ksConfig.getPenMaxSizeFromXML("penMaxSize");
		
		// handwriteType was just set to 0, so only case 0 runs: it applies the stored pen settings
		// and passes authorization values to the writing view.
		switch (handwriteType) {
			case 0:
				almeTixView.setPenSize(penMaxSize);
				almeTixView.setPenColor(ksConfig.getPenColorFromXML("penColor"));
				almeTixView.setPenType(ksConfig.getPenTypeFromXML("penType"));
				almeTixView.setAuthorization(null,mContext,IAppOffice.copyRight, "2", "","");
				break;
			default:
				break;
		}
		imgView = (ScaleImageView) view.findViewById(R.id.pageImg);
		mSlidingDrawer = (SlidingDrawerPanel) view.findViewById(R.id.leftPanel1);

		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressBar.setIndeterminate(false);
		progressBar.setBackgroundColor(Color.argb(0, 128, 128, 128));
		linearLayout = (LinearLayout) view.findViewById(R.id.panelContent);
		showAll = (CheckBox) linearLayout.findViewById(R.id.showAll);
		showAll.setOnCheckedChangeListener(onCheckedChangeListener);
		listLinearLayout = (LinearLayout) linearLayout
				.findViewById(R.id.checkedlist);

		// The view is set after show(), since showing an AlertDialog installs its own layout,
		// which would replace a view set earlier.
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		mDialog.setContentView(view);
		
		// Screen size comes from the shown dialog's window manager; screenW later sets the page
		// image width in initImageView.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = mDialog.getWindow().getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		Log.d("bb", "dwdw=" + screenW + "dhdh=" + screenH);
		markImgList = getMarkImgPath(page);
		
		// fileUtil is used here without a null check, so setFileUtil must already have run; a
		// count of 0 leaves pages at its old value.
		int number = fileUtil.getPages();
		if(number != 0){
			pages = number;
		}
		
	}
	
	/**
	 * 用于初始化签名图片的属性
	 */
	public void initImageView(Bitmap bmp) {
		
		Log.d("bb", "initImageView start.");
		
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();

		// Fits the page to the screen width, keeping its aspect ratio: a 794 by 1123 image on a
		// 1080-pixel-wide screen gets scale about 1.36 and becomes about 1080 by 1527.
		float scale = (float) screenW / (float) imgWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);
		
		// ScaleImageView then zooms and pans this screen-width bitmap; getScaledImage reads that
		// view matrix back.
		imgView.setImageBitmap(bitmap);
		
		Log.d("bb", "initImageView end.");
	}

	/**
	 * 设置按钮是否可用,当线程没有结束时,按钮不可以点击
	 */
	private void setButtonsEnabled(boolean isEnabled) {
		// Exceptions, for example from buttons that are still null before showHandwrite runs, are
		// logged instead of thrown.
		try {
			penButton.setEnabled(isEnabled);
			okButton.setEnabled(isEnabled);
			clearButton.setEnabled(isEnabled);
			closeButton.setEnabled(isEnabled);
			redoButton.setEnabled(isEnabled);
			undoButton.setEnabled(isEnabled);
			signDeleteBtn.setEnabled(isEnabled);
			preButton.setEnabled(isEnabled);
			nextButton.setEnabled(isEnabled);
			wmButton.setEnabled(isEnabled);
			linearLayout.setEnabled(isEnabled);
		} catch (Exception e) {
			Log.d("bb", "exception=" + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * 关闭当前对话框
	 */
	private void closeDialog() {
		// Announces the save by a broadcast with no extras, then dismisses the dialog.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.almetix.iappoffice.fullsignature.save");
		mContext.sendBroadcast(broadcastIntent);	
		mDialog.dismiss();
	}
	
	/**
	 * UI处理
	 */
	final Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler belongs to the thread that built this object, normally the UI thread, so
			// every case below touches views there.
			Log.d("bb", "myHandler handleMessage");
			switch (msg.what) {			
				// Blocks drawing while a worker thread runs; each hide case turns drawing back on.
				case PROGRESSBAR_SHOW:
					progressBar.bringToFront();
					progressBar.setVisibility(View.VISIBLE);
					almeTixView.setCanDraw(false);
					Log.d("bb", "progressBar show");
					break;
				// After a save: rebuild the drawer only if the save created a new file, show the
				// rebuilt page, then clear the strokes now stored in the file.
				case PROGRESSBAR_HIDE:
					if(isUpdate){
						updateSliderDrawer();
					}
					if(sourceBmp != null){
						imgView.setFlag(true);
						initImageView(sourceBmp);
					}
					progressBar.setVisibility(View.GONE);
					
					almeTixView.clear();
					
					almeTixView.setCanDraw(true);
					setButtonsEnabled(true);	
					Log.d("bb", "progressBar gone");
					break;
				// After a page change, the drawer refresh and showAll reset run only when a page
				// image was loaded; checking showAll when it was unchecked fires its listener,
				// which starts another load.
				case PROGRESSBAR_HIDE_UPDATE:
					if(sourceBmp != null){
						imgView.setFlag(true);
						initImageView(sourceBmp);
						updateSliderDrawer();
						showAll.setChecked(true);				
					}

					progressBar.setVisibility(View.GONE);
					almeTixView.clear();					
					almeTixView.setCanDraw(true);
					setButtonsEnabled(true);	
					Log.d("bb", "progressBar gone update");
					break;
				// After a checkbox toggle or a signature delete; unlike the other hide cases it
				// leaves the strokes on the canvas.
				case PROGRESSBAR_HIDE_RESGIN:
					if(sourceBmp != null){
						imgView.setFlag(true);
						initImageView(sourceBmp);		
					}
					progressBar.setVisibility(View.GONE);
					almeTixView.setCanDraw(true);
					setButtonsEnabled(true);	
					Log.d("bb", "progressBar gone resign");
					break;
				// Writes the shared bitmap field to the current path.
				case SAVE_BMP_GIF:
					if (bitmap != null){
						writeGif(bitmap);
					}
					break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 当点击左侧或者右侧按钮时,重新加载页面
	 * @param num 下一页或者上一页的页码
	 */
	private synchronized void updateImageView(final int num){
		// The page change runs on a worker thread, and synchronized covers only starting it, not
		// the work inside run.
		setButtonsEnabled(false);
		Runnable downloadRun = new Runnable() {

			public void run() {
				sendMsgToHandler(PROGRESSBAR_SHOW);

				// With no strokes nothing is saved; otherwise the strokes are stored into the
				// current page's file just as saveToGif does.
				if(almeTixView.isEmpty()){
					setButtonsEnabled(true);
				}else{
					
					// page still holds the old number, so strokes go to the page being left, for
					// example directory + "me" + 3 + ".gif" when leaving page 3.
					path = directory + userName + page + ".gif";
					bitmap = almeTixView.exportToBitmap(false, Bitmap.CompressFormat.PNG, false);
					
					// isExists becomes true only when some non-null entry of markImgList equals
					// path.
					if(markImgList != null){
						int flag = 0;
						for(int i = 0; i < markImgList.length; i ++){
							if(markImgList[i] != null){
								if(markImgList[i].equals(path)){
									flag = 1;
								}
							}
						}
						if(flag == 1){
							isExists = true;
						}else{
							isExists = false;
						}
					}else{
						isExists = false;
					}
					Log.d("bb", "11=" + String.valueOf(bitmap));
					// Existing file and no pending delete: the scaled strokes are merged onto the
					// decoded old file by FileUtil.createBmp before writing.
					if(isExists && !isClear){
						bitmap = getScaledImage(bitmap);
						
						Bitmap oBmp = BitmapFactory.decodeFile(path);
						bitmap = fileUtil.createBmp(oBmp, bitmap);
						if(isGif){
							writeGif(bitmap);
						}else{
							try {
								Log.d("bb", "isExists true 11=" + String.valueOf(bitmap));
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));
							} catch (FileNotFoundException e) {							
								e.printStackTrace();
							}
						}
					}else{
						// New file, or a delete is pending: the scaled strokes alone are written
						// to path, and isClear is reset.
						bitmap = getScaledImage(bitmap);
						Log.d("bb", "24=" + String.valueOf(bitmap));
						if(isGif){
							writeGif(bitmap);
						}else{
							try {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));
							} catch (FileNotFoundException e) {							
								e.printStackTrace();
							}
						}
						
						// Only a newly created file is registered with FileUtil, so it shows up in
						// later mark lists.
						if(!isExists){
							fileUtil.markImagePath(path, userName, page);
							isUpdate = true;
						}else{
							isUpdate = false;
						}
						if(isClear){
							isClear = false;
						}
					}
				}
				
				// The target page's base image is read from directory + num + ".gif"; markImgList
				// and page move to the new page only after the save above.
				String pagePath = directory + num + ".gif";
				Log.d("bb", "pagePath=" + pagePath);
				sourceBmp = fileUtil.getCompoundBitmap(num, pagePath, false, typeFlag);
				markImgList = getMarkImgPath(num);
				
				page = num;
				Log.d("bb", "updateImageView page= " + page);
				sendMsgToHandler(PROGRESSBAR_HIDE_UPDATE);
			}
		};
		
		Thread thread = new Thread(downloadRun);
		thread.start();
	}
	
	/**
	 * 将用户手写的内容进行缩放，并绘制到签名图片大小的画布上
	 */
	private Bitmap getScaledImage(Bitmap bitmap){
		Log.d("bb", "Scaled Image start.");
		
		// params[0] is the view's x scale, and MTRANS_X and MTRANS_Y its pan offsets in screen
		// pixels.
		float[] params = new float[9];
		imgView.getImageMatrix().getValues(params);
		Log.d("bb", "s=" + params[0] + "x=" + params[Matrix.MTRANS_X] + "y=" + params[Matrix.MTRANS_Y]);
		
		Matrix matrix = new Matrix();
		// Fixed target page size in pixels, portrait unless typeFlag is 2.
		int width = 794;
		int height = 1123;
		
		if(typeFlag == 2){
			width = 1123;
			height = 794;
		}
		
		float w = bitmap.getWidth();
		float f = bitmap.getHeight();
		// Undoes the view zoom and maps the stroke bitmap's width onto the page width; for a
		// 1080-wide stroke bitmap, zoom 1.5 and pan -300, -150, scale is 0.735, the stroke scale
		// 0.49, and the offset x 147, y 73.5.
		float scale = (float) width / w;
		matrix.postScale(1 / params[0] * scale, 1 / params[0] * scale);
		// Math.abs drops the pan sign, so the offset is never negative whichever way the image was
		// moved.
		float x = Math.abs(params[Matrix.MTRANS_X] / params[0] * scale);
		float y = Math.abs(params[Matrix.MTRANS_Y] / params[0] * scale);
		
		Log.d("bb", "xz=" + x + ", y=" + y);
		Log.d("bb", "ww=" + bitmap.getWidth() + ", hh=" + bitmap.getHeight());
		


		// The fresh ARGB_8888 canvas leaves everything outside the strokes transparent, and
		// strokes drawn past its edges are cut off.
		Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
		
		// 按图片当前的缩放比例变换手写内容
		Bitmap newb1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		 
		Canvas cv = new Canvas(newb);   
		  cv.drawBitmap(newb1, x, y, null);
		  cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		
		Log.d("bb", "Scaled Image end.");
		
		return newb;
	}
	
	/**
	 * 当前页码手写内容有改变，保存手写的内容，并重新加载签名页面
	 */
	@SuppressLint("NewApi") 
	private synchronized void saveToGif() {
		// Nothing to save: the buttons are re-enabled at once, and no thread or handler message
		// follows.
		if(almeTixView.isEmpty()){
			setButtonsEnabled(true);
		}else{
			// path is set on the UI thread before the worker starts; writeGif reads this field as
			// well.
			path = directory + userName + page + ".gif";
			Log.d("bb", "saveToGif bengin page path=" + path);
			Runnable downloadRun = new Runnable() {

				public void run() {
					sendMsgToHandler(PROGRESSBAR_SHOW);
					// Off the UI thread: export, merge or overwrite, write, then rebuild the
					// current page image.
					bitmap = almeTixView.exportToBitmap(false, Bitmap.CompressFormat.PNG, false);

					if(markImgList != null){
						int flag = 0;
						for(int i = 0; i < markImgList.length; i ++){
							if(markImgList[i] != null){

								if(markImgList[i].equals(path)){
									flag = 1;
								}
							}
						}
						if(flag == 1){
							isExists = true;
						}else{
							isExists = false;
						}
					}else{
						isExists = false;
					}

					Log.d("bb", "11=" + String.valueOf(bitmap));
					// Same merge-or-overwrite choice as in updateImageView.
					if(isExists && !isClear){

						bitmap = getScaledImage(bitmap);
						
						Bitmap oBmp = BitmapFactory.decodeFile(path);

						bitmap = fileUtil.createBmp(oBmp, bitmap);
						if(isGif){
							writeGif(bitmap);
						}else{
							try {
								Log.d("bb", "isExists true 11=" + String.valueOf(bitmap));
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					}else{

						bitmap = getScaledImage(bitmap);

						Log.d("bb", "24=" + String.valueOf(bitmap));
						if(isGif){
							writeGif(bitmap);
						}else{
							try {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));
							} catch (FileNotFoundException e) {

								e.printStackTrace();
							}
						}

						// isUpdate set here makes PROGRESSBAR_HIDE rebuild the drawer so the new
						// mark gets a checkbox.
						if(!isExists){
							fileUtil.markImagePath(path, userName, page);
							isUpdate = true;
						}else{
							isUpdate = false;
						}
						if(isClear){
							isClear = false;
						}
					}

					// isClear is always false by now, since the merge branch needs it false and
					// the other branch resets it.
					sourceBmp = fileUtil.getReSignBitmap(page, userName, isChecked, isClear);
					try {
						sourceBmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/sdcard/sssss.gif"));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					sendMsgToHandler(PROGRESSBAR_HIDE);
				}
			};

			Thread thread = new Thread(downloadRun);
			thread.start();
		}
	}
	
	/**
	 * 通过Handler发送消息
	 * @param message 消息类型
	 */
	private void sendMsgToHandler(int message){
		// The message is queued, not handled now, so its case runs later on the handler's thread
		// while the caller goes on.
		Message msg = new Message();
		
		msg.what = message;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * 用于将合并后的图片保存成gif图形
	 */
	private synchronized void writeGif(Bitmap bitmap1){
		// A new encoder per call starts on the field path, so callers must set path first; each
		// call writes a single frame.
		AnimatedGifEncoder1 e = new AnimatedGifEncoder1();
	    e.setTransparent(Color.argb(255, 0, 0, 0));       
	    e.start(path);
	    e.addFrame(bitmap1);
	    e.finish();
	}
	
	/**
	 * 点击按钮事件
	 */
	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d("bb", "gurrent page is " + page + ", count is " + pages);
			if (v.getId() == R.id.btn_pen) {
				ksConfig.showSettingWindow(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			} else if (v.getId() == R.id.btn_save) {
				// With editType 1 the dialog closes right after the save thread starts, without
				// waiting for the write to finish.
				setButtonsEnabled(false);
				saveToGif();
				if(editType == 1){
					closeDialog();
				}
			} else if (v.getId() == R.id.btn_clear) {
				almeTixView.clear();
			} else if (v.getId() == R.id.btn_close) {
				mDialog.dismiss();
			} else if (v.getId() == R.id.btn_redo) {
				almeTixView.redo();
			} else if (v.getId() == R.id.btn_undo) {
				almeTixView.undo();
			} 
			else if (v.getId() == R.id.write_move) {
				
				// Back to signing: strokes and drawer come to the front again.
				if (scrollFlag == 0) {
					scrollFlag = 1;
					zoomText.setText(R.string.zoom_text);
					wmButton.setBackgroundResource(R.drawable.o_bg_zoom);
					imgView.setFlag(true);
					mSlidingDrawer.setVisibility(View.VISIBLE);
					almeTixView.bringToFront();
					mSlidingDrawer.bringToFront();
				} else {
					// Into zoom mode: the image goes in front for pan and zoom, and unsaved
					// strokes are cleared.
					scrollFlag = 0;
					zoomText.setText(R.string.sign_text);
					wmButton.setBackgroundResource(R.drawable.o_bg_sign);
					imgView.bringToFront();
					mSlidingDrawer.setVisibility(View.GONE);
					almeTixView.clear();
					imgView.setFlag(true);
				}
			} else if (v.getId() == R.id.btn_sign_delete) {//删除签名图片的内容，不删除板书内容
				// isClear is passed to the reload and makes the next save overwrite the page file
				// instead of merging into it.
				setButtonsEnabled(false);
				isClear = true;
				almeTixView.clear();
				updateReSignBitmap();
			} else if(v.getId() == R.id.page_pre){
				// On the first page there is no page before, so the button saves the current page
				// instead; the last-page check below does the same.
				if(page <= 1){
					page = 1;
					saveToGif();
				}else{
					updateImageView(page - 1);
				}
			} else if(v.getId() == R.id.page_next){
				if(page >= pages){
					page = pages;
					saveToGif();
				}else{
					updateImageView(page + 1);
				}
			} 
		}
	};
	
	/**
	 * 复选框选择事件监听
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
			// Buttons come back only with the PROGRESSBAR_HIDE_RESGIN message sent by the load
			// started below.
			setButtonsEnabled(false);
			isChecked = isCheck;
			String markName = buttonView.getText().toString();
			int id = buttonView.getId();
			// showAll is not a user name, so only the per-user boxes update FileUtil's checked
			// list.
			if(id != R.id.showAll){
				fileUtil.updateCheckedList(markName, isChecked);
			}

			// isAll is true while the loop below sets each child box, so their callbacks skip the
			// reload and only the showAll load runs.
			if(!isAll){
				updateCheckedBitmap(markName, id);
				
				if(id == R.id.showAll){
					for(int i = 0; i < childCount; i ++){
						isAll = true;
						// Child boxes carry ids 0 to childCount-1 from updateSliderDrawer; the
						// current user's box has no id and is skipped.
						CheckBox box = (CheckBox) listLinearLayout.findViewById(i);
						if(box != null){
							box.setChecked(isChecked);
						}
					}
					isAll = false;
				}
			}
		}
	};
	
	/**
	 * 线程，用于获取选择的新的图片
	 * @param markname
	 * @param viewId 复选框的id
	 */
	private synchronized void updateCheckedBitmap(final String markname, final int viewId){
		// Carries the box text and id into the worker; page, isChecked and isClear are read from
		// the fields when it runs.
		class MyRunnable implements Runnable{
			private String name;
			private int id;
			
			public MyRunnable(String name, int id){
				
				this.name = name;
				this.id = id;
			}
			
			public void run() {
				sendMsgToHandler(PROGRESSBAR_SHOW);
				sourceBmp = fileUtil.getCheckedBitmap(page, userName, isChecked, isClear, name, id);
				sendMsgToHandler(PROGRESSBAR_HIDE_RESGIN);
			}
		}

		// synchronized covers only starting the thread, so several loads can overlap and the last
		// to finish sets sourceBmp.
		new Thread(new MyRunnable(markname, viewId)).start();
	}
	
	/**
	 * 用于清除当前页的签名内容，不刷新板书内容
	 */
	private synchronized void updateReSignBitmap(){
		Runnable downloadRun = new Runnable() {
			
			public void run() {
				sendMsgToHandler(PROGRESSBAR_SHOW);
				// Writes no file, unlike a save; only the page image is rebuilt for the current
				// page.
				sourceBmp = fileUtil.getReSignBitmap(page, userName, isChecked, isClear);
				sendMsgToHandler(PROGRESSBAR_HIDE_RESGIN);
			}
		};
		
		Thread thread = new Thread(downloadRun);
		thread.start();
	}

	/**
	 * 用于在抽屉中添加所有板书的复选框
	 */
	public void updateSliderDrawer() {
		// Called from myHandler, so it runs on the UI thread; every box is rebuilt from FileUtil's
		// name list.
		listLinearLayout.removeAllViewsInLayout();
		childCount = 0;
		checkedNameList = fileUtil.getCheckNameList();
		
		if(checkedNameList != null && !checkedNameList.isEmpty()){
			
			int size = checkedNameList.size();
			for (int i = 0; i < size; i++) {
				CheckBox cb = new CheckBox(mDialog.getContext());
				cb.setText(checkedNameList.get(i));
				// Checked before the listener is attached, so building the list starts no reloads.
				cb.setChecked(true);
				cb.setTextColor(Color.BLACK);
				// The current user's box gets no id, so the showAll loop cannot reach it; the
				// other boxes take their list index as id.
				if(checkedNameList.get(i).equals(userName)){//当前用户不可以点击取消
					cb.setEnabled(false);
				}else{
					cb.setId(i);
				}
				cb.setOnCheckedChangeListener(onCheckedChangeListener);
				listLinearLayout.addView(cb);
			}
			childCount = size;
		}
	}
	
	public void refreshDialog(){
	}
	
	/**
	 * Also fixes the folder for every file path, so call it before showHandwrite.
	 */
	public void setFileUtil(FileUtil fileUtil){
		this.fileUtil = fileUtil;
		directory = fileUtil.getSignDir();
	}
	
	/**
	 * With no FileUtil this returns null, which saves treat as no existing file for the page.
	 */
	private String[] getMarkImgPath(int page){
		if(fileUtil == null){
			return null;
		}else{
			return fileUtil.getAllMarkImgPath(page);
		}
	}
	
	public void setGifFlag(boolean isGif){
		this.isGif = isGif;
	}
	
	public void setEditType(int editType){
		this.editType = editType;
	}
	
	public void setTypeFlag(int typeFlag){
		this.typeFlag = typeFlag;
	}
}
