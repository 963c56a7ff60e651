package com.prinoro.kaidu;

/**
 * Binding variable ids, in step with DataBinderMapperImpl.InnerBrLookup.
 */
public class BR {
    public static final int _all = 0;
    public static final int drone = 1;
    public static final int flight = 2;
    public static final int position = 3;
    public static final int restrictionInfo = 4;
    public static final int title = 5;
}
