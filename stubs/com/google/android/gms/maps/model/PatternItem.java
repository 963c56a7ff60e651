// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

/** One element of a stroke pattern (dash, dot or gap); maps-utils' styles carry lists of them. */
public class PatternItem {
}
