/*
 * Connects the MdidSdkHelper identifier SDK to the application. getDeviceIds starts the SDK with
 * this object as its listener. The result comes back through OnSupport, which records support in
 * AppApplication and passes the OAID to the AppIdsUpdater given at construction.
 */
package com.belnelia.xbzsa.util.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.belnelia.xbzsa.application.AppApplication;

public class MiitHelper implements IIdentifierListener {
    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;

    }

    public void getDeviceIds(Context cxt) {

        int errCode = CallFromReflect(cxt);

        //没有获取到oaid
        if (errCode == 1008611 || errCode == 1008612 || errCode == 1008613
                || errCode == 1008614 || errCode == 1008615) {
            AppApplication.setIsSupportOaid(false, errCode);
        }
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {

        // Without a supplier, neither the support flag nor the listener is touched.
        if (_supplier == null) {
            return;
        }

        AppApplication.setIsSupportOaid(isSupport);

        String oaid = _supplier.getOAID();

        Log.i("TAG", "OnSupport: " + oaid);

        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }
}
