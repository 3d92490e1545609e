/*
 * Screen for the unit's voltage, current and relay-timing limits, exchanged with the device by
 * text message. Read and Restart each send a fixed request word. Save checks that every box holds
 * an integer, pads each to three digits and sends them as one space-separated message. sendSms
 * sends to the number in the text box and saves a length-valid number to the MOBILE_NO preferences
 * that onCreate prefills from; the SMS settings screen shares these preferences. Replies are
 * passed in from outside through instance() and displayParameters, which filters on the read tag
 * and lets updateScreen cut fixed-width fields into the text boxes.
 */
package com.valnedor.www.poweron;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class VoltsAndAmps extends AppCompatActivity {

    EditText etVoltsHigh;
    EditText etVoltsLow;
    EditText etVoltsErrorTimeBuffer;

    EditText etTimerVoltFaultReset;

    EditText etAmpsHigh;
    EditText etAmpsLow;
    EditText etAmpsErrorTimeBuffer;

    EditText etOnRelaySeconds;
    EditText etOffRelaySeconds;

    EditText etVoltsOFF;

    EditText etDevMobileNumber;


    Button btnRead;
    Button btnRestart;

    Button btnSave;


    /**
     * Holds the number loaded in onCreate; sendSms reads the text box, not this field.
     */
    private String sMobileNumber = "";

    private static VoltsAndAmps inst;


    /**
     * Returns the last started instance of this screen, or null until onStart has run once and
     * again once that instance is destroyed.
     */
    public static VoltsAndAmps instance() {
        return inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volts_and_amps);

        etVoltsHigh = findViewById(R.id.edsVoltsHigh);
        etVoltsLow = findViewById(R.id.edsVoltsLow);
        etVoltsOFF = findViewById(R.id.edsVoltsOFF);

        etVoltsErrorTimeBuffer = findViewById(R.id.edsVoltsTimerBuffer);

        etTimerVoltFaultReset = findViewById(R.id.edsVoltsTimerFaultReset);

        etAmpsHigh = findViewById(R.id.edsAmpsHigh);
        etAmpsLow = findViewById(R.id.edsampsdry);

        etAmpsErrorTimeBuffer = findViewById(R.id.edsAmpsTImerBuffer);

        etOnRelaySeconds = findViewById(R.id.edsOnRelayDruation);
        etOffRelaySeconds = findViewById(R.id.edsOffRelayDruation);

        btnRead = findViewById(R.id.btnvasReadData);
        btnSave = findViewById(R.id.btnvaSaveData);

        btnRestart = findViewById(R.id.btnvaRestart);

        etDevMobileNumber = findViewById(R.id.etvsDevMobileNumer);

        // Prefills the number box from the MOBILE_NO file, NUMBER key, which sendSms here and on
        // the SMS settings screen both write. Any exception shows the prompt toast instead.
        try {
            SharedPreferences prefs = getSharedPreferences("MOBILE_NO", Context.MODE_PRIVATE);
            String sMobNo = prefs.getString("NUMBER", null);


            if (sMobNo.equals(null)) {
                Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();

            } else {
                sMobileNumber = sMobNo;
                etDevMobileNumber.setText(sMobileNumber);
            }
        } catch (Exception ex) {

            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        }

        btnRestart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // sendSms returns nothing, so the toast below follows whatever toast sendSms
                // showed, including its rejection of an empty or wrong-length number.
                sendSms("RESTART");
                Toast.makeText(getApplicationContext(), " Please enter while the unit restarts", Toast.LENGTH_SHORT).show();
            }
        });

        btnRead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only asks for the values. They arrive later through displayParameters, which
                // matches this same tag in the reply.
                sendSms("mONRV");
                Toast.makeText(getApplicationContext(), " Please wait till we get data from the unit", Toast.LENGTH_SHORT).show();
            }


        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All ten boxes are read up front, and the two relay times are used twice in the
                // message.
                String sVoltsHigh = etVoltsHigh.getText().toString();
                String sVoltsLow = etVoltsLow.getText().toString();
                String sVoltsOff = etVoltsOFF.getText().toString();
                String sTimeVoltsFaultReset = etTimerVoltFaultReset.getText().toString();
                String sVoltsBuffTime = etVoltsErrorTimeBuffer.getText().toString();

                String sAmpsHigh = etAmpsHigh.getText().toString();
                String sAmpsLow = etAmpsLow.getText().toString();
                String sAmpsBuffTime = etAmpsErrorTimeBuffer.getText().toString();

                String sRelayOnTime = etOnRelaySeconds.getText().toString();
                String sRelayOffTime = etOffRelaySeconds.getText().toString();

                // Example: volts 250 and 180, buffer 5, amps 12 and 2, buffer 5, relay 10 and 20,
                // power-off 150, reset 30 gives VIL=250 180 005 012 002 005 010 020 150 030
                // RON=010 ROFF=020, which is 60 characters.
                String sSMSMessage = "VIL=";

                // Each check nests inside the previous one, so fields are validated in message
                // order. Only the first invalid field is reported, and nothing is sent unless
                // every field passes.
                if (checkIfInteger(sVoltsHigh)) {
                    int number = Integer.parseInt(sVoltsHigh);
                    // %03d pads to at least three characters: 5 becomes 005, 1234 stays 1234 and
                    // -5 becomes -05. So each field is exactly three characters wide only for
                    // values 0 to 999.
                    sSMSMessage = sSMSMessage + String.format("%03d", number);
                    if (checkIfInteger(sVoltsLow)) {
                        number = Integer.parseInt(sVoltsLow);
                        sSMSMessage = sSMSMessage + " " + String.format("%03d", number);
                        if (checkIfInteger(sVoltsBuffTime)) {
                            number = Integer.parseInt(sVoltsBuffTime);
                            sSMSMessage = sSMSMessage + " " + String.format("%03d", number);
                            if (checkIfInteger(sAmpsHigh)) {
                                number = Integer.parseInt(sAmpsHigh);
                                sSMSMessage = sSMSMessage + " " + String.format("%03d", number);
                                if (checkIfInteger(sAmpsLow)) {
                                    number = Integer.parseInt(sAmpsLow);
                                    sSMSMessage = sSMSMessage + " " + String.format("%03d", number);
                                    if (checkIfInteger(sAmpsBuffTime)) {
                                        number = Integer.parseInt(sAmpsBuffTime);
                                        sSMSMessage = sSMSMessage + " " + String.format("%03d", number);
                                        if (checkIfInteger(sRelayOnTime)) {
                                            number = Integer.parseInt(sRelayOnTime);
                                            sSMSMessage = sSMSMessage + " " + String.format("%03d", number);
                                            if (checkIfInteger(sRelayOffTime)) {
                                                number = Integer.parseInt(sRelayOffTime);
                                                sSMSMessage = sSMSMessage + " " + String.format("%03d", number);

                                                // Power-off volts and fault-reset time come after
                                                // the relay times, the same order in which
                                                // updateScreen reads them back at offsets 29 and 32.
                                                if (checkIfInteger(sVoltsOff)) {
                                                    number = Integer.parseInt(sVoltsOff);
                                                    sSMSMessage = sSMSMessage + " " + String.format("%03d", number);

                                                    if (checkIfInteger(sTimeVoltsFaultReset)) {
                                                        number = Integer.parseInt(sTimeVoltsFaultReset);
                                                        sSMSMessage = sSMSMessage + " " + String.format("%03d", number);

                                                        // The relay on and off times are sent again as
                                                        // labelled RON= and ROFF= fields after the
                                                        // positional list.
                                                        if (checkIfInteger(sRelayOnTime)) {
                                                            number = Integer.parseInt(sRelayOnTime);
                                                            sSMSMessage = sSMSMessage + " RON=" + String.format("%03d", number);

                                                            if (checkIfInteger(sRelayOffTime)) {
                                                                number = Integer.parseInt(sRelayOffTime);
                                                                sSMSMessage = sSMSMessage + " ROFF=" + String.format("%03d", number);
                                                                sendSms(sSMSMessage);

                                                            } else {
                                                                Toast.makeText(getApplicationContext(), " Invalid Relay OFF time", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), " Invalid Relay ON time", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), " Invalid Voltage fault reset duration", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(getApplicationContext(), " Invalid Power off voltage", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), " Invalid Relay OFF time", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), " Invalid Relay ON time", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), " Invalid Amps buffer time", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), " Invalid Amps low value", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), " Invalid amps high value", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), " Invalid voltage Buffer time", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), " Invalid voltage low value", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), " Invalid voltage high value", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void sendSms(String sMessage) {
        String sSendToNumber;

        sSendToNumber = etDevMobileNumber.getText().toString();

        // The number must be exactly 10 characters long; only the count is checked, not that every
        // character is a digit.
        if (sSendToNumber.length() == 0) {
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        } else if (sSendToNumber.length() != 10) {
            Toast.makeText(getApplicationContext(), " Invalid mobile number", Toast.LENGTH_SHORT).show();
        } else {

            try {
                SmsManager smsManager = SmsManager.getDefault();
                // With null sent and delivery intents there is no callback. The toast below only
                // confirms that the call returned, not that the device received the message.
                smsManager.sendTextMessage(sSendToNumber, null, sMessage, null, null);
                Toast.makeText(getApplicationContext(), "Request sent, Please wait...", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        "SMS failed, please try again.",
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            // Runs after the try, so the number is stored even when sending threw. commit writes
            // synchronously, and the next onCreate of either screen prefills from this value.
            SharedPreferences prefs = getSharedPreferences("MOBILE_NO", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("NUMBER", sSendToNumber);
            editor.commit();
        }

    }

    /**
     * Accepts what Integer.parseInt accepts: an optional sign and decimal digits within int range.
     * So -5 and +7 pass, while an empty box, a leading space, 2.5 and 3000000000 all fail.
     */
    public boolean checkIfInteger(String input) {
        boolean bYesInteger = false;

        try {
            Integer.parseInt(input);
            bYesInteger = true;
        } catch (Exception ex) {

        }

        return bYesInteger;
    }


    public void updateScreen(String sMessage) {
        // Characters 0 to 4 are skipped. Example tail 250180005012002005010020150030 gives volts
        // 250 and 180, buffer 005, amps 012 and 002, buffer 005, relay 010 and 020, power-off 150,
        // reset 030. Any text past character 35 is ignored.
        try {
            // after the 5-character header, the values are read as fixed-width 3-character fields

            String sVoltsHigh = sMessage.substring(5, 8);
            String sVoltsLow = sMessage.substring(8, 11);
            String sVoltsBufferSeconds = sMessage.substring(11, 14);

            String sAmpsHigh = sMessage.substring(14, 17);
            String sAmpsLow = sMessage.substring(17, 20);
            String sAmpsBuffer = sMessage.substring(20, 23);

            // The first eight fields need at least 29 characters; a shorter reply throws on one of
            // these substrings and goes straight to the toast in the catch.
            String sRelayOnSec = sMessage.substring(23, 26);
            String sRelayOffSec = sMessage.substring(26, 29);

            // Optional fields. With a reply of 29 to 31 characters the power-off box keeps its
            // current text; with 32 to 34 characters power-off is set but reset is not.
            try {
                String sPwrOffVolts = sMessage.substring(29, 32);
                etVoltsOFF.setText(sPwrOffVolts);
            } catch (Exception ex) {

            }

            try {

                String sTimeVoltsFaultReset = sMessage.substring(32, 35);
                etTimerVoltFaultReset.setText(sTimeVoltsFaultReset);

            } catch (Exception ex) {

            }

            // Reached only after every required substring succeeded, so a short reply never fills
            // some boxes and leaves others. Text is copied as received, zero padding included.
            etVoltsHigh.setText(sVoltsHigh);
            etVoltsLow.setText(sVoltsLow);
            etVoltsErrorTimeBuffer.setText(sVoltsBufferSeconds);

            etAmpsHigh.setText(sAmpsHigh);
            etAmpsLow.setText(sAmpsLow);
            etAmpsErrorTimeBuffer.setText(sAmpsBuffer);

            etOnRelaySeconds.setText(sRelayOnSec);
            etOffRelaySeconds.setText(sRelayOffSec);


        } catch (Exception ex) {

            Toast.makeText(getApplicationContext(), " invalid sms received", Toast.LENGTH_SHORT).show();
        }
    }

    public void displayParameters(String sMessage) {

        // Matches the tag anywhere in the text, while updateScreen always reads from offset 5. The
        // toast appears before parsing, so a malformed reply shows it and then the invalid sms
        // toast.
        if (sMessage.contains("mONRV")) {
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
