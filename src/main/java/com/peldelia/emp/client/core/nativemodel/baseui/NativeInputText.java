/*
 * Turns the label model into an editable text field and reports input activity through
 * EventManager callbacks keyed by the model id. The constructor wires the Done action, the Enter
 * key and soft keyboard open/close detection. render applies the length filter before the base
 * label rendering, then the return key type, hint, input type and read-only state, and attaches
 * focus and text-change listeners. setValue resolves "$M.values" language keys and then moves the
 * cursor to the end.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.SoftKeyboardStateHelper;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeInputText  extends NativeLabel implements Serializable{
    private static final long serialVersionUID = 1L;
    public int default_hAlign=Gravity.LEFT;
    public int default_vAlign=Gravity.CENTER_VERTICAL;
    private EditText editText;
    /**
     * Holds the selectAll property as read in render, or "true" once selectAll() runs; it does not
     * itself select text.
     */
    private String selectAll="false";

    public NativeInputText(final BaseActivity context) {
        super(context);
        setNativeWidget(new EditText(context));
        editText = (EditText)getNativeWidget();
        //设置键盘完成按钮事件
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only clears focus; returning false still lets the default editor action
                // run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editText.clearFocus();
                }
                return false;
            }
        });
        //设置键盘按下事件
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //只在回车键按下（ACTION_DOWN）时触发onKeyDown
                if(keyCode == KeyEvent.KEYCODE_ENTER&&event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the key-down half of Enter fires onKeyDown with "return", and returning
                    // true consumes the key.
                    EventManager.callBack(getContext(), getModelId() + "onKeyDown", "return", null);
                    return true;
                }else if(keyCode == EditorInfo.IME_ACTION_DONE){
                    editText.clearFocus();
                    return false;
                }
                return false;
            }
        });

        //键盘监听
        final SoftKeyboardStateHelper softKeyboardStateHelper =new SoftKeyboardStateHelper(editText.getRootView());
        // The helper watches the root view, so open and close events relate to the keyboard for
        // the whole window, reported for this model id.
        SoftKeyboardStateHelper.SoftKeyboardStateListener keyboardStateListener=new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
			@Override
			public void onSoftKeyboardOpened(int keyboardHeight) {
				EventManager.callBack(context, getModelId()+"onKeybordOpened", "");
			}
			@Override
			public void onSoftKeyboardClosed() {
				EventManager.callBack(context, getModelId()+"onKeybordClosed", "");
			}
		};
        softKeyboardStateHelper.addSoftKeyboardStateListener(keyboardStateListener);
        setType("emp-text");
    }
    
    /**
     * 创建组件
     */
    @Override
    public void creatUi() {
        this.editText.setMinimumWidth(100);

    }

    @Override
    public void render() {
        // Set before super.render, so the length filter is already active when the base rendering
        // assigns the initial value.
        setLength(getFinalProperty("length"));
    	super.render();
        setReturnType(getFinalProperty("returnType"));
        setEmptyText(getProperty("emptyText"));
        setInputType(getProperty("inputType"));
    	setEmptyTextColor(getFinalProperty("emptyTextColor"));
    	setReadonly(getProperty("readonly"));
        // Only stored; selection happens when selectAll() or selectAll("true") is called.
        selectAll=getFinalProperty("selectAll");
    	editText.setOnFocusChangeListener(new FocusChangeListener());
    	// Adds a listener on every render call; each registered listener fires its own onChange
    	// callback.
    	editText.addTextChangedListener(textChangeListener);
    }

    /**
     * 设置键盘回车键类型
     * @param type search done go next send
     */
    public void setReturnType(String type){
        // Empty or null keeps the current IME options; an unmatched string gives 0, which is
        // IME_ACTION_UNSPECIFIED.
        if(Tools.isStrEmpty(type)){
            return;
        }
        int keytype=0;
        if("search".equals(type)){
            keytype=EditorInfo.IME_ACTION_SEARCH;
        }else if("done".equals(type)){
            keytype=EditorInfo.IME_ACTION_DONE;
        }else if("next".equals(type)){
            keytype=EditorInfo.IME_ACTION_NEXT;
        }else if("go".equals(type)) {
            keytype=EditorInfo.IME_ACTION_GO;
        }else if("send".equals(type)) {
            keytype=EditorInfo.IME_ACTION_SEND;
        }
        editText.setImeOptions(keytype);
    }


    /**
     * 设置输入类型
     * @param type 'all','password','number'
     */
    public void setInputType(String type){
        // "number" uses the phone input class; "all" leaves the input type unchanged, and any
        // non-empty value is still stored as the property.
        if(Tools.isStrEmpty(type)){
            return;
        }
        if("password".equals(type)){
            editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else if("number".equals(type)){
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }else if("all".equals(type)){
        }
        setProperty("inputType",type);
    }

    public void selectAll(String value){
        // Only the exact string "true" selects; anything else does nothing.
        if("true".equals(value)){
            selectAll();
        }
    }

    public void selectAll(){
        selectAll="true";
        editText.selectAll();
    }

    /**
     * 设置默认显示文字
     * @param emptyText
     */
    public void setEmptyText(String emptyText){
    	// Null becomes an empty hint; a "$M.values" key is resolved to text for the current app,
    	// and the resolved text is what gets stored.
    	if(emptyText==null){
    		emptyText="";
    	}
		 if(emptyText.startsWith("$M.values")){
		 	emptyText= ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), emptyText);
		 }
		editText.setHint(emptyText);
		// Applies the hint color again after the hint text has changed.
		setEmptyTextColor(getFinalProperty("emptyTextColor"));
		setProperty("emptyText",emptyText);
    }
    
    public void setEmptyTextColor(String color){
    	// Null leaves the color unchanged; Color.parseColor throws IllegalArgumentException for an
    	// unknown color string.
    	if(color!=null){
    		editText.setHintTextColor(Color.parseColor(color));
    		setProperty("emptyTextColor",color);
    	}
    }
    
    /**
	 * 设置组件类型
	 * @param widgetType input：输入框，textarea：文本域
	 */
	public void setWidgetType(String widgetType) {
		// "textarea" gives top gravity and up to 100 lines; any other value, null included, makes
		// the field single-line with centred vertical gravity.
		if ("textarea".equals(widgetType)) {
			editText.setGravity (Gravity.TOP);
			editText.setSingleLine(false);
			editText.setMaxLines(100);
		} else {
			editText.setGravity (Gravity.CENTER_VERTICAL);
			editText.setSingleLine();
		}
	}

    /**
     * 设置最大字符长度
     * @param lenStr
     */
    public void setLength(String lenStr){
        // Empty or null keeps the current filters; a non-numeric string throws
        // NumberFormatException.
        if(Tools.isStrEmpty(lenStr)){
            return;
        }
        // Replaces the whole filter array, so any other input filters set earlier are dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(lenStr))});
    }

    @Override
    public void processAlign(){
		// Same mapping as in NativeLabel, but using this class's default fields; e.g. "center" and
		// "bottom" give CENTER_HORIZONTAL | BOTTOM.
		int hAlign=default_hAlign;
    	int vAlign=default_vAlign;
		//1水平居中
		String alignTemp=getFinalProperty("hAlign");
		if(alignTemp!=null&&"center".equals(alignTemp)){
			hAlign=Gravity.CENTER_HORIZONTAL;
		}
		//2左对齐
		if("left".equals(alignTemp)){
			hAlign=Gravity.LEFT;
		}
		//3右对齐
		if("right".equals(alignTemp)){
			hAlign=Gravity.RIGHT;
		}
    	//组件垂直对齐属性
		//1垂直居中
		alignTemp=getFinalProperty("vAlign");
		if(alignTemp!=null&&"middle".equals(alignTemp)){
			vAlign=Gravity.CENTER_VERTICAL;
		}
		//2底部对齐
		if("bottom".equals(alignTemp)){
			vAlign=Gravity.BOTTOM;
		}
		//3顶部对齐
		if("top".equals(alignTemp)){
			vAlign=Gravity.TOP;
		}
		((TextView)getNativeWidget()).setGravity(hAlign|vAlign) ;
	}

	@Override
	public void setValue(String toValue) {
         // The key is resolved here first, so NativeLabel's equality check compares the resolved
         // text with the current text.
         if (null != toValue && toValue.startsWith("$M.values")) {
             toValue = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), toValue);
         }
         super.setValue(toValue);
		 if(toValue!=null&&toValue.length()>0){
			 // Runs after the base setter, so the cursor lands after the text just set.
			 editText.setSelection(editText.getText().length()); //光标移到文字最后面
		 }
    }

    /**
     * 自定义焦点变化事件监听
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {
        /**
         * Reports onFocus or onBlur for this model id with an empty argument.
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                EventManager.callBack(context, getModelId()+"onFocus","");
            } else {
                EventManager.callBack(context, getModelId()+"onBlur","");
            }
        }
    }

    /**
     * 文本变化监听
     */
    public  TextWatcher textChangeListener = new TextWatcher() {
        // Captured in beforeTextChanged, so onChange receives the text as it was before the edit,
        // followed by the new text.
        private String oldValue = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            EventManager.callBack(getContext(),getModelId()+"onChange",oldValue,s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            oldValue = s + "";
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
