/*
 * Wraps the platform LocationManager: it asks the GPS provider for updates at a minimum interval
 * with no distance threshold and passes each fix to every registered listener. get returns one
 * shared instance created on the first call, and that instance's refresh time then stays fixed.
 * startGps and stopGps toggle the update registration, guarded by mStarted, and shutdownGps also
 * removes the GPS status listener on older SDK levels. Status callbacks only refresh a cached
 * GpsStatus.
 */
package com.cynorix.arneocv.feature.location;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationService implements android.location.LocationListener, GpsStatus.Listener {
    public final static String GPS_PROVIDER = "gps";
    public final static String TAG = "LOCATION_SERVICE";


    // Acceso al servicio de GPS. Se inicia en el constructor.
    private LocationManager mService;

    // El estado del GPS se actualiza cada vez que cambia el estado del GPS.
    private GpsStatus mStatus;

    // Recibe actualizaciones con la posición actual
    private CopyOnWriteArrayList<LocationListener> mLocationListeners = new CopyOnWriteArrayList<>();


    // Minimo de tiempo entre actualizaciones de posicion
    private int mMinRefreshTime;

    private List<String> providers;

    private boolean mStarted;

    private static LocationService sInstance = null;

    /**
     * Later calls ignore their context and refreshTime and return the first instance.
     */
    public static LocationService get(Context context, int refreshTime){
        if (sInstance == null) sInstance = new LocationService(context, refreshTime);
        return sInstance;
    }

    public LocationService(Context context, int refreshTime) throws SecurityException {
        mService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mMinRefreshTime = refreshTime;
        // Set providers
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(true);
        providers = mService.getProviders(c, true);

        // Set GpsStatus listener
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            mService.addGpsStatusListener(this);

    }

    public boolean isGPSEnabled() {
        // Localizacion habilitada
        return mService.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setLocationListener(LocationListener listener) {
        mLocationListeners.add(listener);
    }

    public void unsetLocationListener(LocationListener listener) {
        mLocationListeners.remove(listener);
    }

    public boolean startGps() throws SecurityException {
        Log.d(TAG, "GPS Start");
        // The flag turns repeat calls into no-ops instead of registering twice; returns true once
        // updates have been requested.
        if (!mStarted) {
            String p = LocationManager.GPS_PROVIDER;
            Log.d(TAG, "GPS Start provider:" + p);
            // recibe actualizaciones con la posicion actual por el proveedor que lo necesite
            mService.requestLocationUpdates(p, mMinRefreshTime , 0f, this);
            mStarted = true;
        }
        return mStarted;
    }

    public void stopGps() throws SecurityException {
        Log.d(TAG, "GPS Stop");
        if (mStarted) {
            mService.removeUpdates(this);
            mStarted = false;
        }
    }

    /**
     * Clears mStarted, so a later startGps registers again.
     */
    public void shutdownGps() throws SecurityException {
        Log.d(TAG, "GPS Shutdown");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            mService.removeGpsStatusListener(this);
        // Unlike stopGps, this removes updates even when mStarted is false.
        mService.removeUpdates(this);
        mStarted = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location changed. Lat: " + location.getLatitude() + "; Lon: " + location.getLongitude() + "; Acc: " + location.getAccuracy());

        for (LocationListener listener : mLocationListeners) {
            listener.onLocationChanged(location);
        }
    }


    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }



    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onGpsStatusChanged(int event) throws SecurityException {
        // Passing the previous object lets the manager refill it instead of allocating a new one.
        mStatus = mService.getGpsStatus(mStatus);
    }

}
