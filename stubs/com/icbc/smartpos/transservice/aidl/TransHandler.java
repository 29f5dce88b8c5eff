// Stand-in for the ICBC smart-POS result callback (com.icbc.smartpos.transservice.aidl.TransHandler),
// which no registry serves.
package com.icbc.smartpos.transservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface TransHandler extends IInterface {

	/**
	 * @param baseResult  RESULT (0 = paid), DESCRIPTION, TRANS_SEQUENCE, ...
	 * @param transResult the transaction's result, or null
	 * @param extraInfo   card details, or null
	 */
	void onFinish(Bundle baseResult, Bundle transResult, Bundle extraInfo) throws RemoteException;

	abstract class Stub extends Binder implements TransHandler {

		private static final String DESCRIPTOR = "com.icbc.smartpos.transservice.aidl.TransHandler";

		/**
		 * Without onTransact, unlike an AIDL Stub, remote calls never reach onFinish.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
