/*
 * Waits for the server's SMS answer to a login and routes the user to the next screen. onCreate
 * reads the credentials and a remember flag from the launching intent and registers an SMS
 * receiver. processReceive watches for messages from R.string.PHONE_RECIBE; a body containing "OK"
 * marks success and, if the remember flag was set, saves the password. The dialog's OK button
 * opens menu on success or acceso otherwise.
 */
package velvivel.abcellss;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;

public class loader extends AppCompatActivity {

    private String usuario;
    /**
     * Remember-credentials flag from the intent; only when true does a successful reply save the
     * password.
     */
    private boolean Check;
    /**
     * Set once any server reply contains "OK" and never reset, so later dialogs in this activity
     * also lead to menu.
     */
    private boolean flag = false;
    private String clave = "";
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);
        // Requires the launching intent to carry the extras Usuario, Clave and Check.
        Bundle  extras = getIntent().getExtras();
        usuario=extras.getString("Usuario");
        clave=extras.getString("Clave");
        Check=extras.getBoolean("Check");
        final ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.hide();
        try {
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context,intent);
                }
            };
            this.registerReceiver(receiver, intentFilter);
            }catch (Exception e){
            }

    }

    private void processReceive(final Context context, Intent intent){
        String numero;
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        if (bundle != null)
        {
            /**---retrieve the SMS message received---*/
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            for (int i=0; i<msgs.length; i++){
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                numero = msgs[i].getOriginatingAddress();
                String str = msgs[i].getMessageBody().toString();
                String PHONE_BETA_SERVER = getResources().getString(R.string.PHONE_RECIBE);
                 // Only the exact configured number is accepted here, by substring; deposito also
                 // accepts the number without its first character.
                 if (numero.contains(PHONE_BETA_SERVER)){
                      // Counts as success if "OK" appears anywhere in the body, including inside a
                      // longer word.
                      if (str.contains("OK")){
                          flag = true;
                          if (Check){
                           // Saves the password only on success and only when the user asked to be
                           // remembered.
                           GuardarPreferencias();
                          }
                      }
                      AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
                      dialogo.setMessage(""+str).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              // flag is read when the button is pressed, so it reflects every
                              // reply received up to then.
                              if (flag){
                                  Intent i = new Intent(context, menu.class);
                                  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                  context.startActivity(i);
                              }else {
                                      Intent i = new Intent(context, acceso.class);
                                      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                      context.startActivity(i);
                                  }
                        }
                   });
                  AlertDialog dialog = dialogo.create();
                  dialog.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Stores the login password and the remember flag through AccountData; deposito reads this
     * password back when it builds its message.
     */
    private void GuardarPreferencias(){
        AccountData accountData = new AccountData(this);
        accountData.setPassword(clave);
        accountData.setRecovery(Check);
    }
}
