/*
 * Builds and styles an Android View from a model's own properties, falling back to a CSS rule, and
 * wires animations and events onto it. render applies these in a fixed order: layout params from
 * the parent, size, corner and border, background, min size, padding, margin, visibility, display,
 * opacity, position, weight, border drawing, tag and events. Each setter writes to the view held
 * in nativeWidget, so a subclass must create it in creatUi or set it with setNativeWidget first.
 * getFinalProperty prefers the model's own property and otherwise reads the lazily cached css
 * rule. Event names from the "events" property install click, long-click, network and touch
 * handlers, and touch input is fed to a GestureDetector built around a MyGestureListener.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.ConnApn;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.other.MyGestureListener;
import com.peldelia.emp.client.core.nativeui.HVScrollView;
import com.peldelia.emp.client.core.nativeui.HorizontalScrollViewExtend;
import com.peldelia.emp.client.core.nativeui.VerticalScrollView;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.CssManager;
import com.peldelia.emp.client.manager.css.CssRule;
import com.peldelia.emp.client.receivers.NetworkStateReceiver;
import com.peldelia.emp.client.uitl.ClassUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 基本控件模型
 *
 */
public abstract class BaseWidgetModel extends WidgetModel implements INativeUIModel, OnTouchListener {

	private static final long serialVersionUID = -3079449229509899412L;
	/**
	 * Null until render or setLayoutParams supplies it. The size, margin and position setters
	 * change this object in place and then reassign it to the view. setWidth and setHeight
	 * dereference it without a null check.
	 */
	private LayoutParams layoutParams = null;
	/**
	 * Maps a tag to the model found for it by findModelByTag, so repeated lookups skip the subtree
	 * walk. This class only adds entries and never removes them.
	 */
	private HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
	private HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();
	/**
	 * Kept in converted units so that setPadding can reapply all four sides whenever one of them
	 * changes.
	 */
	protected int paddingLeft = 0, paddingRight = 0, paddingBottom = 0,
			paddingTop = 0;	
	/**
	 * Holds the raw string, with "100%" already turned into "-1". setBackground compares it
	 * against "-1" and "-2", and setWeight compares it against "-1".
	 */
	private String width = null;// 设置控件宽高以及获取值有误差。因为经过转换了，所以此处设一个变量存储自定义的宽高。
	private String height = null;
	/**
	 * Rule for this model's type and "class" property. render reloads it, and getCssProperty loads
	 * it on first use.
	 */
	CssRule css = null;
	BaseContainerUIModel parent = null;
	/**
	 * A click is accepted only when more than this many milliseconds have passed since the last
	 * accepted one. With a first click at 1000 ms, a click at 1250 is dropped (250) and a click at
	 * 1400 is accepted (400).
	 */
	public static final int MIN_CLICK_DELAY_TIME = 300;	
	
	/**
	 * These strings are compared against the "animalType" field of each entry in getAnimalSet.
	 */
	static String ANIMAL_translate = "translate";
	static String ANIMAL_Alpha = "alpha";
	static String ANIMAL_scale = "scale";
	static String ANIMAL_rotate = "rotate";
	protected View nativeWidget = null;
	/**
	 * Read from the "attrAdapter" property the first time processAttrAdapter runs and reused after
	 * that.
	 */
	private JSONObject attr;//attrAdapter组件使用他
	private int borderWidth = 0;
	private int borderColor = 0;
	private int cornerRadius = 0;
	/**
	 * Set inside the global-layout callback so the deferred background is drawn at measured size
	 * once. Once it is true, setBackground takes the measured-size branch.
	 */
	private boolean hasRender = false;
	/**
	 * Target translation of the last translate entry, converted but taken before the view's left
	 * and top are subtracted.
	 */
	private int endx = 0, endy = 0;
	private View.OnClickListener onClickListener = null;
	private View.OnLongClickListener onLongClickListener = null;
	/**
	 * Shared by the click listeners installed for "emp-image" and for other types.
	 */
	private long lastClickTime = 0;// 双击时间防护
	/**
	 * Replaced by a new instance on every addEvent call. Listeners read this field when an event
	 * fires, so they always use the most recent instance.
	 */
	public MyGestureListener myGesture;
	/**
	 * Created once, by the first event name that needs gestures, at the same moment this model
	 * becomes the view's touch listener.
	 */
	private GestureDetector gesture_detector;

	public BaseWidgetModel() {
	}

	/**
	 * The activity is used for unit conversion with Tools.dip2px and as the target of EventManager
	 * callbacks.
	 */
	public BaseWidgetModel(BaseActivity context) {
		this.context = context;
	}
	
	/**
	 * 兼容以前获取独享NativeView的方式， 获取外观控件View
	 */
	@Override
	public void creatUi() {
	}

	/**
	 * Expects a JSON array string. An empty string, or text that does not parse into an array, is
	 * ignored. Otherwise the combined set from getAnimalSet is started on the view, which replaces
	 * any animation already attached to it.
	 */
	public void setAnimal(String animal) {

		if (!Tools.isStrEmpty(animal)) {
			JSONArray jsonAnimal = null;
			try {
				// Parse failures are swallowed here; a null result is caught by the check that
				// follows.
				jsonAnimal = JSONArray.parseArray(animal);
			} catch (Throwable e) {
			}
			if (jsonAnimal == null) {
				return;
			}

			nativeWidget.startAnimation(getAnimalSet(jsonAnimal));
		}
	}

	/**
	 * Each array element must hold its fields under "content", for example
	 * {"content":{"animalType":"alpha","fromAlpha":1,"toAlpha":0,"duration":500}}. Elements
	 * without "content" are skipped, and an unknown animalType adds nothing. The set does not
	 * share an interpolator, so each child keeps its own. fillAfter keeps the final frame after
	 * the set ends.
	 */
	public AnimationSet getAnimalSet(JSONArray json) {
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(true);
		for (int i = 0; i < json.size(); i++) {
			Animation animal = null;

			JSONObject animaljs1 = json.getJSONObject(i);
			JSONObject animaljs = animaljs1.getJSONObject("content");
			// This id from the entry is passed as the callback argument. The event name is built
			// from this model's own getModelId instead.
			final String modelId = animaljs == null ? null : animaljs.getString("modelId");
			if (animaljs == null) {
				continue;
			}
			// fastjson's getLongValue and getIntValue return 0 for missing keys, so an entry
			// without these fields has zero duration, repeat count and repeat mode.
			long duration = animaljs.getLongValue("duration");
			int repeatCount = animaljs.getIntValue("repeatCount");
			int repeatMode = animaljs.getIntValue("repeatMode");
			String type = animaljs.getString("animalType");
			String interpolatortype = animaljs.getString("interpolator");

			if (ANIMAL_translate.equals(type)) {
				float fromX = 0;
				float toX = 0;
				float fromY = 0;
				float toY = 0;
				// A missing coordinate becomes 0; a present one is converted with Tools.dip2px.
				if (animaljs.getString("fromX") == null) {
					fromX = 0;
				} else {
					fromX = Tools.dip2px(context, animaljs.getString("fromX"));
				}
				if (animaljs.getString("toX") == null) {
					toX = 0;
				} else {
					toX = Tools.dip2px(context, animaljs.getString("toX"));
				}
				if (animaljs.getString("fromY") == null) {
					fromY = 0;
				} else {
					fromY = Tools.dip2px(context, animaljs.getString("fromY"));
				}
				if (animaljs.getString("toY") == null) {
					toY = 0;
				} else {
					toY = Tools.dip2px(context, animaljs.getString("toY"));
				}

				// Keeps the converted targets before they are shifted into the view-relative
				// values used below.
				endx = (int) toX;
				endy = (int) toY;
				// TranslateAnimation offsets are relative to the view's current position, so
				// subtracting getLeft and getTop makes the values act as positions in the parent.
				// With getLeft 100 and converted fromX 100 and toX 300, the deltas become 0 and
				// 200, and the view slides to x = 300.
				toX -= getNativeWidget().getLeft();
				fromX -= getNativeWidget().getLeft();
				toY -= getNativeWidget().getTop();
				fromY -= getNativeWidget().getTop();

				animal = new TranslateAnimation(fromX, toX, fromY, toY);
			}
			if (ANIMAL_Alpha.equals(type)) {
				float fromAlpha = 0;
				float toAlpha = 0;
				if (animaljs.getFloat("fromAlpha") == null) {
					fromAlpha = 0;
				} else {
					fromAlpha = animaljs.getFloat("fromAlpha");
				}
				if (animaljs.getFloat("toAlpha") == null) {
					toAlpha = 0;
				} else {
					toAlpha = animaljs.getFloat("toAlpha");
				}
				animal = new AlphaAnimation(fromAlpha, toAlpha);
			}
			// Scale factors are used raw, without conversion. A missing factor is 0, so leaving
			// out toX collapses the view to zero width. Pivots are fractions of the view's own
			// size, so 0.5 means the centre.
			if (ANIMAL_scale.equals(type)) {
				float fromX = 0;
				float toX = 0;
				float fromY = 0;
				float toY = 0;
				float pivotX = 0;
				float pivotY = 0;
				if (animaljs.getString("fromX") == null) {
					fromX = 0;
				} else {
					fromX = animaljs.getFloat("fromX");
				}
				if (animaljs.getString("toX") == null) {
					toX = 0;
				} else {
					toX = animaljs.getFloat("toX");
				}
				if (animaljs.getString("fromY") == null) {
					fromY = 0;
				} else {
					fromY = animaljs.getFloat("fromY");
				}
				if (animaljs.getString("toY") == null) {
					toY = 0;
				} else {
					toY = animaljs.getFloat("toY");
				}
				if (animaljs.getFloat("pivotX") == null) {
					pivotX = 0;
				} else {
					pivotX = animaljs.getFloat("pivotX");
				}
				if (animaljs.getFloat("pivotY") == null) {
					pivotY = 0;
				} else {
					pivotY = animaljs.getFloat("pivotY");
				}
				animal = new ScaleAnimation(fromX, toX, fromY, toY,
						Animation.RELATIVE_TO_SELF, pivotX,
						Animation.RELATIVE_TO_SELF, pivotY);
			}
			// Degrees are used raw. Pivots, as in scale, are fractions of the view's own size and
			// default to the top-left corner (0, 0).
			if (ANIMAL_rotate.equals(type)) {
				float fromDegrees = 0;
				float toDegrees = 0;
				float pivotX = 0;
				float pivotY = 0;
				if (animaljs.getFloat("fromDegrees") == null) {
					fromDegrees = 0;
				} else {
					fromDegrees = animaljs.getFloat("fromDegrees");
				}
				if (animaljs.getFloat("toDegrees") == null) {
					toDegrees = 0;
				} else {
					toDegrees = animaljs.getFloat("toDegrees");
				}
				if (animaljs.getFloat("pivotX") == null) {
					pivotX = 0;
				} else {
					pivotX = animaljs.getFloat("pivotX");
				}
				if (animaljs.getFloat("pivotY") == null) {
					pivotY = 0;
				} else {
					pivotY = animaljs.getFloat("pivotY");
				}
				animal = new RotateAnimation(fromDegrees, toDegrees,
						Animation.RELATIVE_TO_SELF, pivotX,
						Animation.RELATIVE_TO_SELF, pivotY);
			}

			// 设置属性
			if (animal != null) {
				animal.setDuration(duration);
				animal.setFillAfter(true);
				// The configured count is reduced by one before it goes to setRepeatCount.
				// Configured 3 gives 2 and 1 gives 0; 0 gives -1, which is moved back to 0.
				repeatCount--;
				if(repeatCount == -1)
					repeatCount = 0;
				// Mode 2 matches Animation.REVERSE. The count is doubled and one is added, so
				// configured 3 becomes 2 and then 5, giving six passes, or three forward-and-back
				// pairs.
				if(repeatMode == 2)
					repeatCount = repeatCount * 2 + 1;
				animal.setRepeatCount(repeatCount);
				animal.setRepeatMode(repeatMode);
				animal.setInterpolator(getAnimalInterpolator(interpolatortype));
				// Event names are this model's id plus a suffix; an id of "btn1" gives
				// "btn1onAnimationStart". Each child animation gets its own listener, so a set
				// with two entries fires start and end twice. The view is not clickable between a
				// child's start and its end.
				animal.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						EventManager.callBack(context, getModelId() + "onAnimationStart", EventManager.getArgs(modelId));
						getNativeWidget().setClickable(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						EventManager.callBack(context, getModelId() + "onAnimationRepeat", EventManager.getArgs(modelId));
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						EventManager.callBack(context, getModelId() + "onAnimationEnd", EventManager.getArgs(modelId));
						getNativeWidget().setClickable(true);
					}
				});
				animationSet.addAnimation(animal);
			}

		}
		return animationSet;
	}

	/**
	 * Codes "0" to "3" select accelerate-decelerate, accelerate, decelerate and linear. Any other
	 * value, including null, falls back to accelerate-decelerate.
	 */
	public Interpolator getAnimalInterpolator(String type) {
		if ("0".equals(type)) {
			return new AccelerateDecelerateInterpolator();
		} else if ("1".equals(type)) {
			return new AccelerateInterpolator();
		} else if ("2".equals(type)) {
			return new DecelerateInterpolator();
		} else if ("3".equals(type)) {
			return new LinearInterpolator();
		} else
			return new AccelerateDecelerateInterpolator();
	}

	/**
	 * Takes effect only when the params are AbsoluteLayout.LayoutParams; under other layouts "top"
	 * is ignored, as are empty values.
	 */
	public void setTop(String v) {
		if (!Tools.isStrEmpty(v)) {
			LayoutParams p = getLayoutParams();
			if (p instanceof AbsoluteLayout.LayoutParams) {
				((AbsoluteLayout.LayoutParams) p).y = Tools.dip2px(context, v);
				nativeWidget.setLayoutParams(p);
			}
		}
	}

	/**
	 * Returns the stored y in converted units, not the string that was set. It returns "0" when
	 * the params are not absolute-layout params.
	 */
	public String getTop() {
		int y = 0;
		LayoutParams p = getLayoutParams();
		if (p instanceof AbsoluteLayout.LayoutParams) {
			y = ((AbsoluteLayout.LayoutParams) p).y;
		}
		return y + "";
	}

	public void setLeft(String v) {
		if (!Tools.isStrEmpty(v)) {
			LayoutParams p = getLayoutParams();
			if (p instanceof AbsoluteLayout.LayoutParams) {
				((AbsoluteLayout.LayoutParams) p).x = Tools.dip2px(context, v);
				nativeWidget.setLayoutParams(p);
			}
		}
	}

	public String getLeft() {
		int x = 0;
		LayoutParams p = getLayoutParams();
		if (p instanceof AbsoluteLayout.LayoutParams) {
			x = ((AbsoluteLayout.LayoutParams) p).x;
		}
		return x + "";
	}

	/**
	 * The argument is ignored; it only clears the view's current animation.
	 */
	public void clearAnimation(String v) {
		nativeWidget.clearAnimation();
	}

	/**
	 * Existing params are returned as they are. The parent is asked only when there are none yet
	 * and a parent is set. The result is null when neither holds.
	 */
	public LayoutParams getLayoutParamFromParent() {
		// 尚无布局参数时，由父容器创建
		if (layoutParams == null && getParent() != null) {
			return getParent().createLayoutParams(this);
		} else {
			return layoutParams;
		}
	}

	public void setMinHeight(String minHeight) {
		if (!Tools.isStrEmpty(minHeight)) {
			getNativeWidget().setMinimumHeight(Tools.dip2px(context, minHeight));
		}
	}

	public void setMinWidth(String minWidth) {
		if (!Tools.isStrEmpty(minWidth)) {
			getNativeWidget().setMinimumWidth(Tools.dip2px(context, minWidth));
		}
	}

	/**
	 * Each margin is resolved from the model first and then from CSS. Null values, or params that
	 * are not MarginLayoutParams, leave that side unchanged.
	 */
	public void processMargin() {
		String mt = getFinalProperty("marginTop");
		setMarginTop(mt);
		String ml = getFinalProperty("marginLeft");
		setMarginLeft(ml);
		String mb = getFinalProperty("marginBottom");
		setMarginBottom(mb);
		String mr = getFinalProperty("marginRight");
		setMarginRight(mr);
	}

	/**
	 * Only non-null sides update their field. setPadding then reapplies all four sides, so any
	 * side left out keeps its earlier value, which starts at 0.
	 */
	public void processPadding() {
		String pt = getFinalProperty("paddingTop");
		if (pt != null) {
			paddingTop = Tools.dip2px(context, pt);
			setPadding();
		}
		String pl = getFinalProperty("paddingLeft");
		if (pl != null) {
			paddingLeft = Tools.dip2px(context, pl);
			setPadding();
		}
		String pb = getFinalProperty("paddingBottom");
		if (pb != null) {
			paddingBottom = Tools.dip2px(context, pb);
			setPadding();
		}
		String pr = getFinalProperty("paddingRight");
		if (pr != null) {
			paddingRight = Tools.dip2px(context, pr);
			setPadding();
		}
	}

	public void processWH() {
		setWidth(getFinalProperty("width"));
		setHeight(getFinalProperty("height"));
	}

	/**
	 * 获取指定属性值，如果自身设置了属性，就用自身的，如果没有，就选用 CSS 中同名属性
	 * 
	 * @param key
	 * @return
	 */
	public String getFinalProperty(String key) {
		// Only null falls through to CSS. An own value that is an empty string therefore hides the
		// CSS value.
		String p = null;
		p = getProperty(key);
		if (p == null) {
			p = getCssProperty(key);
		}
		return p;
	}

	/**
	 * 获取 CSS 中的相应属性
	 * 
	 * @param key
	 * @return
	 */
	private String getCssProperty(String key) {
		// Uses the CSS name from CssManager.convertCssName when a mapping exists, and otherwise
		// the key as given.
		String cvKey = CssManager.convertCssName(key);
		if (cvKey != null) {
			key = cvKey;
		}
		// 检查 css 是否为空，为空则先根据类型和 class 获取
		if (css == null) {
			css = CssManager.getCssRule(getType(), getProperty("class"));
		}
		return css.getPropertyValue(key);
	}

	/**
	 * 获取真正的NativeView
	 */
	@Override
	public View getNativeWidget() {
		return nativeWidget;
	}

	/**
	 * 设置Widget
	 */
	@Override
	public void setNativeWidget(View nativeWidget) {
		this.nativeWidget = nativeWidget;
	}

	/**
	 * 设置tag，用于内容的查找
	 * 
	 * @param tag
	 *            属性值
	 */
	@Override
	public void setTag(String tag) {
		// A null tag is ignored, so rendering without a "tag" property keeps the earlier tag.
		if (tag != null) {
			this.tag = tag;
		}
	}

	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * Returns the live map, not a copy; changes made by callers affect later lookups.
	 */
	public HashMap<String, BaseWidgetModel> getTagViews() {
		return tagViews;
	}

	public void setTagViews(HashMap<String, BaseWidgetModel> tagViews) {
		this.tagViews = tagViews;
	}

	/**
	 * 外观的初始化
	 */
	@Override
	public void render() {
		// The view must exist before anything below runs. Layout params are applied before size
		// and margins because those setters change them. Corner radius and border width come
		// before setBackground, which reads both. Opacity comes after the background because its
		// fallback changes the background's alpha. When both visibility and display are set,
		// display applies second and overrides it.
		creatUi();
		css = CssManager.getCssRule(getType(), getProperty("class"));
		LayoutParams p = getLayoutParamFromParent();
		if (p != null)
			setLayoutParams(p);
		// Reads the field rather than p, so params set earlier through setLayoutParams are still
		// applied when the parent returns nothing.
		if (layoutParams != null)
			getNativeWidget().setLayoutParams(layoutParams);

		processWH();
		setCornerRadius(getFinalProperty("cornerRadius"));
		setBorderWidth(getFinalProperty("borderWidth"));
		setBorderColor(getFinalProperty("borderColor"));
		setBackground();
		setMinHeight(getFinalProperty("minHeight"));
		setMinWidth(getFinalProperty("minWidth"));
		processPadding();
		processMargin();

		setVisibility(getFinalProperty("visibility"));
		setDisplay(getFinalProperty("display"));
		setOpacity(getFinalProperty("opacity"));
		setLeft(getFinalProperty("left"));
		setTop(getFinalProperty("top"));
		setWeight(getFinalProperty("weight"));
		processBorder();
		
		// Tag and events are read from the model's own properties only, never from CSS.
		setTag(getProperty("tag"));
		setEvents(getProperty("events"));

		// The model id becomes the view's content description.
		getNativeWidget().setContentDescription(getModelId());
	}

	/**
	 * 设置背景。宽高为匹配内容或拥有圆角值时，等控件测量完成后再按实际大小设置背景图。
	 */
	@Override
	public void setBackground() {
		// There are three paths. If an own image is set and the size is unset, "-1", "-2" or a
		// radius is present, drawing waits for the first global layout, which sets hasRender and
		// calls this method again. After that, the image is drawn at the measured size. Otherwise
		// colors are applied and CSS images are considered. The listener stays registered, and
		// hasRender stops it from redrawing.
		String backgroundImage = getProperty("backgroundImage");
		if (backgroundImage != null && !backgroundImage.equals("")
				&& (width == null || width.equals("-2") || width.equals("-1")
						|| height == null || height.equals("-2")
						|| height.equals("-1") || cornerRadius > 0)
				&& !hasRender) {
			getNativeWidget().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							if (!hasRender) {
								hasRender = true;
								setBackground();
							}
						}
					});
		} else if (hasRender) {// 如果是在控件被测量真正创建出来之后再进行设置的背景。
			int viewWidth = getNativeWidget().getWidth();
			int viewHeight = getNativeWidget().getHeight();
			// A zero measured size returns without drawing. hasRender is already true, so the
			// listener does not call back again.
			if (viewWidth == 0 || viewHeight == 0) {
				return;
			}
			setBackgroundImage(backgroundImage, viewWidth, viewHeight);
			setOpacity(getFinalProperty("opacity"));
		} else {
			// An own color with no own image sets only the color. Otherwise the final color is
			// applied first, and then the image is chosen: from CSS when no own image exists,
			// along with a pressed image from the model or CSS, or else the own image with an own
			// pressed image only.
			String backgroundColor = getProperty("backgroundColor");
			if (backgroundColor != null && backgroundImage == null) {
				setBackgroundColor(backgroundColor);
			} else {
				setBackgroundColor(getFinalProperty("backgroundColor"));
				String pressBackgroundImage = null;
				String focusBackgroundImage = null;
				if (backgroundImage == null) {
					backgroundImage = getCssProperty("backgroundImage");
					pressBackgroundImage = getFinalProperty("backgroundImagePress");
				} else {
					pressBackgroundImage = getProperty("backgroundImagePress");
				}
				if (!Tools.isStrEmpty(backgroundImage)) {
					// 可拉伸的背景图
					if (getFinalProperty("stretchTop") != null) {
						// Once stretchTop is present, the other three stretch values must also be
						// integer strings, because Integer.parseInt throws on null or non-numeric
						// text.
						int stretchTop = Integer.parseInt(getFinalProperty("stretchTop"));
						int stretchBottom = Integer.parseInt(getFinalProperty("stretchBottom"));
						int stretchLeft = Integer.parseInt(getFinalProperty("stretchLeft"));
						int stretchRight = Integer.parseInt(getFinalProperty("stretchRight"));
						Drawable drawable = ImageUtil.getDrawableByState(context,
								backgroundImage, pressBackgroundImage,
								focusBackgroundImage, stretchTop, stretchBottom, stretchLeft,
								stretchRight);
						getNativeWidget().setBackgroundDrawable(drawable);
					} else {
						if (cornerRadius > 0) {
							// Uses the view's current size, which is 0 before the first layout.
							setBackgroundImage(backgroundImage,getNativeWidget().getWidth(), getNativeWidget().getHeight());
						} else if (pressBackgroundImage == null) {
							setBackgroundImage(backgroundImage);
						} else {
							ImageUtil.getIImageCache().setViewsBackGround(
									getNativeWidget(), backgroundImage,
									pressBackgroundImage, focusBackgroundImage);
						}
					}
				}
			}
		}
	}

	/**
	 * Passes the radius and border width to the image cache together with the size. An empty name
	 * does nothing.
	 */
	private void setBackgroundImage(String backgroundImage, int width, int height) {
		if (!Tools.isStrEmpty(backgroundImage)) {
			ImageUtil.getIImageCache().setViewsBackGround(getNativeWidget(), backgroundImage, width, height, cornerRadius, borderWidth);
		}
	}

	/**
	 * 设置背景图
	 * 
	 * @param backgroundImage
	 */
	public void setBackgroundImage(String backgroundImage) {
		// Sets the own backgroundColor property to "", not null, so getFinalProperty no longer
		// falls back to a CSS color. The measured size is used only when both dimensions are
		// positive. Empty input removes the background drawable.
		if (!Tools.isStrEmpty(backgroundImage)) {
			setProperty("backgroundColor", "");
			if (getNativeWidget().getWidth() > 0 && getNativeWidget().getHeight() > 0) {
				setBackgroundImage(backgroundImage, getNativeWidget().getWidth(), getNativeWidget().getHeight());
			} else {
				ImageUtil.getIImageCache().setViewsBackGround(getNativeWidget(), backgroundImage);
			}
		} else {
			getNativeWidget().setBackgroundDrawable(null);
		}
	}

	/**
	 * 设置宽度
	 * 
	 * @param width
	 *            属性值
	 */
	@Override
	public void setWidth(String width) {
		// "100%" becomes "-1" before conversion, and the raw string is kept in width.
		// setWeight(null) then gives a "-1" width weight 1 inside an HBox NativePanel. Null input
		// changes nothing.
		if (width != null) {
			if ("100%".equals(width)) {
				width = "-1";
			}
			this.width = width;
			getLayoutParams().width = Tools.dip2px(context, width);
			setWeight(null);
			getNativeWidget().setLayoutParams(layoutParams);
		}
	}

	/**
	 * 获取宽度
	 */
	@Override
	public String getWidth() {
		// Returns the measured pixel width as a string, not the value that was set. It is "0"
		// before layout.
		return getNativeWidget().getWidth() + "";
	}

	/**
	 * 设置高度
	 * 
	 * @param height
	 *            属性值
	 */
	@Override
	public void setHeight(String height) {
		// height is stored before setWeight runs, so the weight decision sees the new value.
		if (height != null) {
			if ("100%".equals(height)) {
				height = "-1";
			}
			this.height = height;
			setWeight(null);
			getLayoutParams().height = Tools.dip2px(context, height);
			getNativeWidget().setLayoutParams(layoutParams);
		}
	}

	/**
	 * 获取高度
	 */
	@Override
	public String getHeight() {
		return getNativeWidget().getHeight() + "";
	}

	/**
	 * 设置上边界
	 * 
	 * @param marginTop
	 */
	@Override
	public void setMarginTop(String marginTop) {
		// Ignored unless the params are MarginLayoutParams. In that case the getter reports "0".
		if (marginTop != null && layoutParams instanceof MarginLayoutParams) {
			((MarginLayoutParams) layoutParams).topMargin = Tools.dip2px(
					context, marginTop);
			getNativeWidget().setLayoutParams(getLayoutParams());
		}
	}

	/**
	 * 获取上边界
	 */
	@Override
	public String getMarginTop() {
		// Reports the margin in converted units, as stored in the params.
		return !(layoutParams instanceof MarginLayoutParams) ? "0"
				: ((MarginLayoutParams) getLayoutParams()).topMargin + "";
	}

	/**
	 * 设置左边界
	 * 
	 * @param marginLeft
	 *            属性值
	 */
	@Override
	public void setMarginLeft(String marginLeft) {
		if (marginLeft != null && layoutParams instanceof MarginLayoutParams) {
			((MarginLayoutParams) getLayoutParams()).leftMargin = Tools
					.dip2px(context, marginLeft);
			getNativeWidget().setLayoutParams(getLayoutParams());
		}
	}

	/**
	 * 获取级左边界
	 */
	@Override
	public String getMarginLeft() {
		return !(layoutParams instanceof MarginLayoutParams) ? "0"
				: ((MarginLayoutParams) getLayoutParams()).leftMargin + "";
	}

	/**
	 * 设置右边界
	 * 
	 * @param marginRight
	 *            属性值
	 */
	@Override
	public void setMarginRight(String marginRight) {
		if (marginRight != null && layoutParams instanceof MarginLayoutParams) {
			((MarginLayoutParams) getLayoutParams()).rightMargin = Tools
					.dip2px(context, marginRight);
			getNativeWidget().setLayoutParams(getLayoutParams());
		}
	}

	/**
	 * 获取右边界
	 */
	@Override
	public String getMarginRight() {
		return !(layoutParams instanceof MarginLayoutParams) ? "0"
				: ((MarginLayoutParams) getLayoutParams()).rightMargin + "";
	}

	/**
	 * 设置底边距
	 * 
	 * @param marginBottom
	 *            属性值
	 */
	@Override
	public void setMarginBottom(String marginBottom) {
		if (marginBottom != null && layoutParams instanceof MarginLayoutParams) {
			((MarginLayoutParams) getLayoutParams()).bottomMargin = Tools
					.dip2px(context, marginBottom);
			getNativeWidget().setLayoutParams(getLayoutParams());
		}
	}

	/**
	 * 获取底部边距
	 */
	@Override
	public String getMarginBottom() {
		return !(layoutParams instanceof MarginLayoutParams) ? "0"
				: ((MarginLayoutParams) getLayoutParams()).bottomMargin + "";
	}

	/**
	 * 设置内容四边内边距值
	 */
	public void setPadding() {
		// Always sends all four cached sides to the view together.
		getNativeWidget().setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
	}

	/**
	 * 设置顶部距离
	 * 
	 * @param paddingTop
	 *            属性值
	 */
	@Override
	public void setPaddingTop(String paddingTop) {
		// The value is converted with Tools.dip2px and reapplied with the other three cached
		// sides. Null input leaves the padding unchanged.
		if (paddingTop != null) {
			this.paddingTop = Tools.dip2px(context, paddingTop);
			setPadding();
		}
	}

	/**
	 * 获取顶部边距
	 */
	@Override
	public String getPaddingTop() {
		// Returns the converted value, not the string that was passed in.
		return "" + paddingTop;
	}

	/**
	 * 设置左边距
	 * 
	 * @param paddingLeft
	 *            属性值
	 */
	@Override
	public void setPaddingLeft(String paddingLeft) {
		if (paddingLeft != null) {
			this.paddingLeft = Tools.dip2px(context, paddingLeft);
			setPadding();
		}
	}

	/**
	 * 获取左边距
	 */
	@Override
	public String getPaddingLeft() {
		return paddingLeft + "";
	}

	/**
	 * 设置右边距
	 * 
	 * @param paddingRight
	 *            属性值
	 */
	@Override
	public void setPaddingRight(String paddingRight) {
		if (paddingRight != null) {
			this.paddingRight = Tools.dip2px(context, paddingRight);
			setPadding();
		}
	}

	/**
	 * 获取右边距 返回右边距的大小
	 */
	@Override
	public String getPaddingRight() {
		return paddingRight + "";
	}

	/**
	 * 设置底边距
	 * 
	 * @param paddingBottom
	 *            属性值
	 */
	@Override
	public void setPaddingBottom(String paddingBottom) {
		if (paddingBottom != null) {
			this.paddingBottom = Tools.dip2px(context, paddingBottom);
			setPadding();
		}
	}

	/**
	 * 获取底边距
	 */
	@Override
	public String getPaddingBottom() {
		return paddingBottom + "";
	}

	/**
	 * 设置容器
	 * 
	 * @param uiModel
	 */
	@Override
	public void setParent(BaseContainerUIModel uiModel) {
		this.parent = uiModel;
	}

	/**
	 * 获取容器
	 * 
	 * @return 容器
	 */
	@Override
	public BaseContainerUIModel getParent() {
		return parent;
	}

	@Override
	public String getValue() {
		return getProperty("value");
	}

	/**
	 * 根据 attrAdapter 中与该值对应的配置设置控件属性
	 * 
	 * @param value
	 *            属性值
	 */
	@Override
	public void setValue(String value) {
		// The value selects an entry in attrAdapter; it is not stored as a property by this
		// method.
		processAttrAdapter(value);
	}
	
	/**
	 * Each key k is turned into a call to "set" plus k with its first letter upper-cased, using a
	 * string argument, through ClassUtil.fireObjectMethod. "value" is skipped, because setValue
	 * would re-enter processAttrAdapter. For width and height, the adapter key replaces the
	 * configured value: {"width":"x"} with _value "1" calls setWidth("1").
	 */
	public void setUiProperties(JSONObject properties, String _value) {

		if (properties == null) {
			return;
		}

		for (Iterator<?> it = properties.keySet().iterator(); it.hasNext();) {
			String key = it.next().toString();
			if ("value".equals(key))
				continue;
			String method = "set" + Tools.toUpperCaseFirstOne(key);
			String value = properties.getString(key);
			if ("width".equals(key) || "height".equals(key))
				value = _value;
			ClassUtil.fireObjectMethod(this, method, value);
		}
	}

	/*
	 * 设置背景颜色
	 */
	@Override
	public void setBackgroundColor(String backgroudColor) {
		// The color is always stored as a property. With a non-zero border width the view is only
		// invalidated, and setBackgroundColor is not called on it. Empty input is ignored.
		if (!Tools.isStrEmpty(backgroudColor)) {
			setProperty("backgroundColor", backgroudColor);
			if(borderWidth != 0){
				getNativeWidget().invalidate();
			} else {
				getNativeWidget().setBackgroundColor(
						Tools.parseColor(backgroudColor));
			}
		}
	}

	/*
	 * 获取背景颜色
	 */
	@Override
	public String getBackgroundColor() {
		return getFinalProperty("backgroundColor");
	}

	/**
	 * 获取visibility
	 */
	@Override
	public String getVisibility() {
		return getFinalProperty("visibility");
	}

	/**
	 * 设置visibility
	 * 
	 * @param visibility
	 *            visible/true 时显示，hidden/false 时隐藏。
	 */
	@Override
	public void setVisibility(String visibility) {
		// "visible"/"true" shows the view, while "hidden"/"false" hides it but keeps its space.
		// Any other value has no effect.
		if (visibility != null) {

			if ("visible".equals(visibility) || "true".equals(visibility)) {
				getNativeWidget().setVisibility(View.VISIBLE);
			}
			if ("hidden".equals(visibility) || "false".equals(visibility)) {
				getNativeWidget().setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 设置布局管理器控件是否显示
	 * 
	 * @param display
	 */
	@Override
	public void setDisplay(String display) {
		// "none"/"false" sets GONE, which removes the view from layout, and "block"/"true" shows
		// it. Other values do nothing.
		if (display != null) {

			if ("block".equals(display) || "true".equals(display)) {
				getNativeWidget().setVisibility(View.VISIBLE);
			}
			if ("none".equals(display) || "false".equals(display)) {
				getNativeWidget().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取布局管理器控件是否显示
	 */
	@Override
	public String getDisplay() {
		return getFinalProperty("display");
	}

	/**
	 * 设置不透明属性
	 * 
	 * @param opacity
	 */
	@Override
	public void setOpacity(String opacity) {
		if (opacity != null) {
			// Float.parseFloat sits outside the try block, so a non-numeric value throws
			// NumberFormatException to the caller.
			float opa = Float.parseFloat(opacity);
			// 通过反射调用 setAlpha，没有该方法时改为设置背景的透明度
			Class<View> c = View.class;
			Method m;
			try {
				m = c.getMethod("setAlpha", float.class);
				if (m != null)
					m.invoke(getNativeWidget(), opa);
			} catch (NoSuchMethodException e) {
				// This fallback runs when View has no setAlpha. It scales the background alpha
				// instead: 0.5 gives (int) 127.5 = 127. Views without a background are left
				// unchanged.
				int count = (int) (255 * opa);
				if (getNativeWidget().getBackground() != null)
					getNativeWidget().getBackground().setAlpha(count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取不透明属性
	 */
	@Override
	public String getOpacity() {
		return getFinalProperty("opacity");
	}

	/**
	 * 获取布局参数
	 */
	public LayoutParams getLayoutParams() {
		return layoutParams;
	}

	/**
	 * 设置布局参数
	 */
	@Override
	public void setLayoutParams(LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

	/**
	 * Activity上下文
	 */
	@Override
	public BaseActivity getContext() {
		return context;
	}

	/**
	 * 设置上下文
	 * 
	 * @param context
	 */
	@Override
	public void setContext(BaseActivity context) {
		this.context = context;
	}

	/**
	 * Applies only when the view's current params are LinearLayout.LayoutParams and the parent is
	 * a NativePanel. An explicit weight is parsed as a float. Without one, a "-1" width in an
	 * HBox, or a "-1" height in a VBox whose position is not "relative", gets weight 1. Otherwise
	 * the weight is untouched.
	 */
	public void setWeight(String weight) {
		if (getNativeWidget().getLayoutParams() instanceof LinearLayout.LayoutParams) {
			if (weight != null && getParent() instanceof NativePanel) {// 设置了weight值时直接使用，不做特殊处理
				((LinearLayout.LayoutParams) getNativeWidget()
						.getLayoutParams()).weight = Float.parseFloat(weight);
			} else if (getParent() instanceof NativePanel) {
				String pLayout = getParent().getFinalProperty("layout");
				if ("-1".equals(width) && "HBox".equals(pLayout)) {
					((LinearLayout.LayoutParams) getNativeWidget()
							.getLayoutParams()).weight = 1;
				}
				if ("-1".equals(height)
						&& ("VBox".equals(pLayout) && !"relative"
								.equals(getFinalProperty("position")))) {
					((LinearLayout.LayoutParams) getNativeWidget()
							.getLayoutParams()).weight = 1;
				}
			}
		}
	}

	/*
	 * 设置按下时预先存在的内部图像资源
	 */
	public void setPressBackgroundImage(String value) {
		if (!Tools.isStrEmpty(value)) {
			// Stored under "backgroundImagePress", the key that setBackground reads for the
			// pressed image.
			setProperty("backgroundImagePress", value);
		}
	}

	/*
	 * 设置文件的路径，或者指向一个内部图像资源
	 */
	public void setNormalBackgroundImage(String value) {
		if (!Tools.isStrEmpty(value)) {
			setProperty("backgroundImage", value);
		}
	}

	/*
	 * 设置获得焦点时预先存在的内部图像资源
	 */
	public void setFocuseBackgroundImage(String value) {
		if (!Tools.isStrEmpty(value)) {
			setProperty("focuseBackgroundImage", value);
		}
	}
	
	/**
	 * Checks this model's cache first, then its own tag, then a depth-first walk of a container's
	 * children; the first match is cached. A leaf that does not match returns null, and so does a
	 * container in which no child matches. Each child's own cache is filled along the way.
	 */
	public BaseWidgetModel findModelByTag(String tag) {
		BaseWidgetModel n = null;

		// 如果在缓存中找到，则直接设置，否则就遍历下级控件，找到后，在保存到 tagWidget 字段中，用于缓存
		if (tagViews.containsKey(tag)) {
			n = tagViews.get(tag);
		} else if (this.tag != null && this.tag.equals(tag)) {
			tagViews.put(tag, this);
			n = this;
		} else if (this instanceof BaseContainerUIModel) {
			BaseContainerUIModel container = (BaseContainerUIModel) this;
			for (int i = 0; i < container.getChildren().size(); i++) {
				n = container.getChildren().get(i).findModelByTag(tag);
				if (n != null) {
					tagViews.put(tag, n);
					break;
				}
			}
		} else {
			return null;
		}

		return n;
	}
	
	/**
	 * Always returns "". A new MyGestureListener is created for each name, so the view's context
	 * must be a BaseActivity. "emp-text" installs nothing further. "emp-image" and other types
	 * handle clicks and gestures separately, and only other types handle network changes and
	 * scrollable panels.
	 */
	public String addEvent(String methodName) {
		if (methodName != null) {
			myGesture = new MyGestureListener((BaseActivity) getNativeWidget().getContext(), getModelId(),type, this);
			if("emp-text".equals(type)){
				if (gesture_detector == null) {
				}
			} else if ("emp-image".equals(type)) {
				if ("onClick".equals(methodName)) {
					getNativeWidget().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A click at 1000 ms followed by one at 1200 ms is dropped, because
							// 200 is not greater than MIN_CLICK_DELAY_TIME.
							long currentTime = Calendar.getInstance().getTimeInMillis();
							if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
								lastClickTime = currentTime;
								EventManager.callBack(context, getModelId() + "onClick", "[]");
								myGesture.dealEvent("onClick");
								// The event maps are reset only when exactly one key remains after
								// the callback.
								if (EventManager.eventMaps.keySet().size() == 1) {
									EventManager.resetEventMaps();
								}
							}
						}
					});
				}
				
				// Installed on every call when scalable is "true", whatever the event name.
				// Returning false leaves the long press unconsumed.
				if ("true".equals(getProperty("scalable"))) {
					getNativeWidget().setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							EventManager.callBack(context, getModelId() + "onClickHold", "");
							myGesture.dealEvent("onClickHold");
							return false;
						}
					});
				}
				
				// Names are matched by substring, so "onSwipeLeft" and "onSwipeUp" both match
				// "Swipe". The detector and touch listener are installed only on the first match.
				if ((methodName != null && (methodName.contains("Swipe"))) || methodName.contains("onClickHold") 
						|| methodName.contains("onPressUp") || methodName.contains("onPressDown")) {
					if (gesture_detector == null) {
						gesture_detector =  new GestureDetector(myGesture);
						getNativeWidget().setOnTouchListener(this);
						getNativeWidget().setLongClickable(true);
					}
				}
			} else {
				if ("onClick".equals(methodName)) {// 过滤双击操作
					
					OnClickListener clickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							long currentTime = Calendar.getInstance().getTimeInMillis();
							if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
								lastClickTime = currentTime;
								EventManager.callBack(context, getModelId() + "onClick", "[]");
								myGesture.dealEvent("onClick");
								if (EventManager.eventMaps.keySet().size() == 1) {
									EventManager.resetEventMaps();
								}
							}
						}
					};

					// 处理panel可滚动的情况
					String scorll = getProperty("overflow");
					// For scrollable panels the view is a scroll container, and the listener goes
					// on its first child. The overflow value must match the container class used
					// in the cast: "y" for vertical, "x" for horizontal, "xy" for both. Any other
					// non-empty value installs no click listener.
					if ("emp-panel".equals(type)
							&& !Tools.isStrEmpty(scorll)) {
						if ("y".equals(scorll)) {
							((VerticalScrollView) getNativeWidget())
									.getChildAt(0).setOnClickListener(clickListener);
						} else if ("x".equals(scorll)) {
							((HorizontalScrollViewExtend) getNativeWidget())
									.getChildAt(0).setOnClickListener(clickListener);
						} else if ("xy".equals(scorll)) {
							((HVScrollView) getNativeWidget())
									.getChildAt(0).setOnClickListener(clickListener);

						}
					} else {
						getNativeWidget().setOnClickListener(clickListener);
					}
				}
	
				if ("onNetStateChanged".equals(methodName)) {
					// Stores the current network type in BaseActivity.netWorkType, using "" when
					// ConnApn reports its no-network string. This model's id is then registered
					// with NetworkStateReceiver.
					BaseActivity.netWorkType = ConnApn.getCurrentNetType(context).equals("无网络") ? "" : ConnApn.getCurrentNetType(context);
					NetworkStateReceiver.registerListener(getModelId(), context);
				}
				if ((methodName != null && (methodName.contains("Swipe"))) || methodName.contains("onClickHold") 
						|| methodName.contains("onPressUp") || methodName.contains("onPressDown")) {
					if (gesture_detector == null) {
						gesture_detector =  new GestureDetector(myGesture);
						getNativeWidget().setOnTouchListener(this);
						getNativeWidget().setLongClickable(true);
					}
				}
				
			}
		}
		return "";
	}

	/**
	 * 设置事件触发的方法名
	 * @param events  json串，如：["onSwipeUp","onDbClick","onLongClick"]
	 */
	public void setEvents(String events) {
		if (events != null) {
			// The string must be a JSON array; names are passed to addEvent in array order. JSON
			// of another shape fails the cast.
			JSONArray json = (JSONArray) JSONArray.parse(events);
			if(json != null){
				for(int i = 0;i < json.size();i ++){
					addEvent(json.getString(i));
				}
			}
		}
	}

	/**
	 * DOWN marks the view pressed and feeds the detector. UP clears pressed, sends onPressUp with
	 * raw screen coordinates, feeds the detector and resets the event maps. MOVE only feeds the
	 * detector. Detector exceptions are logged in debug mode only. Only UP returns true; DOWN and
	 * MOVE return false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			try {
				gesture_detector.onTouchEvent(event);
			} catch (Exception e) {
				if (Log.isDebug()) {
					Log.d("event", "down事件已经捕获过了!");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			EventManager.callBack(context, modelId + "onPressUp", event.getRawX(), event.getRawY());
			myGesture.dealEvent("onPressUp");
			try {
				gesture_detector.onTouchEvent(event);
				EventManager.resetEventMaps();
			} catch (Exception e) {
				if (Log.isDebug()) {
					Log.d("event", "up事件已经捕获过了!");
				}
			}
			return consumed;
		case MotionEvent.ACTION_MOVE:
			try {
				gesture_detector.onTouchEvent(event);
			} catch (Exception e) {
				if (Log.isDebug()) {
					Log.d("event", "move事件已经捕获过了!");
				}
			}
			break;
		}
		return false;
	}
	public HashMap<String, ArrayList<BaseWidgetModel>> getAdapterTagViews() {
		return adapterTagViews;
	}

	public void setAdapterTagViews(
			HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
		this.adapterTagViews = adapterTagViews;
	}

	public int getBorderWidth() {
		return borderWidth;
	}
	
	public void setBorderWidth(String borderWidth) {
		// The value is converted with Tools.dip2px. Empty input keeps the earlier width, which
		// starts at 0 and means no border.
		if (!Tools.isStrEmpty(borderWidth)) {
			this.borderWidth  = Tools.dip2px(context, borderWidth);
		}
	}
	
	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		if (!Tools.isStrEmpty(borderColor)) {
			// Color.parseColor throws IllegalArgumentException for strings it does not recognize,
			// such as "#12".
			this.borderColor = Color.parseColor(borderColor);
		}
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(String cornerRadius) {
		if (!Tools.isStrEmpty(cornerRadius)) {
			this.cornerRadius = Tools.dip2px(context, cornerRadius);
		}
	}
	
	public void processBorder() {
		// A border color still at 0 becomes opaque black. A requested fully transparent color,
		// whose value is also 0, turns black as well. setWillNotDraw(false) lets the view run its
		// own draw pass.
		if(borderWidth != 0){
			if(borderColor == 0){
				borderColor = Color.parseColor("#000000");
			}
			getNativeWidget().setWillNotDraw(false);
		}
	}

	/**
	 * Holds a listener for callers; the listeners installed by addEvent in this class are built
	 * separately and do not read it.
	 */
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public OnLongClickListener getOnLongClickListener() {
		return onLongClickListener;
	}

	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}
	
	/**
	 * The value is used as a key into the adapter object, falling back to its "other" entry. With
	 * {"0":{...},"other":{...}}, setValue("5") applies "other". If neither exists, setUiProperties
	 * receives null and returns.
	 */
	public void processAttrAdapter(String value) {

		if (attr == null) {
			attr = getPropertyJSONObject("attrAdapter");
		}
		if (attr != null) {
			JSONObject properties = attr.getJSONObject(value);
			if (properties == null) {
				properties = attr.getJSONObject("other");
			}
			setUiProperties(properties, value);
		}
	}
	
	public void scrollByY(String offset) {
		// The offset is used as raw pixels, without conversion, unlike scrollToY. Integer.parseInt
		// throws on non-integer text.
		int y = Integer.parseInt(offset);
		getNativeWidget().scrollBy(0, y);
	}
	
	public void scrollToY(String p) {
		// Expects JSON such as {"y":"20"}. y is converted with Tools.dip2px, and scrollTo moves
		// the view immediately along the vertical axis only.
		JSONObject json = JSONObject.parseObject(p);
		String y = json.getString("y");
		json.getIntValue("during");
		getNativeWidget().scrollTo(0, Tools.dip2px(context, y));
	}
}
