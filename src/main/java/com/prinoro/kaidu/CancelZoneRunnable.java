/*
 * Adapts FlightDetailActivity.cancelZone to a Runnable, so whatever executes run triggers the
 * flight cancellation.
 */
package com.prinoro.kaidu;

class CancelZoneRunnable implements Runnable {

    final FlightDetailActivity activity;

    CancelZoneRunnable(FlightDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cancelZone();
    }
}
