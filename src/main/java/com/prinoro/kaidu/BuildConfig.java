package com.prinoro.kaidu;

/**
 * Build constants (the Android Gradle plugin would generate this class; here it is plain code).
 */
public final class BuildConfig {
    /** MainActivity loads the FUA zones layer from the backend every minute while resumed. */
    public static final boolean LOAD_FUA = true;
}
