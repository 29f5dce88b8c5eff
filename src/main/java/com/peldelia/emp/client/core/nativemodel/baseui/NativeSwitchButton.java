/*
 * Presents a SwitchView as an on/off widget built on the panel model. The constructor creates the
 * SwitchView. creatUi installs it as the native widget, applies status, colors and rounding from
 * the final properties, and then sets a default size of 60 by 35 dip. render attaches the listener
 * that reports each toggle. Colors are parsed with Color.parseColor, and a width or height of 100%
 * is replaced by a fixed dip value.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.switchbutton.SwitchView;
import com.peldelia.emp.client.uitl.Tools;

public class NativeSwitchButton extends NativePanel implements INativeUIModel {

    private static final long serialVersionUID = 6668605432661003592L;

    private SwitchView        switchView;

    public NativeSwitchButton(BaseActivity context) {
        super(context);
        setType("emp-switchbutton");
        switchView = new SwitchView(context);
    }

    @Override
    public void render() {
        super.render();
        // The switch state is turned into old and new strings for onChange; for example, switching
        // on reports false, then true.
        switchView.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean b) {
                String oldValue;
                String newValue;
                if(b){
                    oldValue = "false";
                    newValue = "true";
                }else{
                    oldValue = "true";
                    newValue = "false";
                }
                EventManager.callBack(getContext(), getModelId() + "onChange", oldValue,newValue);
            }
        });
    }

    @Override
    public void creatUi() {
        super.creatUi();
        setNativeWidget(switchView);

        // Each of these setters ignores a null property, so only the values that are given change
        // the SwitchView.
        setSwitchStatus(getFinalProperty("switchStatus"));
        setOffBackgroundColor(getFinalProperty("offBackgroundColor"));
        setOnBackgroudColor(getFinalProperty("onBackgroundColor"));
        setThumbColor(getFinalProperty("thumbColor"));
        isRounded(getFinalProperty("rounded"));

        //默认宽高
        setWidth("60");
        setHeight("35");

    }

    @Override
    public void setWidth(String v) {
        if (v != null) {
            // A full width is taken as 360 dip, just as a full height below is taken as 640 dip;
            // other values are converted from dip to pixels.
            if ("100%".equals(v)) {
                v = "360";
            }
            switchView.setBgWidth(Tools.dip2px(context, v));
        }

    }

    @Override
    public void setHeight(String v) {
        if (v != null) {
            if ("100%".equals(v)) {
                v = "640";
            }
            switchView.setBgHeight(Tools.dip2px(context, v));
        }
        
    }
    
    public void setSwitchStatus(String v){
    	if (v != null) {
            // Only the exact text true turns the switch on; any other non-null text turns it off.
            if ("true".equals(v)) {
            	switchView.setSwitchStatus(true);
            } else {
            	switchView.setSwitchStatus(false);
            }

        }
    }

    public void setOffBackgroundColor(String v){
    	if (v != null) {
            switchView.getOffBackground().getCurPaint().setColor(Color.parseColor(v));
        }
    }

    public void setOnBackgroudColor(String v){
    	if (v != null) {
            switchView.getOnBackground().getCurPaint().setColor(Color.parseColor(v));
        }
    }
    
    public void setThumbColor(String v){
    	if (v != null) {
            switchView.getThumbView().getSwitchPaint().setColor(Color.parseColor(v));
        }
    }
    
    public void isRounded(String v){
    	if (v != null) {
    		// Rounding compares true ignoring case, unlike the switch status.
    		if("true".equalsIgnoreCase(v)){
    			switchView.setRounded(true);
    		}else{
    			switchView.setRounded(false);
    		}
        }
    }
}
