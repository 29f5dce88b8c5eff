/*
 * Stores CSS rules by selector and resolves the effective rule for a control type and class name.
 * It layers the wildcard rule first, then the control-type rule, then the class rule, with later
 * layers overriding earlier ones.
 */
package com.peldelia.emp.client.manager.css;

import java.util.HashMap;

public class CssSheet {
	final static String GOLBOL = "*";
	private HashMap<String,CssRule> rules = new HashMap<String,CssRule>();
	
	public CssRule getCssRule(String control,String cssName){
		// Each call returns a fresh rule with its own map, so callers can change it without
		// touching the stored rules.
		CssRule result = new CssRule(cssName);
		
		//通配属性
		mergeCssRule(result, rules.get(GOLBOL));
		
		//控件类型属性
		if(control != null)mergeCssRule(result, rules.get(control));
		
		mergeCssRule(result, rules.get(cssName));
		
		return result;
	}
	
	/**
	 * A later rule for the same selector replaces the earlier one; nothing is merged when a rule
	 * is stored.
	 */
	public void setCssRule(String classname,CssRule rule){
		rules.put(classname, rule);
	}
	
	/**
	 * Copies every property of rule2 onto rule1, overwriting any with the same name. If rule2 sets
	 * the background color or image, all three background properties on rule1 are cleared first.
	 * For example, a class that sets only background-color drops an inherited
	 * background-image-press.
	 */
	private void mergeCssRule(CssRule rule1, CssRule rule2){
		if(rule2 == null)return;

		if(rule2.hasProperty("background-color") || rule2.hasProperty("background-image")){
			resetBackground(rule1);
		}
		
		String[] names = rule2.getPropertyNames();
		for(String name:names){
			rule1.setPropertyValue(name, rule2.getPropertyValue(name));
		}
		
		
	}
	/**
	 * 默认的background 属性包括：background-color background-image background-image-press
	 */
	private void resetBackground(CssRule rule){
		rule.reomvePropertyValue("background-color");
		rule.reomvePropertyValue("background-image-press");
		rule.reomvePropertyValue("background-image");
	}
	

}
