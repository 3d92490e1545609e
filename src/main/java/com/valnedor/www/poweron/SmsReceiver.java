package com.valnedor.www.poweron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands the unit's SMS replies to the open screens. The parts of one SMS are joined into one body
 * and passed to each started screen, which picks out its own tag.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String sMessage = "";

        for (SmsMessage smsMessage : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            sMessage = sMessage + smsMessage.getMessageBody();
        }

        if (SMSSettings.instance() != null) {
            SMSSettings.instance().displayParameters(sMessage);
        }

        if (VoltsAndAmps.instance() != null) {
            VoltsAndAmps.instance().displayParameters(sMessage);
        }
    }
}
