/*
 * Stand-in for the HUAWEI Ads fast-splash service interface (AIDL, served by the HMS Core app com.huawei.hwid,
 * which is absent here, so a bind never connects). Only the members ExSplashServiceConnection calls.
 */
package com.huawei.hms.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ExSplashService extends IInterface {
    void enableUserInfo(boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements ExSplashService {
        public static ExSplashService asInterface(IBinder obj) {
            return obj instanceof ExSplashService ? (ExSplashService) obj : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
