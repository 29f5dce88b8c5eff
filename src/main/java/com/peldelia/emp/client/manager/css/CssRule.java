/*
 * A named set of CSS-style property name/value pairs kept in a HashMap, where setting a name again
 * replaces its old value.
 */
package com.peldelia.emp.client.manager.css;

import java.util.HashMap;
import java.util.Map;

public class CssRule {
	String cssName = null;
	/**
	 * getProperies hands out this live map, and setProperies swaps in the caller's map, so changes
	 * made outside show up in the rule.
	 */
	Map<String,String> properies = new HashMap<String,String>();
	public CssRule(String name) {
		this.cssName = name;
	}
	
	/**
	 * The names come back in HashMap order, which is unspecified.
	 */
	public String[] getPropertyNames(){
		String[] names = new String[properies.keySet().size()];
		return properies.keySet().toArray(names);
	}
	
	public String getPropertyValue(String name){
		return properies.get(name);
	}
	
	public void setPropertyValue(String name,String value){
		properies.put(name, value);
	}
	
	public void reomvePropertyValue(String name){
		properies.remove(name);
	}
	
	public boolean hasProperty(String name){
		return properies.containsKey(name);
	}

	public Map<String, String> getProperies() {
		return properies;
	}

	public void setProperies(Map<String, String> properies) {
		this.properies = properies;
	}
	
	

}
