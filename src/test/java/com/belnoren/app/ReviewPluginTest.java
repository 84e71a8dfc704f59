/*
 * Checks that NoturnoReview.request answers asked false with a reason unless the app was installed
 * from the Play Store package. Once Robolectric's package manager reports com.android.vending as
 * installer, it answers asked true, and it answers true again on a repeated call.
 */
package com.belnoren.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import host.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewPluginTest {
    @Test
    public void requestAsksOnlyForPlayInstallsAndFreesTheFlowWhenDone() throws Exception {
        JsSide js = new JsSide(line -> { });
        MainActivity activity = js.start();
        assertEquals("{\"asked\":false,\"why\":\"fora da Play\"}", js.call("NoturnoReview.request", "{}").getResult().toString());
        // The same store package is given as both the installing and the initiating package.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals("{\"asked\":true}", js.call("NoturnoReview.request", "{}").getResult().toString());
        // finishRequest set busy back: a second request is not answered "ocupado"
        assertEquals("{\"asked\":true}", js.call("NoturnoReview.request", "{}").getResult().toString());
    }
}
