/*
 * Plain holder for one restriction: its id, type, name, height band, time range, zone and airport
 * types and drone category. Every value is kept as a string.
 */
package com.prinoro.kaidu.models;

public class RestrictionInfo {
    public String id;
    public String type;
    public String name;
    public Height height;
    public String timeFromReal;
    public String timeToReal;
    public String zoneType;
    public String zonePurpose;
    public String airportType;
    public String droneCategory;

    static public class Height {
        public String from;
        public String to;
    }
}
