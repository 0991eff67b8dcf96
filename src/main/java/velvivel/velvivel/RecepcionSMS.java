/*
 * A standalone broadcast receiver that, for each message in an incoming SMS broadcast whose sender
 * contains PHONE_RECIBE, writes the body to the verbose log under the tag "OTRO_2->". It holds no
 * state and changes nothing else, unlike the receiver inside Load, which acts on the same
 * messages.
 */
package velvivel.velvivel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class RecepcionSMS extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle miBundle = intent.getExtras();
        if(miBundle!=null) {
            Object[] pdus = (Object[]) miBundle.get("pdus");
            for(int i=0;i<pdus.length;i++) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String phone = sms.getOriginatingAddress();
                String smsBody = sms.getMessageBody().toString();
                if(phone.contains(context.getResources().getString(R.string.PHONE_RECIBE))) {
                    Log.v("OTRO_2->", smsBody);
                }
            }
        }
    }
}
