// Stand-in for the ICBC smart-POS payment service interface (com.icbc.smartpos.transservice.aidl.ITransService),
// which no registry serves. The bank's service is not here: asInterface gives the bound service itself if
// it lives in this process, and otherwise an answerer that reports every transaction unpaid
// (RESULT 1, no transaction result) to the TransHandler.
package com.icbc.smartpos.transservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITransService extends IInterface {

	/**
	 * @param transType e.g. MULTI_PURCHASE, POS_VOID, REFUND, REPRINT
	 * @param ctrlData  APP_NAME, AIDL_VER
	 * @param transData the transaction's fields (AMOUNT, TRANS_SEQUENCE, ...)
	 * @param handler   receives the result
	 */
	void startTrans(String transType, Bundle ctrlData, Bundle transData, TransHandler handler) throws RemoteException;

	abstract class Stub extends Binder implements ITransService {

		private static final String DESCRIPTOR = "com.icbc.smartpos.transservice.aidl.ITransService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ITransService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ITransService) {
				return (ITransService) local;
			}
			// An AIDL-made Stub would return a proxy that calls the remote binder; this answers
			// locally and never transacts.
			return new Unpaid(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** Answers every transaction unpaid. */
	final class Unpaid implements ITransService {

		private final IBinder remote;

		Unpaid(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public void startTrans(String transType, Bundle ctrlData, Bundle transData, TransHandler handler) throws RemoteException {
			Bundle baseResult = new Bundle();
			baseResult.putLong("RESULT", 1);
			baseResult.putString("DESCRIPTION", "未支付：工行收银服务不可用");
			if (transData != null && transData.containsKey("TRANS_SEQUENCE")) {
				baseResult.putLong("TRANS_SEQUENCE", transData.getLong("TRANS_SEQUENCE"));
			}
			handler.onFinish(baseResult, null, null);
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}
	}
}
