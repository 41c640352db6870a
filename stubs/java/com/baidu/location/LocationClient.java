/* Stand-in for Baidu's location SDK (no registry serves it): hands on to Android's LocationManager and Geocoder. Each fix is the device's most recent last known location, reverse-geocoded into province, city and district when the options ask for an address; with no location at all a fix without address (0, 0) is given, as the SDK reports a failed fix. Fixes come on the main thread, every scan span until stop(). */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    /** Counts starts and stops, so a fix worked out before a stop is not handed on after it. */
    private int run;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        run++;
        locate(run);
    }

    public void stop() {
        started = false;
        run++;
    }

    /** Works one fix out off the main thread and hands it to the listeners on the main thread. */
    private void locate(final int myRun) {
        final Location last = lastKnown();
        final boolean needAddress = option.needAddress;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation fix = fix(last, needAddress);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myRun != run) {
                            return;
                        }
                        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                            listener.onReceiveLocation(fix);
                            if (myRun != run) {
                                return;
                            }
                        }
                        if (option.scanSpan >= 1000) {
                            main.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (myRun == run) {
                                        locate(myRun);
                                    }
                                }
                            }, option.scanSpan);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    /** The newest last known location of the network, passive and (with openGps) GPS providers. */
    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> providers = new ArrayList<String>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.PASSIVE_PROVIDER);
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        Location best = null;
        for (String provider : providers) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for this provider, or no such provider: try the others
            }
        }
        return best;
    }

    private BDLocation fix(Location location, boolean needAddress) {
        if (location == null) {
            return new BDLocation(0, 0, null, null, null);
        }
        String province = null;
        String city = null;
        String district = null;
        if (needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    province = a.getAdminArea();
                    city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                    district = a.getSubLocality();
                }
            } catch (Exception e) {
                // no geocoder service reached: a fix without address
            }
        }
        return new BDLocation(location.getLatitude(), location.getLongitude(), province, city, district);
    }
}
