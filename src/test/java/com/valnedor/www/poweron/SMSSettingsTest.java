/*
 * Drives the settings screen under Robolectric and checks both directions of its SMS exchange:
 * what the Read and Save buttons send through the default SmsManager, and how a reply broadcast
 * sets the radio buttons and check boxes. receiveSms builds a raw PDU and broadcasts it, then
 * idles the main looper so the receiver has run before any assertion. Its static helpers for
 * sending a reply, storing the number and reading the last sent message are shared with the
 * volts-and-amps tests. Each test clears the recorded send first, so an assertNull on lastSent
 * refers only to that test.
 */
package com.valnedor.www.poweron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SMSSettingsTest {

    /** Delivers text as the unit's reply: one 3GPP SMS-DELIVER PDU in UCS-2, from 9876543210. */
    static void receiveSms(String text) {
        // UTF-16BE gives two bytes per character, so "mONRS12131101" becomes 26 body bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The header is fixed apart from its last byte, which carries the body's byte length in a
        // single byte.
        byte[] head = {0x00, 0x04, 0x0A, (byte) 0x81, (byte) 0x89, 0x67, 0x45, 0x23, 0x01, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x22, 0x00, 0x00, 0x00, (byte) body.length};
        // The PDU is the header followed directly by the body, with no gap.
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // A single PDU in the array means the receiver joins just one part; the format extra tells
        // the platform parser which PDU layout to read.
        intent.putExtra("pdus", new Object[]{pdu});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void storeNumber(String number) {
        // commit() writes synchronously, so the next open() already finds the number under
        // MOBILE_NO / NUMBER.
        RuntimeEnvironment.getApplication().getSharedPreferences("MOBILE_NO", Context.MODE_PRIVATE)
                .edit().putString("NUMBER", number).commit();
    }

    /** SmsManager.getDefault() outlives a test, and so does what its shadow recorded. */
    @Before
    public void setUp() {
        clearSent();
    }

    static void clearSent() {
        // Once cleared, lastSent() returns null until something is sent again.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    static ShadowSmsManager.TextSmsParams lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private SMSSettings open() {
        // setup() takes the screen through create, start and resume, as a user opening it would.
        return Robolectric.buildActivity(SMSSettings.class).setup().get();
    }

    private void check(SMSSettings screen, int id) {
        ((RadioButton) screen.findViewById(id)).setChecked(true);
    }

    @Test
    public void opensWithStoredNumberOrAsksForOne() {
        SMSSettings screen = open();
        assertEquals("", ((EditText) screen.findViewById(R.id.etssMobileNumer)).getText().toString());
        // With nothing stored, the field stays empty and the screen asks for a number by toast.
        assertEquals(" Please enter mobile number in the motorON unit", ShadowToast.getTextOfLatestToast());

        storeNumber("9876543210");
        screen = open();
        assertEquals("9876543210", ((EditText) screen.findViewById(R.id.etssMobileNumer)).getText().toString());
    }

    @Test
    public void readSendsRequestAndStoresNumber() {
        SMSSettings screen = open();
        ((EditText) screen.findViewById(R.id.etssMobileNumer)).setText("9876543210");
        screen.findViewById(R.id.btnssReadData).performClick();

        assertEquals("9876543210", lastSent().getDestinationAddress());
        assertEquals("mONRS", lastSent().getText());
        // Read also saves the typed number, which later opens of either screen read back.
        assertEquals("9876543210", screen.getSharedPreferences("MOBILE_NO", Context.MODE_PRIVATE).getString("NUMBER", null));
    }

    @Test
    public void emptyOrWrongLengthNumberSendsNothing() {
        SMSSettings screen = open();
        screen.findViewById(R.id.btnssReadData).performClick();
        assertEquals(" Please enter mobile number in the motorON unit", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.etssMobileNumer)).setText("98765");
        screen.findViewById(R.id.btnssSaveData).performClick();
        // A five-digit number gets a different toast from the empty case, and neither path sends
        // an SMS.
        assertEquals(" Invalid mobile number", ShadowToast.getTextOfLatestToast());
        assertNull(lastSent());
    }

    @Test
    public void saveSendsPickedFlags() {
        storeNumber("9876543210");
        SMSSettings screen = open();
        check(screen, R.id.rbssSendPowerSMSYes);
        check(screen, R.id.rbssSendResponseSMSAll);
        check(screen, R.id.rbssAutoRestartEnable);
        check(screen, R.id.rbssPowermode3phase);
        check(screen, R.id.rbssOPModeOnOff);
        ((CheckBox) screen.findViewById(R.id.cbssDGAutoStart)).setChecked(true);
        screen.findViewById(R.id.btnssSaveData).performClick();
        // The first six digits follow the picked options; the two trailing zeros are the same in
        // both sends.
        assertEquals("mONWS12131100", lastSent().getText());

        check(screen, R.id.rbssSendPowerSMSNo);
        check(screen, R.id.rbssSendResponseSMSNo);
        check(screen, R.id.rbssPowermode1phase);
        check(screen, R.id.rbssOPModeOnDG);
        screen.findViewById(R.id.btnssSaveData).performClick();
        // Against the first send, only the four re-picked groups change their digits (1→0, 2→0,
        // 3→1, 1→2); auto restart and the DG auto start box keep their 1.
        assertEquals("mONWS00112100", lastSent().getText());
    }

    @Test
    public void replySetsFlags() {
        SMSSettings screen = open();
        // The eight digits after mONRS set the groups in the same order that Save writes them; the
        // last two, 0 and 1, leave DG auto stop off and turn DG ECU on.
        receiveSms("mONRS12131101");

        assertTrue(((RadioButton) screen.findViewById(R.id.rbssSendPowerSMSYes)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.rbssSendResponseSMSAll)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.rbssAutoRestartEnable)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.rbssPowermode3phase)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.rbssOPModeOnOff)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbssDGAutoStart)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.cbssDGAutoStop)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbssDGECU)).isChecked());
    }

    @Test
    public void shortOrUntaggedReplyChangesNothing() {
        SMSSettings screen = open();
        // The tag plus four digits is too short to apply, and the next text carries the digits
        // with no tag.
        receiveSms("mONRS1213");
        receiveSms("12131101 12131101");

        assertFalse(((RadioButton) screen.findViewById(R.id.rbssSendPowerSMSYes)).isChecked());
        assertFalse(((RadioButton) screen.findViewById(R.id.rbssSendPowerSMSNo)).isChecked());
        assertFalse(((RadioButton) screen.findViewById(R.id.rbssPowermode3phase)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.cbssDGAutoStart)).isChecked());
    }

    @Test
    public void replyAfterScreenClosedLeavesItAlone() {
        // destroy() ends the screen before the reply arrives, so its buttons must keep their
        // initial unchecked state.
        SMSSettings closed = Robolectric.buildActivity(SMSSettings.class).setup().pause().stop().destroy().get();
        receiveSms("mONRS12131101");
        assertFalse(((RadioButton) closed.findViewById(R.id.rbssSendPowerSMSYes)).isChecked());
    }
}
