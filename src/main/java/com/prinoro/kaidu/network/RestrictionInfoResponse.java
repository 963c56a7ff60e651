package com.prinoro.kaidu.network;

import com.prinoro.kaidu.models.RestrictionInfo;

/**
 * Restrictions at one point: the zones found there and the errors met while looking them up.
 */
public class RestrictionInfoResponse {
    public RestrictionInfo[] items;
    public String[] errors;

    /**
     * True when the lookup found zones at the point; an empty list is not a success.
     */
    public boolean success() {
        return items != null && items.length > 0;
    }
}
