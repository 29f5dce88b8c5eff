/*
 * Abstract player callback base whose four event hooks default to doing nothing.
 */
package com.peldelia.emp.client.core.nativeAbility.myvideo;

public abstract class IPlayerImpl {

	public void onNetWorkError() {

	}
	
	public void onBack() {

	}
	
	public void onComplete() {
		
	}
	
	public void onError() {
		
	}
}
