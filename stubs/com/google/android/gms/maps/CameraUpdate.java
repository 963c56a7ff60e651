// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change, applied by GoogleMap to its current position and view size. */
public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
