/*
 * Request body pairing a flight, sent under the name zone, with an authorized flag.
 */
package com.prinoro.kaidu.network;

import com.prinoro.kaidu.models.Flight;

public class CreateFlightRequest {
    public Flight zone;
    public boolean authorized;

    CreateFlightRequest(Flight zone, boolean authorized) {
        this.zone = zone;
        this.authorized = authorized;
    }

}
