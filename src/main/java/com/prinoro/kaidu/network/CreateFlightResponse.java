/*
 * Flight-creation response holding the created flight and any zone messages about it.
 */
package com.prinoro.kaidu.network;

import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.ZoneMessage;

import java.util.ArrayList;

public class CreateFlightResponse {

    public Flight zone;

    public ArrayList<ZoneMessage> zoneMessage = new ArrayList<>();

    CreateFlightResponse() {
    }

    /**
     * Success depends only on a flight being returned; messages are ignored here.
     */
    public boolean isSuccessful() {
        return zone != null;
    }

    /**
     * True unless any message has RESTRICTION severity, compared by getValue. The reduce starts at
     * true, so an empty list counts as approved.
     */
    public boolean isApproved() {
        return zoneMessage.stream()
                .reduce(true,
                        (acc, curr) -> acc &&
                                curr.severity.getValue() != ZoneMessage.MessageSeverity.RESTRICTION.getValue(),
                        Boolean::logicalAnd);

    }


}
