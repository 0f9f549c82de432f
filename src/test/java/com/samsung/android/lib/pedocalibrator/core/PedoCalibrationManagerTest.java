/*
 * Two checks run through PedoCalibrationManager and a listener that records only the single-array
 * scale factor callback. In the first, one manager stores 20 scale factors and a second manager,
 * created afterwards, reports them when enable() is called, each truncated to three decimal
 * places. In the second, setting the same height again after setting scale factors leaves getSF()
 * unchanged.
 */
package com.samsung.android.lib.pedocalibrator.core;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calibrated scale factors survive a restart, stored in thousandths. */
@RunWith(RobolectricTestRunner.class)
public class PedoCalibrationManagerTest {
    /**
     * Holds a copy of the last array passed to the single-array callback; it stays null until that
     * callback fires.
     */
    private float[] reported;

    private final IPedoCalibrationListener listener = new IPedoCalibrationListener() {
        @Override
        public void updatePedoCalibrationSF(float[] SF) {
            // Cloned so that later changes to the manager's own array cannot alter what the test
            // compares.
            reported = SF.clone();
        }

        @Override
        public void updatePedoCalibrationSF(int SF_Bin, float Current_SensedAccumulDist, float[] SF) {
        }

        @Override
        public void notifyDebugInfo(int time, int gpsStatus, double pedoForwardDist_gps, double pedoForwardDist_pedo,
                double pedoDistDiff_gps, double pedoDistDiff_pedo, int bearingCount, double dTT,
                double GPSForwardDistSUM, double PedoForwardDistSUM, int GPS_SF_Bin, float Initial_SensedAccumulDist,
                int PedoInitialStatus, double LSF, double LSF_AVG, double maxF, double PCA, double vectorC1, double Q1,
                float scale_1, float scale_2) {
        }
    };

    @Test
    public void scaleFactorsAreRestoredOnEnableTruncatedToThousandths() {
        Application app = RuntimeEnvironment.getApplication();
        float[] sf = new float[20];
        for (int i = 0; i < sf.length; i++) {
            // The extra 0.0004 makes truncation visible: for i = 0 the value is about 0.9004,
            // times 1000 about 900.4, cast to int 900, so 0.900 is expected rather than 0.9004.
            sf[i] = 0.9f + i * 0.01f + 0.0004f;
        }
        new PedoCalibrationManager(app, listener).setScaleFactor(sf);

        // Cleared so that the assertion sees only what the second manager's enable() reports.
        reported = null;
        new PedoCalibrationManager(app, listener).enable();

        float[] expected = new float[20];
        for (int i = 0; i < sf.length; i++) {
            // Applies the same truncation as the worked case above: multiply by 1000, drop the
            // fraction through the int cast, then divide by 1000f.
            expected[i] = ((int) (sf[i] * 1000)) / 1000f;
        }
        // A delta of zero requires each reported float to match the truncated value exactly.
        assertArrayEquals(expected, reported, 0f);
    }

    @Test
    public void sameFractionalHeightKeepsScaleFactors() {
        PedoCalibrationManager manager = new PedoCalibrationManager(RuntimeEnvironment.getApplication(), listener);
        manager.setHeight(172.5);
        float[] sf = new float[20];
        Arrays.fill(sf, 1.1f);
        manager.setScaleFactor(sf);
        // The height is exactly the same value as before, including its .5 fraction.
        manager.setHeight(172.5);
        assertArrayEquals(sf, manager.getSF(), 0f);
    }
}
