/*
 * Login screen that authenticates by SMS. On start it requests the SMS and phone-state
 * permissions. When AccountData reports the remember option set and a non-empty stored password,
 * it opens the menu straight away. Pressing the send button sends the PARAMETRO_ACCESO string, the
 * password and the user name to the PHONE_ENVIA number. It then hands the password, the user name
 * and the remember checkbox to the loader activity as extras.
 */
package velvivel.velvivel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class acceso extends AppCompatActivity {

    private Button Acceso;
    private EditText txtUsuario, txtClave;
    private CheckBox Estado;
    /**
     * Remember-me choice, copied from the checkbox on each click and passed to loader as "Check".
     */
    private boolean check = false;

    /**
     * Request code that lets onRequestPermissionsResult tell the RECEIVE_SMS request apart from
     * the request with code 1.
     */
    private int MY_PERMISSIONS_REQUEST_SMS_RECEIVE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceso);
        Estado = (CheckBox) findViewById(R.id.estado);
        Acceso = (Button) findViewById(R.id.btnEnviar);
        getSupportActionBar().hide();
        // Exceptions from the permission requests or the AccountData read are swallowed, so the
        // click listener below is still attached.
        try {
            verificar();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS}, 1);
            }


            AccountData accountData = new AccountData(this);
            Boolean Recuerdo = accountData.isRecovery();
            String clave = accountData.getPassword();

            // Auto-login needs both the remember flag and a non-empty stored password; this
            // activity is not finished, so it stays behind menu in the back stack.
            if (Recuerdo && (clave != null && !clave.isEmpty())) {
                Intent menu = new Intent(getApplicationContext(), menu.class);
                startActivity(menu);
            }

        } catch (Exception e) {

        }
        Acceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    verificar();

                    txtUsuario = (EditText) findViewById(R.id.txUsuario);
                    txtClave = (EditText) findViewById(R.id.txClave);
                    String clave = txtClave.getText().toString();
                    String usuario = txtUsuario.getText().toString();

                    final String phone = getResources().getString(R.string.PHONE_ENVIA);
                    final String smstext = getResources().getString(R.string.PARAMETRO_ACCESO) + " " + clave + " " + usuario;

                    check = Estado.isChecked();

                    // Both fields must be non-empty before anything is sent; whitespace-only input
                    // counts as non-empty.
                    if (!clave.equals("") && !usuario.equals("")) {
                        final SmsManager smsManager = SmsManager.getDefault();
                        // Without SEND_SMS this call throws, and the catch below reports it as
                        // "Fallo el envio!".
                        smsManager.sendTextMessage(phone, null, smstext, null, null);

                        Toast.makeText(getApplicationContext(), "Accediendo al Sistema! ", Toast.LENGTH_LONG).show();

                        // loader is started right after sending, and it receives the typed
                        // credentials rather than the stored ones.
                        Intent intent = new Intent(getApplicationContext(), loader.class);
                        intent.putExtra("Clave", clave);
                        intent.putExtra("Usuario", usuario);
                        intent.putExtra("Check", check);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getApplicationContext(), "¡No Se Aceptan Campos Vacios! ", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes fixed values under the "clave" and "recordar" keys in the private
     * "PreferenciasUsuario" file; commit writes synchronously.
     */
    private void GuardarPreferencias() {
        SharedPreferences preferences = getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("clave", "123");
        editor.putBoolean("recordar", true);
        editor.commit();
    }

    /**
     * Requests SEND_SMS and READ_PHONE_STATE together when either is missing, then always requests
     * RECEIVE_SMS under its own code; Android shows no prompt for a permission already granted.
     */
    private void verificar() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS}, 1);
        }

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECEIVE_SMS},
                MY_PERMISSIONS_REQUEST_SMS_RECEIVE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the RECEIVE_SMS request is logged, whatever the user chose; grantResults is not
        // inspected.
        if (requestCode == MY_PERMISSIONS_REQUEST_SMS_RECEIVE){
            Log.i("TAG", "MY_PERMISSIONS_REQUEST_SMS_RECEIVE --> YES");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
