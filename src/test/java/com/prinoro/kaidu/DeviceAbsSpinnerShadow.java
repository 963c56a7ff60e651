package com.prinoro.kaidu;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host shim: on a device, AbsSpinner.setSelection(int) reaches the OnItemSelectedListener on the
 * next layout pass; Robolectric's own shadow calls it at once, inside the caller. The screens
 * (FlightNewActivity.onCreate) rely on the device order, so this shadow keeps it.
 */
@Implements(AbsSpinner.class)
public class DeviceAbsSpinnerShadow extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
