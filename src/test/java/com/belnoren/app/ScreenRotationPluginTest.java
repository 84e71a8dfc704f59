/*
 * Sets the orientation through NoturnoTela and checks that the answer, the noturno_tela
 * preferences and the activity's requested orientation agree, before and after a restart. v maps
 * to sensor portrait and h to sensor landscape, while setRotation with free true is only checked
 * as saved.
 */
package com.belnoren.app;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import host.JsSide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenRotationPluginTest {
    @Test
    public void orientationIsSavedAppliedAndReappliedAfterRestart() throws Exception {
        JsSide js = new JsSide(l -> {});
        js.start();
        SharedPreferences p = js.activity().getSharedPreferences("noturno_tela", 0);
        assertEquals("v", js.call("NoturnoTela.setOrientation", "{\"o\":\"v\"}").getResult().getString("o"));
        assertEquals("v", p.getString("orientacao", null));
        assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, js.activity().getRequestedOrientation());
        // restart returns the new activity, which must read orientacao back and apply it at
        // launch, not wait for another call.
        assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, js.restart().getRequestedOrientation());
        js.call("NoturnoTela.setOrientation", "{\"o\":\"h\"}");
        assertEquals("h", p.getString("orientacao", null));
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, js.activity().getRequestedOrientation());
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, js.restart().getRequestedOrientation());
        js.call("NoturnoTela.setRotation", "{\"free\":true}");
        assertTrue(p.getBoolean("rotateFree", false));
    }
}
