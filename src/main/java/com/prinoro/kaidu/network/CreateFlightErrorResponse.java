/*
 * Flight-creation error body that adds a nested list of zone messages to the base message and
 * status.
 */
package com.prinoro.kaidu.network;

import com.prinoro.kaidu.models.ZoneMessage;

import java.util.ArrayList;

public class CreateFlightErrorResponse extends ErrorResponse {
    private static class Data {
        public ArrayList<ZoneMessage> errors;

        Data() {
        }
    }
    public Data data;

    CreateFlightErrorResponse() {
        super();
    }

    public ArrayList<ZoneMessage> getMessages() {
        // Returns null, not an empty list, when the body has no data or no errors array.
        if (data == null || data.errors == null) {
            return null;
        }
        return data.errors;
    }

    /**
     * False when the errors list is missing or empty.
     */
    public boolean hasErrors() {
        return data != null && data.errors != null && data.errors.size() != 0;
    }
}
