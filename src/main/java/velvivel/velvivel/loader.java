/*
 * A waiting screen that runs after a login request. It takes the user, password and remember flag
 * from the intent extras and listens for an SMS from the configured reply number. A reply
 * containing "OK" marks success and, if the remember flag is set, saves the password and flag
 * through AccountData. Every reply from that number is shown in a dialog whose OK button opens
 * menu on success and acceso otherwise.
 */
package velvivel.velvivel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;

public class loader extends AppCompatActivity {
    private String usuario;
    private String clave;
    /**
     * Check is the remember choice passed in the extras. flag becomes true once any matching reply
     * contains "OK" and stays true for later messages.
     */
    private boolean Check;
    private boolean flag=false;
    private BroadcastReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clave="";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);
        // Requires extras carrying "Usuario", "Clave" and "Check".
        Bundle bundle=getIntent().getExtras();
        usuario=bundle.getString("Usuario");
        clave=bundle.getString("Clave");
        Check=bundle.getBoolean("Check");
        getSupportActionBar().hide();
        try {
            IntentFilter filtro = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            }, filtro);
        } catch (Exception e) {
        }
    }


    //Recibir el Mensaje.
    private void processReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Object[] pdus = (Object[]) extras.get("pdus");
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String remitente = sms.getOriginatingAddress();
                String texto = sms.getMessageBody().toString();
                // The sender address must contain the full configured number.
                if (remitente.contains(getResources().getString(R.string.PHONE_RECIBE))) {
                    // This is a substring test, so any text containing "OK" anywhere counts as
                    // success.
                    if(texto.contains("OK")){
                        flag=true;
                        if(Check){
                            GuardarPreferencias();
                        }
                    }
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
                    dialogo.setMessage(texto + "")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // flag is read when the button is clicked, so the success
                                    // state from an earlier matching message still routes to menu.
                                    if(flag){
                                        Intent intent=new Intent(context, menu.class);
                                        // Starting an activity from a context that is not an
                                        // activity requires FLAG_ACTIVITY_NEW_TASK.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }else{
                                        Intent intent=new Intent(context, acceso.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                    AlertDialog alertDialog = dialogo.create();
                    alertDialog.show();

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Runs only after a successful reply while Check is true, and stores the password together
     * with the remember flag.
     */
    private void GuardarPreferencias() {
        AccountData accountData = new AccountData (this);
        accountData.setPassword(clave);
        accountData.setRecovery(Check);
    }
}
