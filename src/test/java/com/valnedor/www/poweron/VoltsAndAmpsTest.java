/*
 * Checks the volts-and-amps screen through the same SMS plumbing as the settings tests, reusing
 * their static helpers for replies, the stored number and the last sent message. Save validates
 * the ten limit fields in FIELDS order and sends them as one text, Read and Restart send fixed
 * commands, and an mONRV reply fills the fields three digits at a time. fill and shown both walk
 * FIELDS in that one order, so reordering it would misalign every comparison.
 */
package com.valnedor.www.poweron;

import static com.valnedor.www.poweron.SMSSettingsTest.clearSent;
import static com.valnedor.www.poweron.SMSSettingsTest.lastSent;
import static com.valnedor.www.poweron.SMSSettingsTest.receiveSms;
import static com.valnedor.www.poweron.SMSSettingsTest.storeNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoltsAndAmpsTest {

    /** The ten fields in the order of the "VIL=" text and of the "mONRV" reply. */
    private static final int[] FIELDS = {R.id.edsVoltsHigh, R.id.edsVoltsLow, R.id.edsVoltsTimerBuffer,
            R.id.edsAmpsHigh, R.id.edsampsdry, R.id.edsAmpsTImerBuffer, R.id.edsOnRelayDruation,
            R.id.edsOffRelayDruation, R.id.edsVoltsOFF, R.id.edsVoltsTimerFaultReset};

    @Before
    public void setUp() {
        clearSent();
    }

    private VoltsAndAmps open() {
        return Robolectric.buildActivity(VoltsAndAmps.class).setup().get();
    }

    private EditText field(VoltsAndAmps screen, int id) {
        return screen.findViewById(id);
    }

    private void fill(VoltsAndAmps screen, String... values) {
        // values needs at least ten entries; each goes to the field at the same index.
        for (int i = 0; i < FIELDS.length; i++) {
            field(screen, FIELDS[i]).setText(values[i]);
        }
    }

    private String shown(VoltsAndAmps screen) {
        String s = "";
        for (int id : FIELDS) {
            s = s + field(screen, id).getText() + " ";
        }
        // Each value is followed by a space and trim drops the last one, so ten fields read "250
        // 180 ... 060".
        return s.trim();
    }

    @Test
    public void opensWithNumberUsedOnSMSSettings() {
        SMSSettings settings = Robolectric.buildActivity(SMSSettings.class).setup().get();
        ((EditText) settings.findViewById(R.id.etssMobileNumer)).setText("9876543210");
        // Read on the settings screen stores the number in the shared preferences that this screen
        // reads when it opens.
        settings.findViewById(R.id.btnssReadData).performClick();

        assertEquals("9876543210", field(open(), R.id.etvsDevMobileNumer).getText().toString());
    }

    @Test
    public void restartAndReadSendTheirCommands() {
        storeNumber("9876543210");
        VoltsAndAmps screen = open();
        screen.findViewById(R.id.btnvaRestart).performClick();
        assertEquals("RESTART", lastSent().getText());
        screen.findViewById(R.id.btnvasReadData).performClick();
        assertEquals("mONRV", lastSent().getText());
        assertEquals("9876543210", lastSent().getDestinationAddress());
    }

    @Test
    public void saveSendsAllLimits() {
        storeNumber("9876543210");
        VoltsAndAmps screen = open();
        fill(screen, "250", "180", "5", "12", "2", "10", "3", "7", "160", "60");
        screen.findViewById(R.id.btnvaSaveData).performClick();
        // Each value is zero-padded to three digits ("5" to "005"), and RON and ROFF repeat the
        // seventh and eighth fields, 3 and 7.
        assertEquals("VIL=250 180 005 012 002 010 003 007 160 060 RON=003 ROFF=007", lastSent().getText());
    }

    @Test
    public void firstNonIntegerFieldStopsSave() {
        storeNumber("9876543210");
        VoltsAndAmps screen = open();
        fill(screen, "250", "180", "5", "12", "2.5", "", "3", "7", "160", "60");
        screen.findViewById(R.id.btnvaSaveData).performClick();
        // The fifth field "2.5" is named although the sixth is empty, so checking stops at the
        // first field that is not an integer.
        assertEquals(" Invalid Amps low value", ShadowToast.getTextOfLatestToast());

        fill(screen, "250", "180", "5", "12", "2", "10", "3", "7", "160", "1 min");
        screen.findViewById(R.id.btnvaSaveData).performClick();
        // A value with letters in the last field is caught as well, and no SMS goes out for either
        // attempt.
        assertEquals(" Invalid Voltage fault reset duration", ShadowToast.getTextOfLatestToast());
        assertNull(lastSent());
    }

    @Test
    public void replyFillsAllFields() {
        VoltsAndAmps screen = open();
        // The thirty digits after mONRV split into ten groups of three, one per field.
        receiveSms("mONRV250180005012002010003007160060");
        assertEquals("250 180 005 012 002 010 003 007 160 060", shown(screen));
    }

    @Test
    public void shortOrUntaggedReplyLeavesFields() {
        VoltsAndAmps screen = open();
        fill(screen, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        receiveSms("mONRV250180005012002010");
        // Only eighteen digits, six groups, so the reply is rejected with a toast.
        assertEquals(" invalid sms received", ShadowToast.getTextOfLatestToast());

        receiveSms("250180005012002010003007160060 250180");
        // Digits without the mONRV tag are ignored silently; after both replies the filled values
        // are unchanged.
        assertEquals("1 2 3 4 5 6 7 8 9 10", shown(screen));
    }

    @Test
    public void replyAfterScreenClosedLeavesItAlone() {
        VoltsAndAmps closed = Robolectric.buildActivity(VoltsAndAmps.class).setup().pause().stop().destroy().get();
        receiveSms("mONRV250180005012002010003007160060");
        // The destroyed screen's fields stay as empty as they were on open.
        assertEquals("", shown(closed));
    }
}
