/*
 * Draws a year as a 3-column, 4-row grid of small months, each laying out its days by weekday.
 * Today's date gets a circle when the year and month match the clock, and days listed in events
 * under CALENDAR_YEAR get a red underline. onDraw recomputes sizes in dp, and onMeasure and
 * onSizeChanged set the month width; many of these fields are static and therefore shared by every
 * instance. Hit testing uses the same origin and cell sizes as drawing, so the click highlight
 * covers the drawn month. Drawing reads mTodayTime, which only setYearParams and the two later
 * constructors set.
 */
package com.peldelia.emp.client.core.yearcalendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleYearView extends View {
	private static String TAG = "SimpleYearView";
	public static final String VIEW_PARAMS_SELECTED_MONTH = "selected_month";
	public static final String VIEW_PARAMS_YEAR = "year";
	private Context context;
	Time mTodayTime;
	private static int startYearX = 25;
	private static int startYearY = 55;
	private static int monthTextColor;

	private int startMonthX = startYearX;
	private int startMonthY = startYearY + 60;
	/**
	 * The static monthTextSize is already 30 here, so this starts as 115 - 30 = 85.
	 */
	private int startMonthOffsetY = startMonthY - monthTextSize;
	private static int monthHeight = 250;
	private static int dayWidth = 30;
	private static int dayHeight = 30;
	private static int yearTextSize = 40;
	private static int yearTextColor = Color.BLACK;
	private static int monthTextSize = 30;
	private static int monthDayTextSize = 16;
	private static int monthDayTextColor = Color.BLACK;
	private static int selectDayCircleRadius = 11;
	public static int CALENDAR_YEAR = 0;
	private int dividerColor;
	private String mTimeZone = Time.getCurrentTimezone();
	protected static final int DEFAULT_SELECTED_MONTH = -1;
	protected int mSelectedMonth = DEFAULT_SELECTED_MONTH;
	Paint mPaint;
	protected boolean mHasSelectedMonth = false;
	private static int mWidth;
	private static int mHeight = 1080;
	protected int mSelectedLeft = -1;
	protected int mSelectedRight = -1;
	protected int mSelectedTop = -1;
	protected int mSelectedBottom = -1;
	protected Rect r = new Rect();
	protected Paint p = new Paint();
	protected int mMonthOutlineColor;
	private int mClickedMonthColor;
	private static final int mClickedAlpha = 128;
	/**
	 * Keys are year strings; values are zero-padded MM-dd day strings.
	 */
	private HashMap<String, ArrayList> events = new HashMap<String, ArrayList>();

	/**
	 * 0-based month of the pressed cell, or -1 when none is marked.
	 */
	private int mClickedMonthIndex = -1;

	public SimpleYearView(Context context) {
		super(context);
		Resources res = context.getResources();
		mPaint = new Paint();
		this.context = context;
		mMonthOutlineColor = res.getColor(ResourceUtil.getColorId(context,
				"mini_month_today_outline_color"));
		mClickedMonthColor = res.getColor(ResourceUtil.getColorId(context,
				"month_clicked_background_color"));

		monthTextColor = res.getColor(ResourceUtil.getColorId(context,
				"main_theme_color"));
		dividerColor = res.getColor(ResourceUtil.getColorId(context,
				"divider_color"));
		mHeight = Tools.dip2px(context, 600);
	}

	public SimpleYearView(Context context, Time now) {
		super(context);
		mPaint = new Paint();
		mTodayTime = now;
		this.context = context;
		mHeight = Tools.dip2px(context, 600);
	}

	public SimpleYearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mPaint = new Paint();
		mTodayTime = new Time(mTimeZone);
		mTodayTime.setToNow();
		mHeight = Tools.dip2px(context, 600);
	}

	public void setYearParams(HashMap<String, Integer> params) {
		mTodayTime = new Time(mTimeZone);
		// Time.set takes day, month, year, so this is January 1 of the given year; a missing
		// "year" key fails when it is unboxed.
		mTodayTime.set(1, 0, params.get(VIEW_PARAMS_YEAR));
		setTag(params);
		if (params.containsKey(VIEW_PARAMS_SELECTED_MONTH)) {
			mSelectedMonth = params.get(VIEW_PARAMS_SELECTED_MONTH);
		}
		// A month selected earlier persists when params omit the key.
		mHasSelectedMonth = (mSelectedMonth != DEFAULT_SELECTED_MONTH);
	}

	/**
	 * The click highlight is drawn last so it overlays the month it covers.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		dealCommonSize(getWidth(), getHeight());
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		drawYear(canvas, mPaint, mTodayTime);
		drawDivider(canvas, mPaint);
		drawTwelveMonths(canvas, mPaint, mTodayTime);
		drawClick(canvas);
	}

	/**
	 * Converts fixed dp values to pixels. The month offset is derived as startMonthY minus
	 * monthTextSize so that hit tests start at the top of the month label.
	 */
	private void dealCommonSize(int width, int height) {
		startYearX = Tools.dip2px(context, 12);
		startYearY = Tools.dip2px(context, 22);

		startMonthX = startYearX;
		startMonthY = startYearY + Tools.dip2px(context, 30);
		monthTextSize = Tools.dip2px(context, 12);
		startMonthOffsetY = startMonthY - monthTextSize;
		monthHeight = Tools.dip2px(context, 125);
		dayWidth = Tools.dip2px(context, 15);
		dayHeight = Tools.dip2px(context, 15);
		selectDayCircleRadius = Tools.dip2px(context, 7);

		yearTextSize = Tools.dip2px(context, 18);
		monthDayTextSize = Tools.dip2px(context, 8);

	}

	private void drawYear(Canvas canvas, Paint paint, Time t) {
		mPaint.setColor(yearTextColor);
		mPaint.setTextSize(yearTextSize);
		canvas.drawText(String.format("%d年", t.year), startYearX, startYearY,
				mPaint);
	}

	private void drawDivider(Canvas canvas, Paint paint) {
		mPaint.setColor(dividerColor);
		// The divider runs 8 dp below the year baseline and across to the measured width.
		int drawY = startYearY + Tools.dip2px(context, 8);
		canvas.drawLine(startYearX, drawY, mWidth, drawY, mPaint);
	}

	private static int monthWidth;

	private void drawTwelveMonths(Canvas canvas, Paint paint, Time t) {
		Time nowTime = new Time();
		nowTime.setToNow();
		int drawX = 0;
		int drawY = 0;
		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 3; j++) {
				// 月份
				int month = j + (i - 1) * 3;
				drawX = startMonthX + (j - 1) * monthWidth;
				drawY = startMonthY + (i - 1) * monthHeight;
				drawMonth(canvas, mPaint, month, drawX, drawY);
				// 画月内日期
				t.set(1, month - 1, t.year);
				boolean isSelectDay = false;
				if (nowTime.month == month - 1 && nowTime.year == t.year) {
					isSelectDay = true;
				}
				drawMonthDay(canvas, mPaint, t, drawX,
						drawY + Tools.dip2px(context, 15), isSelectDay,
						nowTime.monthDay, month);
			}
		}
	}

	private void drawMonth(Canvas canvas, Paint paint, int month, int startX,
			int startY) {
		mPaint.setColor(monthTextColor);
		mPaint.setTextSize(monthTextSize);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawText(String.format("%d月", month), startX, startY, mPaint);
	}

	private void drawMonthDay(Canvas canvas, Paint paint, Time time,
			int startX, int startY, boolean isSelectDay, int selectDay, int month) {
		mPaint.setColor(monthDayTextColor);
		mPaint.setTextSize(monthDayTextSize);
		mPaint.setAntiAlias(true);
		int row = 1;
		int day = 1;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		ArrayList list = events.get(CALENDAR_YEAR + "");
		// The column is the weekday (0 is Sunday), taken for day 1 from normalize and then
		// stepped. Each later Sunday starts a new row; a month starting Wednesday puts day 1 in
		// column 3 and day 5 in row 2, column 0.
		for (int i = 1; i <= 31 && i <= time.getActualMaximum(Time.MONTH_DAY); i++) {
			if (i == 1) {
				time.set(i, time.month, time.year);
				time.normalize(true);
				day = time.weekDay;
			} else {
				day = (day + 1) % 7;
			}
			if (day == 0 && i != 1) {
				row++;

			}
			int drawX = startX + dayWidth * day;
			int drawY = startY + (row - 1) * dayHeight;
			
			if (isSelectDay && selectDay == i) {
				mPaint.setColor(monthTextColor);
				// Today gets a filled theme-colored circle offset 5 dp right and 3 dp up, with
				// white text over it.
				canvas.drawCircle(Tools.dip2px(context, 5) + drawX, drawY - Tools.dip2px(context, 3), selectDayCircleRadius, mPaint);
				mPaint.setColor(Color.WHITE);
				
			} else {
				mPaint.setColor(monthDayTextColor);
			}
			if (i<10) {
				// Single-digit days are nudged right by 4 px.
				drawX+=4;
			}
			canvas.drawText(i + "", drawX, drawY, mPaint);
		
			// paint is mPaint from drawTwelveMonths; the next day resets its color before drawing
			// text.
			paint.setColor(Color.RED);
			if (list!=null&&list.contains(getMonthDay(month, i))) {
				   // 绘制下划线
	
			if (i<10) {
				// The underline sits 2 dp below the baseline, from 2 dp left to 8 dp right, or 10
				// dp for two digits.
				int startPegX=Tools.dip2px(context,2);
				int endPegx=Tools.dip2px(context,8);

			    canvas.drawLine(drawX-startPegX,drawY+startPegX, drawX+endPegx, drawY+startPegX,paint);
			}else {
				int startPegX=Tools.dip2px(context,2);
				int endPegx=Tools.dip2px(context,10);
			  canvas.drawLine(drawX-startPegX,drawY+startPegX, drawX+endPegx, drawY+startPegX,paint);
			}
			}
		}

	}
	
	/**
	 * Zero-pads both parts, e.g. (3, 7) gives "03-07", matching entries from setEventsDate.
	 */
	private String getMonthDay(int month,int day){
		StringBuffer sb=new StringBuffer();
		if (month<10) {
			sb.append("0");
		}
		sb.append(month);
		sb.append("-");
		if (day<10) {
			sb.append("0");	
		}
		sb.append(day);
		return sb.toString();
	}

	/**
	 * 查询点击位置月份
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Time getMonthFromLocation(float x, float y) {
		Time d;

		// Points on or outside the grid edges return null.
		if (x <= startMonthX || x >= startMonthX + (monthWidth * 3)
				|| y <= startMonthOffsetY
				|| y >= startMonthOffsetY + (monthHeight * 4)) {
			return null;
		}
		// With monthWidth 100, monthHeight 250, startMonthX 25 and offset 85, the point (260, 400)
		// gives row 1 and column 2, which is month 6.
		int row = (int) (y - startMonthOffsetY) / monthHeight;
		int column = (int) (x - startMonthX) / monthWidth;
		int month = (column + 1) + row * 3;
		Log.v(TAG, "month:" + month);
		d = new Time(mTimeZone);
		// The result is day 1 of that month in the shown year; its month field is 0-based.
		d.set(1, month - 1, mTodayTime.year);
		return d;
	}

	protected Rect getClickPositionsRect() {

		Rect rect = null;
		if (mClickedMonthIndex != -1) {
			// The index maps back to a cell: index 5 lands in column 2, row 1.
			int left = startMonthX + ((mClickedMonthIndex % 3) * monthWidth);
			int right = left + monthWidth;
			int top = startMonthOffsetY + ((mClickedMonthIndex / 3) * monthHeight);
			int bottom = top + monthHeight;
			rect = new Rect(left, top, right, bottom);
		} else {
			rect = new Rect(0, 0, 0, 0);
		}
		return rect;
	}

	/**
	 * 绘制点击区域背景
	 * 
	 * @param canvas
	 */
	private void drawClick(Canvas canvas) {
		if (mClickedMonthIndex != -1) {
			// setColor also sets alpha, so the previous alpha is saved and restored around the
			// half-transparent fill.
			int alpha = p.getAlpha();
			p.setColor(mClickedMonthColor);
			p.setAlpha(mClickedAlpha);
			r = getClickPositionsRect();
			canvas.drawRect(r, p);
			p.setAlpha(alpha);
		}

	}

	public void clearClickedMonth() {
		mClickedMonthIndex = -1;
		invalidate();
	}

	public void setClickedMonth(float xLocation, float yLocation) {
		Time monthTime = getMonthFromLocation(xLocation, yLocation);
		// A point outside the grid leaves the previous index unchanged.
		if (monthTime != null) {
			mClickedMonthIndex = monthTime.month;
		}
		Log.v(TAG, "mClickedMonthIndex:" + mClickedMonthIndex);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the spec size in every mode, and height is fixed at 600 dp; each month
		// gets a third of the width after the left margin.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		monthWidth = (mWidth - startMonthX) / 3;
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Keeps monthWidth in step when the size changes without a new measure.
		mWidth = w;
		monthWidth = (mWidth - startMonthX) / 3;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public int getmClickedMonthIndex() {
		return mClickedMonthIndex;
	}

	public HashMap<String, ArrayList> getEvents() {
		return events;
	}

}
