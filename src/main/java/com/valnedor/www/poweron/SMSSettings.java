/*
 * Screen for the unit's SMS and operating-mode settings, exchanged with the device entirely by
 * text message. Read sends a bare request tag. Save packs every radio group and check box into one
 * digit each after a write tag and sends that string. sendSms sends to the number in the text box,
 * and when that number has a valid length it stores it in the MOBILE_NO preferences that onCreate
 * reads back. Replies are passed in from outside through instance() and displayParameters, which
 * filters on the read tag and lets updateScreen decode the same digit positions that Save writes.
 */
package com.valnedor.www.poweron;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

public class SMSSettings extends AppCompatActivity {

    private static SMSSettings inst;
    RadioButton rbPowerOnSMSYes;
    RadioButton rbPowerOnSMSNo;

    RadioButton rbResponseSMSYes;
    RadioButton rbResponseSMSNo;

    RadioButton rbResponseSMSAll;

    RadioButton rbAutoRestartEnable;
    RadioButton rbAutoRestartDisable;

    RadioButton rbPowerMode1phase;

    RadioButton rbPowerMode3phase;

    RadioButton rbModeStarter;
    RadioButton rbModeOnOff;

    RadioButton rbModeDG;

    CheckBox cbDGAutoStart;

    CheckBox cbDGAutoStop;
    CheckBox cbDGECU;

    Button btnRead;
    Button btnSave;
    EditText etDeviceMobileNo;

    /**
     * Copy of the number loaded in onCreate; sendSms reads the text box instead, so any edits made
     * after creation are what get used.
     */
    String sMobileNumber;


    /**
     * Returns the last started instance of this screen, or null until onStart has run once and
     * again once that instance is destroyed.
     */
    public static SMSSettings instance() {
        return inst;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smssettings);

        rbPowerOnSMSYes = findViewById(R.id.rbssSendPowerSMSYes);
        rbPowerOnSMSNo = findViewById(R.id.rbssSendPowerSMSNo);

        rbResponseSMSYes = findViewById(R.id.rbssSendResponseSMSYes);
        rbResponseSMSNo = findViewById(R.id.rbssSendResponseSMSNo);
        rbResponseSMSAll = findViewById(R.id.rbssSendResponseSMSAll);

        rbAutoRestartEnable = findViewById(R.id.rbssAutoRestartEnable);
        rbAutoRestartDisable = findViewById(R.id.rbssAutoRestartDisable);

        rbPowerMode1phase = findViewById(R.id.rbssPowermode1phase);
        rbPowerMode3phase = findViewById(R.id.rbssPowermode3phase);

        rbModeStarter = findViewById(R.id.rbssOPModeStarter);
        rbModeOnOff = findViewById(R.id.rbssOPModeOnOff);
        rbModeDG = findViewById(R.id.rbssOPModeOnDG);

        cbDGAutoStart = findViewById(R.id.cbssDGAutoStart);
        cbDGAutoStop = findViewById(R.id.cbssDGAutoStop);
        cbDGECU = findViewById(R.id.cbssDGECU);

        btnRead = findViewById(R.id.btnssReadData);
        btnSave = findViewById(R.id.btnssSaveData);

        etDeviceMobileNo = findViewById(R.id.etssMobileNumer);

        // Prefills the number box from the MOBILE_NO file, NUMBER key, which sendSms writes. The
        // last number used therefore reappears on the next visit, and any exception here shows the
        // prompt toast instead.
        try {
            SharedPreferences prefs = getSharedPreferences("MOBILE_NO", Context.MODE_PRIVATE);
            String sMobNo = prefs.getString("NUMBER", null);


            if (sMobNo.equals(null)) {
                Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();

            } else {
                sMobileNumber = sMobNo;
                etDeviceMobileNo.setText(sMobileNumber);
            }
        } catch (Exception ex) {

            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        }

        btnRead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends only the request tag. The device's answer arrives later through
                // displayParameters, not as a result of this call.
                sendSms("mONRS");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // One digit per control, in the order below. For example: power-on Yes, response
                // All, restart disabled, three-phase, DG mode, auto-start on, auto-stop off, ECU
                // on gives mONWS12032101.
                String sMessage = "mONWS";

                if (rbPowerOnSMSYes.isChecked()) {
                    sMessage = sMessage + "1";
                } else {
                    sMessage = sMessage + "0";
                }

                // Three-way group: 1 for Yes, 0 for No, and 2 whenever neither is checked, which
                // covers All and also the case where nothing is selected.
                if (rbResponseSMSYes.isChecked()) {
                    sMessage = sMessage + "1";
                } else if (rbResponseSMSNo.isChecked()) {
                    sMessage = sMessage + "0";
                } else {
                    sMessage = sMessage + "2";
                }


                if (rbAutoRestartEnable.isChecked()) {
                    sMessage = sMessage + "1";
                } else {
                    sMessage = sMessage + "0";
                }

                // Only 1 or 3 is sent. Any state other than single-phase checked, including
                // nothing selected, is reported as 3.
                if (rbPowerMode1phase.isChecked()) {
                    sMessage = sMessage + "1";
                } else {
                    sMessage = sMessage + "3";
                }

                // 0 for starter, 1 for on/off, and 2 for DG or no selection. updateScreen reads
                // these same codes at the same position, position 9.
                if (rbModeStarter.isChecked()) {
                    sMessage = sMessage + "0";
                } else if (rbModeOnOff.isChecked()) {
                    sMessage = sMessage + "1";
                } else {
                    sMessage = sMessage + "2";
                }

                // The last three digits are plain check box states, 1 for checked and 0 for not.
                if (cbDGAutoStart.isChecked()) {
                    sMessage = sMessage + "1";
                } else {
                    sMessage = sMessage + "0";
                }

                if (cbDGAutoStop.isChecked()) {
                    sMessage = sMessage + "1";
                } else {
                    sMessage = sMessage + "0";
                }

                if (cbDGECU.isChecked()) {
                    sMessage = sMessage + "1";
                } else {
                    sMessage = sMessage + "0";
                }

                sendSms(sMessage);
            }
        });


    }

    public void sendSms(String sMessage) {
        String sSendToNumber;

        // The number must be exactly 10 characters long; only the count is checked, not that every
        // character is a digit.
        sSendToNumber = etDeviceMobileNo.getText().toString();

        if (sSendToNumber.length() == 0) {
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        } else if (sSendToNumber.length() != 10) {
            Toast.makeText(getApplicationContext(), " Invalid mobile number", Toast.LENGTH_SHORT).show();
        } else {

            try {
                // With null sent and delivery intents there is no callback. The toast below only
                // confirms that the call returned, not that the device received the message.
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(sSendToNumber, null, sMessage, null, null);
                Toast.makeText(getApplicationContext(), "Request sent, Please wait...", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        "SMS failed, please try again.",
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            // Runs after the try, so the number is stored even when sending threw. VoltsAndAmps
            // uses the same file and key, so a number used on either screen prefills the other.
            // commit writes synchronously.
            SharedPreferences prefs = getSharedPreferences("MOBILE_NO", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("NUMBER", sSendToNumber);
            editor.commit();
        }

    }

    public void updateScreen(String sMessage) {
        try {
            // Positions 5 to 9 are required. A reply shorter than 10 characters throws here,
            // before any control is touched, and the outer catch leaves the screen unchanged
            // without a message.
            String sPowerOnSMS = sMessage.substring(5, 6);
            String sResponseSMS = sMessage.substring(6, 7);
            String sAutoRestartEnable = sMessage.substring(7, 8);
            String sPowerMode = sMessage.substring(8, 9);
            String sOperatingMode = sMessage.substring(9, 10);

            // The DG digits are optional. With an 11-character reply, auto-start is read from
            // position 10, then reading position 11 throws, so auto-stop keeps this 0 default.
            String sDGAutoStart = "0";
            String sDGAutoStop = "0";

            try {
                sDGAutoStart = sMessage.substring(10, 11);
                sDGAutoStop = sMessage.substring(11, 12);
            } catch (Exception e) {

            }

            // Read in its own try so that a 12-character reply still sets both DG digits and
            // leaves ECU at 0.
            String sDGECU = "0";

            try {
                sDGECU = sMessage.substring(12, 13);
            } catch (Exception e) {

            }


            // Both buttons of each group are set explicitly; any digit other than 1 selects No.
            if (sPowerOnSMS.equals("1")) {
                rbPowerOnSMSYes.setChecked(true);
                rbPowerOnSMSNo.setChecked(false);
            } else {
                rbPowerOnSMSYes.setChecked(false);
                rbPowerOnSMSNo.setChecked(true);
            }

            // Mirror of the Save encoding: 1 is Yes, 0 is No, and any other character is All.
            if (sResponseSMS.equals("1")) {
                rbResponseSMSYes.setChecked(true);
                rbResponseSMSNo.setChecked(false);
                rbResponseSMSAll.setChecked(false);
            } else if (sResponseSMS.equals("0")) {
                rbResponseSMSYes.setChecked(false);
                rbResponseSMSNo.setChecked(true);
                rbResponseSMSAll.setChecked(false);
            } else {
                rbResponseSMSYes.setChecked(false);
                rbResponseSMSNo.setChecked(false);
                rbResponseSMSAll.setChecked(true);
            }

            if (sAutoRestartEnable.equals("1")) {
                rbAutoRestartEnable.setChecked(true);
                rbAutoRestartDisable.setChecked(false);
            } else {
                rbAutoRestartEnable.setChecked(false);
                rbAutoRestartDisable.setChecked(true);
            }

            // Any digit other than 1 selects three-phase, matching the 1 and 3 codes that Save
            // sends.
            if (sPowerMode.equals("1")) {
                rbPowerMode1phase.setChecked(true);
                rbPowerMode3phase.setChecked(false);

            } else {
                rbPowerMode1phase.setChecked(false);
                rbPowerMode3phase.setChecked(true);
            }

            if (sOperatingMode.equals("0")) {
                rbModeStarter.setChecked(true);
                rbModeOnOff.setChecked(false);
                rbModeDG.setChecked(false);
            } else if (sOperatingMode.equals("1")) {
                rbModeStarter.setChecked(false);
                rbModeOnOff.setChecked(true);
                rbModeDG.setChecked(false);
            } else {
                // any other value means DG mode
                rbModeStarter.setChecked(false);
                rbModeOnOff.setChecked(false);
                rbModeDG.setChecked(true);
            }

            if (sDGAutoStart.equals("1")) {
                cbDGAutoStart.setChecked(true);
            } else {
                cbDGAutoStart.setChecked(false);
            }

            if (sDGAutoStop.equals("1")) {
                cbDGAutoStop.setChecked(true);
            } else {
                cbDGAutoStop.setChecked(false);
            }

            if (sDGECU.equals("1")) {
                cbDGECU.setChecked(true);
            } else {
                cbDGECU.setChecked(false);
            }


        } catch (Exception ex) {

        }
    }

    public void displayParameters(String sMessage) {

        // Matches the tag anywhere in the text, while updateScreen always reads from offset 5. The
        // toast appears before parsing, so it shows even for a reply that updateScreen then drops.
        // Other messages are ignored silently.
        if (sMessage.contains("mONRS")) {
            Toast.makeText(getApplicationContext(), " SMS Received, updating screen", Toast.LENGTH_SHORT).show();
            updateScreen(sMessage);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start, so when two copies of this screen exist, instance() returns the one
        // started most recently.
        inst = this;
    }

    /**
     * Withdraws this activity from instance(), so replies reach no destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inst == this) {
            inst = null;
        }
    }
}
