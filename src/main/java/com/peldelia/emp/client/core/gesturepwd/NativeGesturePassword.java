/*
 * Gesture password widget in which GestureView lays out nine PointViews in a 3x3 grid and tracks
 * one finger. A press clears the previous pattern and starts selecting. Each move adds every
 * unselected point whose centre lies within radius of the finger, and lifting the finger reports
 * the result. The selected list, the point styles and the shared line paint are the state that
 * showError and reset change, and reset also reapplies the lineColor property.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：3x3 的 PointView，手指依次划过的点以线相连。抬起手指时把划过的点的序号
 * （按行从 1 到 9）连成的字符串以 modelId+"onComplete" 回调页面。页面校验后可调用
 * showError() 把所划的点显示为错误状态，或调用 reset() 清除；下一次按下时也会先清除。
 */
public class NativeGesturePassword extends BaseWidgetModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_LINE_COLOR = "#2E8CCA";
	private GestureView gestureView;

	public NativeGesturePassword(BaseActivity context) {
		super(context);
		setType("emp-gesturepassword");
	}

	@Override
	public void creatUi() {
		gestureView = new GestureView(context);
		setNativeWidget(gestureView);
	}

	@Override
	public void render() {
		super.render();
		setLineColor(getFinalProperty("lineColor"));
	}

	/**
	 * 连线颜色，没有设置时为 #2E8CCA
	 */
	public void setLineColor(String color) {
		// Color.parseColor throws IllegalArgumentException for text it cannot parse, so an invalid
		// lineColor property fails here.
		gestureView.linePaint.setColor(Color.parseColor(Tools.isStrEmpty(color) ? DEFAULT_LINE_COLOR : color));
		// Redraws at once, so the lines take the new colour immediately.
		gestureView.invalidate();
	}

	/**
	 * 把已划过的点与连线显示为错误状态
	 */
	public void showError() {
		gestureView.showError();
	}

	/**
	 * 清除已划过的点
	 */
	public void reset() {
		gestureView.reset();
	}

	private void onComplete(String password) {
		EventManager.callBack(getContext(), getModelId() + "onComplete", EventManager.getArgs(password));
	}

	/**
	 * 放置 9 个点并处理触摸的视图
	 */
	private class GestureView extends ViewGroup {
		/**
		 * The nine points in grid order, row by row; a point's index here plus one is its digit in
		 * the password.
		 */
		private final List<PointView> points = new ArrayList<PointView>();
		/**
		 * Points in the order the finger reached them. A point never appears twice, because
		 * selectAt skips those already listed.
		 */
		private final List<PointView> selected = new ArrayList<PointView>();
		/**
		 * One paint for every line, so a colour change from showError or reset recolours the whole
		 * pattern.
		 */
		private final Paint linePaint = new Paint();
		/**
		 * Both values are pixels converted from dp. Each point gets a 70dp square, and a touch
		 * selects it within 30dp of its centre.
		 */
		private final int pointSize;
		private final int radius;
		/**
		 * Last touch position, used as the free end of the line that trails from the last selected
		 * point.
		 */
		private float touchX, touchY;
		/**
		 * True from press until lift or cancel; the trailing line is drawn only then.
		 */
		private boolean drawing = false;

		GestureView(Context context) {
			super(context);
			// PointView 以 35dp 为圆心、30dp 为半径绘制，所以每个点占 70dp
			pointSize = Tools.dip2px(context, 70f);
			radius = Tools.dip2px(context, 30f);
			linePaint.setColor(Color.parseColor(DEFAULT_LINE_COLOR));
			linePaint.setStrokeWidth(Tools.dip2px(context, 3f));
			linePaint.setStrokeCap(Paint.Cap.ROUND);
			linePaint.setAntiAlias(true);
			for (int i = 0; i < 9; i++) {
				PointView point = new PointView(context);
				points.add(point);
				addView(point);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 没有指定大小时，每格为点的 4/3
			int defaultSize = pointSize * 4;
			// resolveSize gives the default under UNSPECIFIED, at most the parent's limit under
			// AT_MOST and the parent's size under EXACTLY. E.g. pointSize 140px gives a 560px
			// default and three cells of 186px.
			int width = resolveSize(defaultSize, widthMeasureSpec);
			int height = resolveSize(defaultSize, heightMeasureSpec);
			// Each point is measured at exactly pointSize, whatever size the grid itself gets.
			int spec = MeasureSpec.makeMeasureSpec(pointSize, MeasureSpec.EXACTLY);
			for (PointView point : points) {
				point.measure(spec, spec);
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < points.size(); i++) {
				// Each point is centred in its cell, so hit tests and lines that use
				// centerX/centerY line up with the laid-out views.
				int cx = centerX(i);
				int cy = centerY(i);
				points.get(i).layout(cx - pointSize / 2, cy - pointSize / 2, cx + pointSize / 2, cy + pointSize / 2);
			}
		}

		private int centerX(int index) {
			// A cell is a third of the width by integer division, and index % 3 is the column:
			// width 600, index 5 gives cell 200, column 2, centre 500.
			int cell = getWidth() / 3;
			return cell * (index % 3) + cell / 2;
		}

		private int centerY(int index) {
			// index / 3 is the row: height 600, index 5 gives row 1, centre 300.
			int cell = getHeight() / 3;
			return cell * (index / 3) + cell / 2;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			touchX = event.getX();
			touchY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 划动时不让外层的滚动容器截获触摸
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Clearing before drawing starts means a pattern shown in error stays visible
				// until the next press.
				reset();
				drawing = true;
				selectAt(touchX, touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				selectAt(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				drawing = false;
				// Only a lift that selected at least one point reports; a cancel, or a touch that
				// hit no point, ends silently.
				if (event.getAction() == MotionEvent.ACTION_UP && !selected.isEmpty()) {
					onComplete(getPassword());
				}
				break;
			default:
				break;
			}
			// Redraws on every event so the trailing line follows the finger.
			invalidate();
			// Consuming every event keeps move and up events arriving after the press.
			return true;
		}

		private void selectAt(float x, float y) {
			// Only the current touch position is tested, so a point is not added just for lying
			// between two successive positions.
			for (int i = 0; i < points.size(); i++) {
				PointView point = points.get(i);
				if (selected.contains(point)) {
					continue;
				}
				float dx = x - centerX(i);
				float dy = y - centerY(i);
				// Squared distances avoid a square root. With radius 60px, a touch 36px right of
				// and 48px below a centre gives 1296 + 2304 = 3600 <= 3600, so the point is
				// selected.
				if (dx * dx + dy * dy <= radius * radius) {
					point.setStyle(1);
					selected.add(point);
				}
			}
		}

		private String getPassword() {
			StringBuilder password = new StringBuilder();
			for (PointView point : selected) {
				// indexOf gives the 0-based grid position and +1 makes digits 1-9, so the top row
				// left to right followed by the centre gives 1235.
				password.append(points.indexOf(point) + 1);
			}
			return password.toString();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// 连线画在点的下面
			for (int i = 1; i < selected.size(); i++) {
				// Consecutive selected points are joined centre to centre in selection order.
				int from = points.indexOf(selected.get(i - 1));
				int to = points.indexOf(selected.get(i));
				canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
			}
			if (drawing && !selected.isEmpty()) {
				int last = points.indexOf(selected.get(selected.size() - 1));
				canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
			}
			super.dispatchDraw(canvas);
		}

		void showError() {
			for (PointView point : selected) {
				point.setStyle(2);
			}
			// Red lasts until reset, which reapplies lineColor.
			linePaint.setColor(Color.RED);
			invalidate();
		}

		void reset() {
			for (PointView point : points) {
				point.setStyle(0);
			}
			selected.clear();
			// Reapplying lineColor undoes the red from showError, and setLineColor also
			// invalidates the view.
			setLineColor(getFinalProperty("lineColor"));
		}
	}
}
