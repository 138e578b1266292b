/*
 * Eases progress out as 1 + (t-1)^4((tension+1)(t-1) + tension); with tension 0 this is 1 +
 * (t-1)^5, so t = 0.5 gives 0.96875.
 */
package com.ixbetia.widget;

import android.view.animation.Interpolator;

public class WorkspaceInterpolator implements Interpolator {
    private static final float DEFAULT_TENSION = 0.0f;
    private float mTension = DEFAULT_TENSION;

    public void setDistance(int distance) {
        mTension = distance > 0 ? DEFAULT_TENSION / distance : DEFAULT_TENSION;
    }

    public void disableSettle() {
        mTension = 0.f;
    }
    
    /**
     * t = time 
     */
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * ((mTension + 1) * t + mTension) + 1.0f;
    }
}
