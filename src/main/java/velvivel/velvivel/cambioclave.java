/*
 * Password change screen that sends the change request by SMS and stores the new password locally
 * only after a reply confirms it. A click checks that all three fields are filled, that the
 * current password matches the one in AccountData, and that the new password equals its
 * confirmation. It then sends the PARAMETRO_CAMBIOCLAVE string, the current password and the new
 * one to PHONE_ENVIA, and locks the form. The receiver registered in onCreate waits for a reply
 * from PHONE_RECIBE containing the success phrase. It then saves clavenueva and shows the reply in
 * a dialog that leads to the menu.
 */
package velvivel.velvivel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class cambioclave extends AppCompatActivity {
    /**
     * New password waiting for confirmation; it stays null until a valid submit, and
     * processReceive ignores success replies while it is null.
     */
    private String  clavenueva;
    private EditText et_pass;
    private EditText txcontrasenia;
    private EditText txcontraseniaconfir;
    private AccountData account;
    private Button btnCclave;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambioclave);
        ImageButton btn_cerrar=(ImageButton) findViewById(R.id.btnRegresarcc);
        et_pass=(EditText)findViewById(R.id.et_pass);
        txcontrasenia=(EditText)findViewById(R.id.txcontrasenia);
        txcontraseniaconfir=(EditText)findViewById(R.id.txcontraseniaconfir);
        btnCclave=(Button)findViewById(R.id.btnCclave);
        account=new AccountData(this);
        getSupportActionBar().hide();

        // The receiver is registered when the screen opens, before any request can be sent, so the
        // confirmation reply reaches processReceive; failures are only logged.
        try{
            IntentFilter intentFilter= new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };

            registerReceiver(receiver, intentFilter);

        }catch (Exception e){
            Log.v("error", e.toString());
        }

        btnCclave.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                String clave = et_pass.getText().toString();
                String nuevaclave = txcontrasenia.getText().toString();
                String confirnuevaclave= txcontraseniaconfir.getText().toString();

                // Checks run in order: empty fields, wrong current password, then mismatched
                // confirmation; each failure shows its own message and clears all three fields.
                if(!clave.isEmpty() && !nuevaclave.isEmpty() && !confirnuevaclave.isEmpty()){
                    if(clave.equals(account.getPassword())){
                        if (nuevaclave.equals(confirnuevaclave)){
                            clavenueva= nuevaclave;
                            String Smsnueva = getResources().getString(R.string.PARAMETRO_CAMBIOCLAVE)+" " + clave+" "+clavenueva;
                            String phone = getResources().getString(R.string.PHONE_ENVIA);
                            // Disabling the form means the request is sent at most once per visit
                            // to this screen, since nothing shown re-enables it.
                            et_pass.setEnabled(false);
                            txcontrasenia.setEnabled(false);
                            txcontraseniaconfir.setEnabled(false);
                            btnCclave.setEnabled(false);
                            SmsManager smsManager = SmsManager.getDefault();
                            // AccountData is not updated yet; the stored password changes only
                            // when the confirmation SMS arrives.
                            smsManager.sendTextMessage(phone, null, Smsnueva, null, null);
                            Toast.makeText(getApplicationContext(), "Cambio de Clave, Realizada. ¡Espere Respuesta!", Toast.LENGTH_LONG).show();
                        }else{
                            show("¡Claves Diferentes, Verifique!");
                            et_pass.setText("");
                            txcontrasenia.setText("");
                            txcontraseniaconfir.setText("");
                        }
                    }else{
                        show("¡Clave ingresada es incorrecta!");
                        et_pass.setText("");
                        txcontrasenia.setText("");
                        txcontraseniaconfir.setText("");
                    }
                }else{
                    show("¡No Se Aceptan Campos Vacios!");
                    et_pass.setText("");
                    txcontrasenia.setText("");
                    txcontraseniaconfir.setText("");
                }
            }
        });

        btn_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(cambioclave.this, menu.class);
                startActivity(intent);
            }
        });
    }

    private void show(String cadena){
        Toast.makeText(getApplicationContext(), cadena, Toast.LENGTH_LONG).show();

    }
    private void processReceive(Context context, Intent intent){
        Bundle extras=intent.getExtras();
        if(extras!=null){
            Object[] messages=(Object[])extras.get("pdus");
            for(int i=0;i<messages.length;i++){
                SmsMessage sms=SmsMessage.createFromPdu((byte[])messages[i]);
                String phone=sms.getOriginatingAddress();
                String texto=sms.getMessageBody().toString();
                // The sender matches if its address contains the configured number, or that number
                // without its first character; for example, with a configured "X123", the address
                // "123" still matches.
                String phoneRecibe=getResources().getString(R.string.PHONE_RECIBE);
                if (phone.contains(phoneRecibe)||phone.contains(phoneRecibe.substring(1))){
                    // Both the success phrase and a pending new password are required, so a
                    // confirmation arriving before any valid submit changes nothing.
                    if(texto.contains("Clave modificada con exito") && clavenueva != null) {
                        // The password is saved as soon as the reply arrives, before the user
                        // dismisses the dialog, and the OK handler saves the same value again.
                        account.setPassword(clavenueva);
                        AlertDialog.Builder alerta=new AlertDialog.Builder(context);
                        alerta.setMessage(""+texto)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        account.setPassword(clavenueva);
                                        Intent intent = new Intent(cambioclave.this, menu.class);
                                        startActivity(intent);

                                    }
                                })
                                .setCancelable(false);
                        AlertDialog titulo=alerta.create();
                        titulo.show();
                    }
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no further SMS callbacks reach this activity
        // after it is destroyed.
        unregisterReceiver(receiver);

    }
}
