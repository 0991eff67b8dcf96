/*
 * Changes the account password through an SMS exchange. The button requires all three fields to be
 * filled, the current password to match the one in AccountData, and the new one to equal its
 * confirmation. It then disables the form and sends the change parameter, the old password and the
 * new password to PHONE_ENVIA. The new password waits in clavenueva and is stored only when a
 * reply from PHONE_RECIBE containing the success text arrives through the receiver registered in
 * onCreate. A dialog then leads back to the menu.
 */
package velvivel.abcellss;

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

    private Button btnCclave;
    /**
     * Set only after the local checks pass. Being non-null marks that a change request is pending.
     */
    private String clavenueva;
    private EditText et_pass, txcontrasenia, txcontraseniaconfir;
    private BroadcastReceiver receiver;
    private AccountData account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambioclave);
        ImageButton btnRegresar = (ImageButton) findViewById(R.id.btnRegresarcc);
        et_pass = (EditText) findViewById(R.id.et_pass);
        txcontrasenia = (EditText) findViewById(R.id.txcontrasenia);
        txcontraseniaconfir = (EditText) findViewById(R.id.txcontraseniaconfir);
        btnCclave = (Button) findViewById(R.id.btnCclave);
        account = new AccountData(this);
        getSupportActionBar().hide();
        try {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            // Registered for the activity's whole lifetime and paired with the unregister in
            // onDestroy.
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        btnCclave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clave = et_pass.getText().toString();
                String nueva = txcontrasenia.getText().toString();
                String confirmar = txcontraseniaconfir.getText().toString();
                // After any failed check all three fields are cleared, so the user must type
                // everything again.
                if (clave.isEmpty() || nueva.isEmpty() || confirmar.isEmpty()) {
                    show("¡No Se Aceptan Campos Vacios!");
                    et_pass.setText("");
                    txcontrasenia.setText("");
                    txcontraseniaconfir.setText("");
                } else {
                    // Checked against the locally stored password before anything is sent.
                    if (clave.equals(account.getPassword())) {
                        if (nueva.equals(confirmar)) {
                            clavenueva = nueva;
                            String CCLAVE = getResources().getString(R.string.PARAMETRO_CAMBIOCLAVE);
                            final String SmS = CCLAVE + " " + clave + " " + clavenueva;
                            final String ENVIA = getResources().getString(R.string.PHONE_ENVIA);

                            //DESHABILITADO LOS COMPONENTES*************
                            et_pass.setEnabled(false);
                            txcontrasenia.setEnabled(false);
                            txcontraseniaconfir.setEnabled(false);
                            btnCclave.setEnabled(false);
                            // Nothing here re-enables the form, so only one request can be sent
                            // per visit to the screen.
                            SmsManager.getDefault().sendTextMessage(ENVIA, null, SmS, null, null);
                            show("Cambio de Clave, Realizada. ¡Espere Respuesta!");
                        } else {
                            show("¡Claves Diferentes, Verifique!");
                            et_pass.setText("");
                            txcontrasenia.setText("");
                            txcontraseniaconfir.setText("");
                        }
                    } else {
                        show("¡Clave ingresada es incorrecta!");
                        et_pass.setText("");
                        txcontrasenia.setText("");
                        txcontraseniaconfir.setText("");
                    }
                }
            }
        });
        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen first, then opens a new menu instance.
                finish();
                Intent intent = new Intent(cambioclave.this, menu.class);
                startActivity(intent);
            }
        });
    }

    private void show(String mensaje) {
        Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
    }

    private void processReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdus1 = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdus1.length; i++) {
                SmsMessage mensaje = SmsMessage.createFromPdu((byte[]) pdus1[i]);
                String remitente = mensaje.getOriginatingAddress();
                String cuerpo = mensaje.getMessageBody().toString();
                String res = getResources().getString(R.string.PHONE_RECIBE);
                // Also accepts the configured number with its first character dropped, so a sender
                // address that lacks that leading character still matches.
                if (remitente.contains(res) || remitente.contains(res.substring(1))) {
                    // Success is detected by a fixed phrase in the body. The null check ignores
                    // such replies when no change was requested from this screen.
                    if (cuerpo.contains("Clave modificada con exito") && clavenueva != null) {
                        // Saved as soon as the reply arrives, before the dialog is confirmed; the
                        // OK handler saves it again and opens the menu.
                        account.setPassword(clavenueva);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("" + cuerpo)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        account.setPassword(clavenueva);
                                        Intent intent5 = new Intent(cambioclave.this, menu.class);
                                        startActivity(intent5);
                                    }
                                }).setCancelable(false);
                        // The dialog is not cancelable, so OK is the only way out of it.
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
