/*
 * Pairs a disclaimer version with its URL, and names the two matching fields in static strings.
 */
package com.prinoro.kaidu.models;

public class CurrentLicense {

    public static String URL_FIELD = "disclaimer_url";
    public static String VERSION_FIELD = "disclaimer_version";

    public CurrentLicense(String version, String url)
    {
        this.version = version;
        this.url = url;
    }

    public String version;
    public String url;
}
