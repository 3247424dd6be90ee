/*
 * Receives each location fix that LocationService passes on.
 */
package com.cynorix.arneocv.feature.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);

}
