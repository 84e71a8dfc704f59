/*
 * Drives the NoturnoHz plugin through the JS bridge on a display with six modes, checking what
 * info reports and which mode setRate picks. Each setRate answer gives pref, the chosen mode id or
 * 0, and set, its rate, and rate() also checks that the activity's window was given the same
 * preferred mode id.
 */
package com.belnoren.app;

import static org.junit.Assert.assertEquals;

import android.view.Display;

import com.getcapacitor.JSObject;
import host.ConsoleSession;
import host.JsSide;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayRatePluginTest {
    private final JsSide js = new JsSide(l -> {});

    /**
     * Every mode is 2400 high and has no HDR types; w sets the width, and alternatives lists the
     * rates this mode can switch to seamlessly.
     */
    private static Display.Mode mode(int id, int w, float hz, float... alternatives) {
        return new Display.Mode(id, w, 2400, hz, alternatives, new int[0]);
    }

    @Before
    public void device() {
        // Active 60 Hz; 61, 90 and 120 Hz switch seamlessly, 72 Hz does not, 90.2 Hz is another size.
        ConsoleSession.displayModes(mode(1, 1080, 60f, 61f, 90f, 120f), mode(2, 1080, 90f, 60f),
                mode(3, 1080, 120f), mode(4, 1080, 72f), mode(5, 1440, 90.2f), mode(6, 1080, 61f));
        js.start();
    }

    /** Asks for hz and returns "pref;set" after checking the window got the same mode. */
    private String rate(String hz) throws Exception {
        JSObject r = js.call("NoturnoHz.setRate", "{\"hz\":" + hz + "}").getResult();
        // A pref of 0 must leave the window's preferredDisplayModeId at 0, so a refused rate also
        // clears any earlier choice.
        assertEquals(r.getInt("pref"), js.activity().getWindow().getAttributes().preferredDisplayModeId);
        return r.getInt("pref") + ";" + r.getDouble("set");
    }

    @Test
    public void infoAndSetRate() throws Exception {
        // modes holds the active mode and the same-size modes it switches to seamlessly, in mode
        // id order (1, 2, 3, 6); 72 Hz is not among mode 1's alternatives and 90.2 Hz is 1440
        // wide, so both are left out.
        assertEquals("{\"api\":35,\"hz\":60,\"modeId\":1,\"w\":1080,\"h\":2400,\"modes\":[60,90,120,61],\"pref\":0}",
                js.call("NoturnoHz.info", "{}").getResult().toString());
        assertEquals("1;60.0", rate("60"));
        assertEquals("0;0.0", rate("0"));
        rate("90");
        // A rate far from every mode gives 0 and clears the 90 Hz choice made on the line before.
        assertEquals("0;0.0", rate("5000"));
    }

    @Test
    public void pickTakesTheClosestSeamlessModeOfTheSameSizeWithin2Hz() throws Exception {
        assertEquals("2;90.0", rate("92"));   // 90.2 Hz is closer but another size
        assertEquals("0;0.0", rate("92.5"));  // nothing within 2 Hz
        assertEquals("6;61.0", rate("60.7")); // closest wins
        assertEquals("0;0.0", rate("72"));    // not seamless
        // 119 is 1 Hz from mode 3's 120, inside the 2 Hz limit.
        assertEquals("3;120.0", rate("119"));
    }
}
