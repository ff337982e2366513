/*
 * Accumulates total climb and descent from a sequence of elevation readings, comparing each new
 * reading with the last one and adding the difference, scaled by 100, to gain or loss.
 */
package com.taldatra.app.loaders;

public final class AltitudeDiff {
    public int mCurrentElevme2 = 0;
    public int mLossMe2 = 0;
    public int mGainMe2 = 0;


    public AltitudeDiff(int currentElevme2) {
        mCurrentElevme2 = currentElevme2;
        mGainMe2 = 0;
        mLossMe2 = 0;
    }


    public final void addElevation(int newElevme2) {
        int diff = (newElevme2 - mCurrentElevme2);

        // Equal readings fall into the else branch with a zero difference, so neither total
        // changes. Example: going from 10 to 13 adds 300 to gain, and from 13 to 11 adds 200 to
        // loss.
        if (Double.compare(newElevme2, mCurrentElevme2) > 0) {
            // uphill
            mGainMe2 += ((double)diff)*100;
        } else {
            // downhill
            mLossMe2 -= ((double)diff)*100;
        }
        mCurrentElevme2 = newElevme2;
    }
}
