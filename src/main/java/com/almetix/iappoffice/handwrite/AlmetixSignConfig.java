/*
 * Edits and stores the pen color, width and type for an AlmeTixView, keeping them in the private
 * "pen_info" SharedPreferences under key names that the caller can set. showSettingWindow builds a
 * dialog from layout resources looked up by name and fills it with the saved values. A seek bar
 * and two grids then change the pending color, width and type fields. Those pending values reach
 * the view and the preferences only in dismiss, which the dialog's close button calls. Width is
 * held as the selected type's minimum plus the seek bar position, so the shared minimum field and
 * the progress range must agree across all listeners.
 */
package com.almetix.iappoffice.handwrite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almetix.iappoffice.IAppOffice;
import com.almetix.kinggridsign.AlmeTixView;

/**
 * 手写设置类
 */
class AlmetixSignConfig {

	/**
	 * Range of the width seek bar above each type's minimum width; used unless a constructor or
	 * setPenSettingProgress sets another value.
	 */
	private final int DEFAULT_PROGRESS = 10;
	/**
	 * Minimum width for each pen type. The width a user can pick runs from this minimum to the
	 * minimum plus progress, e.g. 70 to 80 for the brush with the default range.
	 */
	private final int BRUSH_DEFAULT_PENSIZE = 70;
	private final int BALL_DEFAULT_PENSIZE = 2;
	private final int PENCIL_DEFAULT_PENSIZE = 5;
	private final int WATER_DEFAULT_PENSIZE = 30;

	// 画笔类型
	private static final int TYPE_BALLPEN = 0;
	private static final int TYPE_BRUSHPEN = 1;
	private static final int TYPE_PENCIL = 2;
	private static final int TYPE_WATERPEN = 3;

	private Activity activity = null;
	private Context context;
	/**
	 * Pending choices made in the dialog. initSettingView seeds them, and dismiss applies them to
	 * the view and saves them.
	 */
	private int changeColor, changeType = TYPE_BALLPEN;
	/**
	 * Default SharedPreferences keys, which a constructor replaces only when given a non-empty
	 * name. pen holds the label of the current type that is shown with the width.
	 */
	private String penMaxSizeName = "penMaxSize", penColorName = "penColor",
			penTypeName = "penType", pen = "";
	private float changeWidth;
	/**
	 * Palette shown in the color grid. ColorAdapter's count is this array's length, so every grid
	 * position is a valid index.
	 */
	private static final int[] m_penColors = { Color.argb(0xff, 0x2c, 0x98,
			0x8c), // 龙珠颜色
			Color.argb(0xff, 0x30, 0x73, 0xaa), // 宝石蓝
			Color.argb(0xff, 0x8b, 0x1a, 0x63),
			Color.argb(0xff, 0x70, 0x65, 0x59),
			Color.argb(0xff, 0x28, 0x24, 0x25), // 炭黑色
			Color.argb(0xff, 0xe2, 0xe2, 0xe2), // 银白
			Color.argb(0xff, 0xdb, 0x58, 0x32),
			Color.argb(0xFF, 0x81, 0xB8, 0x45),
			Color.argb(0xFF, 0xFF, 0x00, 0x00), // 红色
			Color.argb(0xFF, 0x00, 0xFF, 0x00), // 绿色
	};

	/**
	 * init opens both on the private "pen_info" file, which OfficeHandwriteView also reads
	 * directly. Every constructor calls init, so both are set before any getter or save runs.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Minimum width of the selected type. initSettingView and the type grid listener rewrite it,
	 * and the seek bar listener reads it to turn a position into a width.
	 */
	private int DEFAULT_PENSIZE;
	private PopupWindow mSettingWindow;
	private AlmeTixView almetixView;
	/**
	 * Set at the start of initSettingView. ImageAdapter reads both in its field initializers, so
	 * the adapters must be created after that point.
	 */
	private Resources resources;
	private String packageName;
	/**
	 * Seek bar maximum, i.e. how far above the type minimum the width may go. It is read on each
	 * initSettingView, so setPenSettingProgress affects the next dialog shown.
	 */
	private int progress = DEFAULT_PROGRESS;
	private AlertDialog mDialog;

	public AlmetixSignConfig(Context mContext, AlmeTixView almeTixView,
			String penMaxSizeName, String penColorName, String penTypeName,
			int width, int height) {
		context = mContext;
		almetixView = almeTixView;
		// An empty or null name keeps the default key.
		if (!TextUtils.isEmpty(penMaxSizeName))
			this.penMaxSizeName = penMaxSizeName;
		if (!TextUtils.isEmpty(penColorName))
			this.penColorName = penColorName;
		if (!TextUtils.isEmpty(penTypeName))
			this.penTypeName = penTypeName;

		init();
	}

	/**
	 * The window type of a dialog shown without a screen of its own: an overlay, under the name
	 * the platform gives it.
	 */
	static int overlayWindowType() {
		// From API level O, apps use TYPE_APPLICATION_OVERLAY for overlay windows; earlier levels
		// use TYPE_SYSTEM_ALERT.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	}

	public AlmetixSignConfig(Context mContext) {
		context = mContext;
		init();
	}

	public AlmetixSignConfig(Context mContext, AlmeTixView almeTixView,
			String penMaxSizeName, String penColorName, String penTypeName,
			int width, int height, int progress) {
		context = mContext;
		almetixView = almeTixView;
		if (!TextUtils.isEmpty(penMaxSizeName))
			this.penMaxSizeName = penMaxSizeName;
		if (!TextUtils.isEmpty(penColorName))
			this.penColorName = penColorName;
		if (!TextUtils.isEmpty(penTypeName))
			this.penTypeName = penTypeName;
		this.progress = progress;
		init();
	}

	/**
	 * Only this constructor sets activity. dismiss then authorizes the view with the activity
	 * instead of the plain context.
	 */
	public AlmetixSignConfig(Activity mActivity, Context mContext,
			AlmeTixView almeTixView, String penMaxSizeName,
			String penColorName, String penTypeName, int width, int height) {
		activity = mActivity;
		context = mContext;
		almetixView = almeTixView;
		if (!TextUtils.isEmpty(penMaxSizeName))
			this.penMaxSizeName = penMaxSizeName;
		if (!TextUtils.isEmpty(penColorName))
			this.penColorName = penColorName;
		if (!TextUtils.isEmpty(penTypeName))
			this.penTypeName = penTypeName;

		init();
	}

	/**
	 * 显示画笔选择界面
	 * 
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 */
	@SuppressLint("NewApi")
	public void showSettingWindow(int width, int height) {
		AlertDialog.Builder dialog;
		try {
			// The theme is looked up by name in the app's own resources.
			dialog = new AlertDialog.Builder(context, context.getResources()
					.getIdentifier("processDialog", "style",
							context.getPackageName()));
		} catch (NoSuchMethodError e) {
			// 旧版本没有带主题的构造方法
			dialog = new AlertDialog.Builder(context);
		}
		// Each call builds a fresh settings view from SharedPreferences, which replaces any
		// pending change left by an earlier dialog.
		View view = initSettingView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog = dialog.create();
		mDialog.setView(view, 0, 0, 0, 0);
		// A dialog built on a non-Activity context has no activity window to attach to, so it is
		// given an overlay window type.
		if (!(context instanceof Activity)) {
			mDialog.getWindow().setType(AlmetixSignConfig.overlayWindowType());
		}
		mDialog.show();
		// Outside touches do not close the dialog. The close button goes through dismiss, which
		// applies and saves the settings.
		mDialog.setCanceledOnTouchOutside(false);
		
	}

	/**
	 * 初始化属性类
	 * 
	 */
	private void init() {
		sharedPreferences = context.getSharedPreferences("pen_info",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public void dismiss() {
		// mDialog is set only after initSettingView has seeded the pending values, so unseeded
		// values are never applied.
		if (mDialog != null) {

			// Applies the pending settings to the view in color, size, type order, then authorizes
			// again, with the activity if one was given.
			almetixView.setPenColor(changeColor);
			almetixView.setPenSize(changeWidth);
			almetixView.setPenType(changeType);
			if (activity != null){
				almetixView.setAuthorization(null, activity,IAppOffice.copyRight,"2","","");
			}else{
				almetixView.setAuthorization(null, context,IAppOffice.copyRight,"2","","");
			}

			// Saves after applying, with each setter committing on its own, so the next dialog and
			// OfficeHandwriteView's getters see the new values.
			setPenTypeToXML(changeType);
			setPenColorToXML(changeColor);
			setPenMaxSizeToXML(changeWidth);
			mDialog.dismiss();
		}
	}

	/**
	 * 初始化设置界面
	 * 
	 * @param mWidth
	 *            宽
	 * @param mHeight
	 *            高
	 * @return 设置界面视图
	 */
	private View initSettingView(int mWidth, int mHeight) {
		// Kept in fields for the adapters created below.
		resources = context.getResources();
		packageName = context.getPackageName();

		// The layout and every view id are resolved by name at run time, so the app's resources
		// must define views with these names.
		int pensettingId = resources.getIdentifier("pensetting", "layout",
				packageName);
		int widthID = resources.getIdentifier("width", "id", packageName);
		int seeksetID = resources.getIdentifier("seekset", "id", packageName);
		int textshowID = resources.getIdentifier("textshow", "id", packageName);
		int btn_close_settingID = resources.getIdentifier("btn_close_setting",
				"id", packageName);

		View settingView = LayoutInflater.from(context).inflate(pensettingId,
				null);
		final TextView width_textView = (TextView) settingView
				.findViewById(widthID);
		final SeekBar seekBar = (SeekBar) settingView.findViewById(seeksetID);
		final TextView lineshow = (TextView) settingView
				.findViewById(textshowID);
		Button closeWindowButton = (Button) settingView
				.findViewById(btn_close_settingID);
		// The seek range is 0 to progress, and the width shown is the type minimum plus the seek
		// position.
		seekBar.setMax(progress);
		// 获取保存的属性
		final int color = getPenColorFromXML(penColorName);
		// Missing keys give red, 10 and ballpen. The stored float size is truncated to an int
		// here.
		final int penSize = (int) getPenMaxSizeFromXML(penMaxSizeName);
		changeType = getPenTypeFromXML(penTypeName);

		// 画笔大小初始化
		switch (changeType) {
		// A stored type outside 0..3 falls to the default branch and gets the ballpen minimum and
		// label, while changeType keeps the stored value.
		case TYPE_BALLPEN:
			DEFAULT_PENSIZE = BALL_DEFAULT_PENSIZE;
			pen = "钢笔";
			break;
		case TYPE_BRUSHPEN:
			DEFAULT_PENSIZE = BRUSH_DEFAULT_PENSIZE;
			pen = "毛笔";
			break;
		case TYPE_PENCIL:
			DEFAULT_PENSIZE = PENCIL_DEFAULT_PENSIZE;
			pen = "铅笔";
			break;
		case TYPE_WATERPEN:
			DEFAULT_PENSIZE = WATER_DEFAULT_PENSIZE;
			pen = "水彩笔";
			break;
		default:
			DEFAULT_PENSIZE = BALL_DEFAULT_PENSIZE;
			pen = "钢笔";
			break;
		}
		int seekSize = penSize;

		// Clamps the saved width into the range from the minimum to the minimum plus progress. For
		// a ballpen (2) with progress 10, a saved 25 becomes 12 and the seek bar sits at 10; a
		// saved 1 becomes 2 at position 0.
		if (seekSize < DEFAULT_PENSIZE) {
			seekSize = DEFAULT_PENSIZE;
		}
		if (seekSize > (DEFAULT_PENSIZE + progress)) {
			seekSize = DEFAULT_PENSIZE + progress;
		}
		width_textView.setText(pen + "宽度:" + seekSize);
		seekBar.setProgress(seekSize - DEFAULT_PENSIZE);
		// 将上次的值显示出来
		lineshow.setBackgroundColor(color);

		// 关闭弹出窗口
		closeWindowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDialog != null) {
					dismiss();
				}
			}
		});

		// 设置随着进度条改变线条宽度
		final RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) lineshow
				.getLayoutParams(); // 取控件textView当前的布局参数
		// The preview strip's height follows width / 1.5, truncated, so a width of 12 gives a
		// height of 8 pixels.
		linearParams.height = (int) (seekSize / 1.5);// 控件的高随画笔宽度设置
		lineshow.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

		// 用来记录画笔宽度
		changeColor = color;
		// With these seeds, closing without touching anything saves the saved color and the
		// clamped width.
		changeWidth = seekSize;
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Position p maps to width minimum + p: a brush at p = 4 gives 74, with a preview
				// height of (int)(74 / 1.5) = 49. This also runs when the type listener calls
				// setProgress, because fromUser is not checked.
				linearParams.height = (int) ((DEFAULT_PENSIZE + progress) / 1.5);
				lineshow.setLayoutParams(linearParams);
				changeWidth = DEFAULT_PENSIZE + progress;
				width_textView.setText(pen + "宽度：" + (DEFAULT_PENSIZE + progress));
			}
		});

		// 设置颜色
		int pen_color_selectorID = resources.getIdentifier(
				"pen_color_selector", "id", packageName);
		GridView penColor_gridView = (GridView) settingView
				.findViewById(pen_color_selectorID);
		penColor_gridView.setAdapter(new ColorAdapter(context));
		penColor_gridView.requestFocus();
		penColor_gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes m_penColors directly. Only the pending color and
						// the preview change until dismiss.
						changeColor = m_penColors[position];
						lineshow.setBackgroundColor(changeColor);
					}
				});

		// 设置画笔
		int pen_type_selectorID = resources.getIdentifier(
				"pen_type_selector", "id", packageName);
		GridView penType_gridView = (GridView) settingView
				.findViewById(pen_type_selectorID);
		penType_gridView.setAdapter(new ImageAdapter(context));
		penType_gridView.requestFocus();
		// 切换画笔类型时宽度重置为该类型的最小值
		penType_gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Grid positions match the TYPE_ constants because ImageAdapter lists its
						// drawables in ballpen, brush, pencil, watercolor order.
						changeType = position;
						switch (position) {
						case TYPE_BALLPEN:
							DEFAULT_PENSIZE = BALL_DEFAULT_PENSIZE;
							pen = "钢笔";
							break;
						case TYPE_BRUSHPEN:
							DEFAULT_PENSIZE = BRUSH_DEFAULT_PENSIZE;
							pen = "毛笔";
							break;
						case TYPE_PENCIL:
							DEFAULT_PENSIZE = PENCIL_DEFAULT_PENSIZE;
							pen = "铅笔";
							break;
						case TYPE_WATERPEN:
							DEFAULT_PENSIZE = WATER_DEFAULT_PENSIZE;
							pen = "水彩笔";
							break;
						default:
							DEFAULT_PENSIZE = BALL_DEFAULT_PENSIZE;
							pen = "钢笔";
							break;
						}

						// Starting from 0, the clamp lands on the new minimum whenever progress is
						// not negative. For example, choosing the pencil gives width 5 and seek
						// position 0.
						int seekSize = 0;
						if (seekSize < DEFAULT_PENSIZE) {
							seekSize = DEFAULT_PENSIZE;
						}
						if (seekSize > (DEFAULT_PENSIZE + progress)) {
							seekSize = DEFAULT_PENSIZE + progress;
						}
						width_textView.setText(pen + "宽度：" + seekSize);
						linearParams.height = (int) (seekSize / 1.5); // 控件的高随画笔宽度设置
						lineshow.setLayoutParams(linearParams);

						// If the position changes, onProgressChanged fires and computes the same
						// width. If the position was already 0 it does not fire, which is why the
						// label and preview are updated above.
						seekBar.setProgress(seekSize - DEFAULT_PENSIZE);
						changeWidth = seekSize;
					}
				});

		return settingView;
	}

	/**
	 * 保存画笔颜色至SharedPreferences
	 * 
	 * @param color
	 *            保存的颜色值
	 * 
	 */
	private void setPenColorToXML(int color) {
		// commit writes synchronously and each setter calls it, so dismiss makes three separate
		// writes.
		editor.putInt(penColorName, color);
		editor.commit();
	}

	/**
	 * 保存画笔宽度至SharedPreferences
	 * 
	 * @param penMaxSize
	 *            保存的宽度值
	 * 
	 */
	private void setPenMaxSizeToXML(float penMaxSize) {
		editor.putFloat(penMaxSizeName, penMaxSize);
		editor.commit();
	}

	/**
	 * 保存画笔类型至SharedPreferences
	 * 
	 * @param penType
	 *            保存的类型值
	 * 
	 */
	private void setPenTypeToXML(int penType) {
		editor.putInt(penTypeName, penType);
		editor.commit();
	}

	/**
	 * 获取画笔的颜色
	 * 
	 * @param penColorName
	 *            颜色名称
	 * 
	 */
	public int getPenColorFromXML(String penColorName) {
		// Defaults to red when the key is missing, while OfficeHandwriteView.getPenColor defaults
		// to black.
		return sharedPreferences.getInt(penColorName, Color.RED);
	}

	/**
	 * 获取画笔的宽度
	 * 
	 * @param penMaxSizeName
	 *            宽度名称
	 * 
	 */
	public float getPenMaxSizeFromXML(String penMaxSizeName) {
		return sharedPreferences.getFloat(penMaxSizeName, 10);
	}

	/**
	 * 获取画笔的类型
	 * 
	 * @param penTypeName
	 *            类型名称
	 * 
	 */
	public int getPenTypeFromXML(String penTypeName) {
		return sharedPreferences.getInt(penTypeName, TYPE_BALLPEN);
	}

	/**
	 * Stores a color cell's image view in the cell's tag, so a recycled cell skips the id lookup.
	 */
	class ViewHolder {
		ImageView color_imageView;
	}

	public void setPenSettingProgress(int progress) {
		this.progress = progress;
	}

	public class ColorAdapter extends BaseAdapter {

		private Context context;

		public ColorAdapter(Context mContext) {
			context = mContext;
		}

		@Override
		public int getCount() {
			return m_penColors.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when the grid offers no recycled view. The color is set below
			// in both cases, because a recycled cell may still show another position's color.
			if (convertView == null) {
				int pencolor_layout = resources.getIdentifier("pencolor",
						"layout", packageName);
				convertView = LayoutInflater.from(context).inflate(
						pencolor_layout, null);
				holder = new ViewHolder();
				int pencolorID = resources.getIdentifier("pen_color", "id",
						packageName);
				holder.color_imageView = (ImageView) convertView
						.findViewById(pencolorID);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.color_imageView.setImageDrawable(new ColorDrawable(
					m_penColors[position]));
			return convertView;
		}
	}

	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		/**
		 * These initializers run when the adapter is constructed and read the outer resources and
		 * packageName, so initSettingView must have set them first.
		 */
		private int ballpenId = resources.getIdentifier("ballpen", "drawable",
				packageName);
		private int brushpenId = resources.getIdentifier("brushpen",
				"drawable", packageName);
		private int pencilId = resources.getIdentifier("pencil", "drawable",
				packageName);
		private int waterpenId = resources.getIdentifier("waterpen",
				"drawable", packageName);

		/**
		 * This order fixes the mapping from grid position to pen type that the type grid listener
		 * relies on.
		 */
		private Integer[] mThumbIds = { ballpenId, brushpenId, pencilId,
				waterpenId };

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mThumbIds[position]);
			return imageView;
		}
	}

}
