/*
 * Backs a masked password field with the plugin edit control, created in the constructor and
 * reconfigured on each render. render builds a fresh attribute set, fills it from the kbdRandom
 * and kbdType properties, initializes the control and only then runs the shared label rendering.
 * After that it clears earlier input and applies length limits and a focus listener that reports
 * onFocus or onBlur for this model id. getEncryptValue is the read path: it returns the control's
 * value for a timestamp, or its last error text when that value is empty.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.cloudcore.iprotect.plugin.CEditText;
import cn.cloudcore.iprotect.plugin.CEditTextAttrSet;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeEncryptInputText extends NativeLabel implements Serializable{
	private static final long serialVersionUID = 1L;
	public int default_hAlign=Gravity.LEFT;
	public int default_vAlign=Gravity.CENTER_VERTICAL;
	/**
	 * Recreated at the start of every render; setKbdRandom and setKbdType write into it, so they
	 * only take effect when called after it is created and before initialize.
	 */
	private CEditTextAttrSet attrs;
	private String modulus = "9f12f4c673804908d4db1cf1501f118eb779e7b4746c8f7c42caaeea78920bd56595fb90898e534a7ffbfd38ba7926d147d18e77912c9148ec6f81ea09e344fa9d9eff5bc0f545dd9e9820bd0fbe65a60d8ed02e52d5027f143bbfc2d79220cc068d0a3e4d9a75b9f0c2134efca99a11b961de328b986ff83da2ae9422faf021";

	private CEditText passwordEditText;

    public NativeEncryptInputText(BaseActivity context) {
        super(context);
        setNativeWidget(new CEditText(context));
        // The cast holds because the widget was set to a CEditText on the line above; creatUi and
        // render use this field directly.
        passwordEditText=(CEditText)getNativeWidget();
        setType("emp-text");
    }

    @Override
    public void creatUi() {
        passwordEditText.setMinimumWidth(100);
    }

    @Override
    public void render() {
        // A new set on each render means keyboard options from an earlier render do not carry over
        // unless the properties are still present.
        attrs = new CEditTextAttrSet();
        setKbdRandom(getProperty("kbdRandom"));
        setKbdType(getProperty("kbdType"));
        attrs.name = "CC-iProtect plugin";
        attrs.maskChar = '*'; //输入框中显示的占位符
        attrs.minLength = 6; //最短密码长度
        // The control is initialized before super.render, so the shared label properties are
        // applied to an already configured control.
        passwordEditText.initialize(attrs); // 初始化密码控件
        super.render();
        // 清空之前的输入数据
        passwordEditText.clear();
        passwordEditText.setBackgroundColor(0xffffffff); //控件背景色
        passwordEditText.setHashRandom("2:12345678901234567890");
        // These run after initialize, so a minLength property replaces the value 6 given in attrs.
        setMaxLength(getFinalProperty("maxLength"));
        setMinLength(getFinalProperty("minLength"));
        passwordEditText.setOnFocusChangeListener(new FocusChangeListener());
    }

    /**
     * When the control returns an empty string, its lastError text is returned in its place, so
     * the caller gets either a value or an error message from the same call and must tell them
     * apart by content.
     */
    public String getEncryptValue(String timeStamp){
        String pwd;
        pwd = passwordEditText.getValue(timeStamp);
        if(pwd.isEmpty())
        {
        	pwd = passwordEditText.lastError();
        }
        return pwd;
    }
    
    /**
     * Empty or null leaves the current limit; a non-numeric string throws NumberFormatException,
     * and the (short) cast keeps only the low 16 bits of the parsed number.
     */
    public void setMaxLength(String maxLen){
    	if(!Tools.isStrEmpty(maxLen)){
    		passwordEditText.setMaxLength((short)Integer.parseInt(maxLen));
    	}
    }
    
    public void setMinLength(String minLen){
    	if(!Tools.isStrEmpty(minLen)){
    		passwordEditText.setMinLength((short)Integer.parseInt(minLen));
    	}
    }
    
    /**
     * Null leaves the attribute set's default; any non-null value other than "true" turns
     * randomizing off.
     */
    public void setKbdRandom(String value){
		if(value!=null){
			if("true".equals(value)){
				attrs.kbdRandom = true;
			}else{
				attrs.kbdRandom = false;
			}
		}
	}
	
	/**
	 * "all" maps to 0, "money" to 1 and "number" to 2; any other string or null leaves softkbdType
	 * unchanged.
	 */
	public void setKbdType(String type){
		if(type!=null){
			if("all".equals(type)){
				attrs.softkbdType = 0;
			}else if("money".equals(type)){
				attrs.softkbdType = 1;
			}else if("number".equals(type)){
				attrs.softkbdType = 2;
			}
		}
	}
	
	@Override
	public void processAlign(){
		// Uses this class's own default fields, which start as LEFT and CENTER_VERTICAL; values
		// not matched below keep these defaults.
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


    /**
     * Each focus change raises the model id plus "onFocus" or "onBlur" with an empty argument.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus) {
                EventManager.callBack(context, getModelId()+"onFocus","");
            }else{
                EventManager.callBack(context, getModelId()+"onBlur","");
            }
        }
    }
	
}
