// Stand-in for Baidu's location SDK, which no registry serves: only what the app calls. It locates
// through Android's LocationManager (last known location) and Geocoder, and calls its listeners on
// the main thread; with no location, or no permission, it reports none.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context mContext;
    private final List<BDAbstractLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /**
     * Each call reads only the last known fix, once, on a new thread, instead of taking a fresh
     * position as Baidu's SDK does; on failure no callback comes, whereas Baidu still calls back
     * with a location whose type marks the error.
     */
    public void start() {
        mStarted = true;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            BDLocation location = locate();
            if (location != null) {
                mainHandler.post(() -> {
                    for (BDAbstractLocationListener listener : mListeners) {
                        if (mStarted) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        mStarted = false;
    }

    private BDLocation locate() {
        LocationManager manager = mContext.getSystemService(LocationManager.class);
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    List<Address> found = mOption.isNeedAddress ? new Geocoder(mContext).getFromLocation(
                            fix.getLatitude(), fix.getLongitude(), 1) : null;
                    Address address = found == null || found.isEmpty() ? new Address(null) : found.get(0);
                    return new BDLocation(address.getAdminArea(), address.getLocality(), address.getSubLocality());
                }
            }
        } catch (Exception e) {
            // No permission, or the geocoder failed: nothing is reported.
        }
        return null;
    }
}
