package com.prinoro.kaidu.network;

/**
 * Changes the state of a flight: approve = 1 confirms a flight that was created with
 * restrictions, deactivate = 1 rejects, cancels or finishes it.
 */
public class UpdateFlightRequest {
    public String id;
    public int approve;
    public int deactivate;

    public UpdateFlightRequest(String flightId) {
        this.id = flightId;
    }
}
