/*
 * A panel model that wraps a SimpleYearView. render builds the view for the current year, setYear
 * and setEventsDate feed it a year and event days, and onTouch turns a short tap on a month into a
 * callback. The shown year is also written to the static SimpleYearView.CALENDAR_YEAR, which keys
 * the event lists the view draws. render must run before the other methods, since they use
 * yearView.
 */
package com.peldelia.emp.client.core.yearcalendar;

import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NativeYearCalendar extends NativePanel implements View.OnTouchListener {

	private static final long serialVersionUID = 1L;

	private SimpleYearView yearView = null;

	public NativeYearCalendar(BaseActivity context) {
		super(context);
	}

	public void creatUi() {
		super.creatUi();
	}

	public void render() {
		super.render();

		yearView = new SimpleYearView(context);
		HashMap<String, Integer> drawingParams = new HashMap<String, Integer>();
		Date date=new Date();
		// Date.getYear counts from 1900, so 1900 is added back.
		SimpleYearView.CALENDAR_YEAR=date.getYear()+1900;
		drawingParams.put("year", date.getYear()+1900);
		yearView.setYearParams(drawingParams);
		setNativeWidget(yearView);
		getNativeWidget().setOnTouchListener(this);
	}

	public void setYear(String year) {
		// Input that Tools.isStrEmpty rejects is ignored, and non-numeric text makes parseInt
		// throw. The year is also stored statically so that later event lists are filed under it.
		if (!Tools.isStrEmpty(year)) {
			HashMap<String, Integer> drawingParams = new HashMap<String, Integer>();
			drawingParams.put("year", Integer.parseInt(year));
			SimpleYearView.CALENDAR_YEAR = Integer.parseInt(year);
			yearView.setYearParams(drawingParams);
		}

	}

	public void setEventsDate(String eventsDate) {
		if (!Tools.isStrEmpty(eventsDate)) {
			// The outer first and last characters are stripped, the rest is split on commas, and
			// each piece loses its own first and last character. So ["03-15","12-01"] gives 03-15
			// and 12-01, matching the view's MM-dd keys. The list replaces any earlier one for the
			// current year.
			String[] str = eventsDate
					.substring(1, eventsDate.length() - 1).split(",");
			ArrayList list = new ArrayList();
			for (int i = 0; i < str.length; i++) {
				if (str[i].length() == 0)
					continue;
				list.add(str[i].substring(1, str[i].length() - 1));
			}
			HashMap<String, ArrayList> map = yearView.getEvents();
			map.put(SimpleYearView.CALENDAR_YEAR + "", list);

			yearView.invalidate();
		}

	}

	/** 记录用户按下时的X坐标值 */
	private static int downX;
	/** 记录用户按下时的Y坐标值 */
	private static int downY;
	/** 记录用户松开时的X坐标值 */
	private static int upX;
	/** 记录用户松开时的Y坐标值 */
	private static int upY;

	/**
	 * Down marks the month under the finger. Up fires "<modelId>onMonthClick" with a 1-based month
	 * only if the finger moved at most 30 px on each axis and a month is marked; for example, down
	 * (100,200) and up (120,215) qualifies. Every up or cancel clears the highlight.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			yearView.setClickedMonth(event.getX(), event.getY());

			downX = (int) event.getX();
			downY = (int) event.getY();

			break;

		case MotionEvent.ACTION_UP:

			upX = (int) event.getX();
			upY = (int) event.getY();
			if (upX - downX <= 30 && upY - downY <= 30 && downX - upX <= 30
					&& downY - upY <= 30 && yearView.getmClickedMonthIndex() >= 0) {
				EventManager.callBack(context, this.getModelId()
						+ "onMonthClick", yearView.getmClickedMonthIndex()+1, "");
				yearView.clearClickedMonth();
			} else {
				yearView.clearClickedMonth();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			yearView.clearClickedMonth();
			break;
		}
		return true;
	}

}
