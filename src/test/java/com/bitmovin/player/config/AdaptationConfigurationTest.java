/*
 * Checks that AdaptationConfiguration survives a Parcel round trip: the bitrate cap and the
 * rebuffering flag come back unchanged through CREATOR.
 */
package com.bitmovin.player.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptationConfigurationTest {

    @Test
    public void parcelKeepsTheBitrateCapAndTheRebufferingFlag() {
        AdaptationConfiguration config = new AdaptationConfiguration();
        config.setMaxSelectableVideoBitrate(800000);
        config.setAllowRebuffering(false);

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Writing left the position at the end, so it is rewound before the read.
        parcel.setDataPosition(0);
        AdaptationConfiguration copy = AdaptationConfiguration.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(800000, copy.getMaxSelectableVideoBitrate());
        assertFalse(copy.isAllowRebuffering());
    }
}
