package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store's in-app billing AIDL interface (version 3). The store is not on this
 * machine, so nothing binds to it unless a test does.
 */
public interface IInAppBillingService extends IInterface {
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder obj) {
			// Only casts; generated AIDL code wraps a remote binder in a proxy.
			return (IInAppBillingService) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
