/*
 * Logs the body of incoming text messages whose sender contains the PHONE_RECIBE string resource,
 * under the verbose tag "OTRO_2->", and does nothing else with them.
 */
package velvivel.abcellss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class RecepcionSMS extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        Bundle bundle = intent.getExtras();
        // One broadcast can hold several PDUs, so each is decoded and checked on its own; one
        // whose sender lacks the resource text is skipped.
        if (bundle != null) { Object[] pdus = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String phone = message.getOriginatingAddress();
                String msg = message.getMessageBody().toString();
                if (phone.contains(context.getResources().getString(R.string.PHONE_RECIBE))) {
                    Log.v("OTRO_2->",msg);
                }
            }
        }
    }

}
