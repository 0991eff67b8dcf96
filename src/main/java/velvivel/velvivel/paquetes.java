/*
 * Sends package requests by SMS. A spinner is filled with the names from mapeo.paquetes(), a
 * name-to-code map. The chosen name is copied into txpaqselect, and the send button builds "code
 * password number" from that name's code, the stored password and the typed number, and sends it
 * to PHONE_ENVIA. The update button asks for confirmation, then starts Update for a result with
 * the field "APAQ"; on success llenarSpinner reloads the map. A runtime SMS receiver shows any
 * message from PHONE_RECIBE in an alert and is unregistered in onDestroy.
 */
package velvivel.velvivel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;
import java.util.Set;

public class paquetes extends AppCompatActivity {

    private Spinner opciones;
    private EditText txNumRecarga;
    private Button btnEnviopaq;
    private ImageButton btnRegresarpaq, btnactualizar;
    private TextView txpaqselect;
    /**
     * nombres takes its order from the keySet of codigosPaquetes, and spinner positions index into
     * it, so the two must always be replaced together.
     */
    String[] nombres;
    Map<String,String>codigosPaquetes;
    private mapeo orm;
    private BroadcastReceiver receiver;


    private String clave = "";
    /**
     * Request code used by actualizacion and matched in onActivityResult.
     */
    static final int UPDATE_REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Pantalla Sin Titulo
        setContentView(R.layout.activity_paquetes);

        txpaqselect = (TextView) findViewById (R.id.txpaqselect);
        btnEnviopaq = (Button) findViewById(R.id.btnpaquete);
        btnRegresarpaq = (ImageButton) findViewById(R.id.btnRegresarpaq);
        btnactualizar = (ImageButton) findViewById(R.id.btnactualizar);
        opciones = (Spinner) findViewById(R.id.sppaq);

        AccountData data = new AccountData(this);
        clave = data.getPassword();

        getSupportActionBar().hide();

        //logica del spinner

        orm = new mapeo(this);
        codigosPaquetes = orm.paquetes();
        Set<String> keys = codigosPaquetes.keySet();
        nombres = keys.toArray(new String[codigosPaquetes.size()]);
        ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, nombres);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        opciones.setAdapter(dataAdapter);
        // Position 0 is never copied into txpaqselect, so the first name in nombres cannot be
        // picked through the spinner. The setSelection(0) after a send therefore leaves the label
        // as it was reset.
        opciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLACK);
                if (position != 0) {
                    txpaqselect.setText(nombres[position]);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // "APAQ" is passed unchanged to Update as the "campo" extra.
        btnactualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actualizacion("APAQ");
            }
        });

        // Starts a new menu instance without finishing this screen.
        btnRegresarpaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(paquetes.this, menu.class);
                startActivity(home);
            }
        });

        // The label text serves as the selection state. "PAQUETE SELECCIONADO" gets a warning
        // toast. After a send the label holds "Seleccione", which the first check does not catch,
        // so the inner check is what blocks a repeat send, and it does so without a message. An
        // empty number is blocked the same way.
        btnEnviopaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    txNumRecarga = (EditText) findViewById(R.id.txNumRecarga);
                    String cont = txNumRecarga.getText().toString();
                    if (txpaqselect.getText().toString().equals("PAQUETE SELECCIONADO")) {
                        Toast.makeText(getApplicationContext(), "¡No Se Aceptan Campos Vacios!", Toast.LENGTH_LONG).show();

                    } else {
                        String numero = getResources().getString(R.string.PHONE_ENVIA); //Esta Direcion se lee del archivo String
                        String texto = txpaqselect.getText().toString();//obtiene el texto desde la opcion seleccionada
                        // For example, a name mapped to code C, password 1234 and number 5550000
                        // produce "C 1234 5550000".
                        String codigo = codigosPaquetes.get(texto)+" "+clave+" "+cont;
                        if (texto.equals("Seleccione") || cont.equals("")) {

                        } else {
                            SmsManager smgr = SmsManager.getDefault();
                            smgr.sendTextMessage(numero, null, codigo, null, null);
                            Toast.makeText(getApplicationContext(), "Solicitud Enviada. ¡Espere Respuesta!", Toast.LENGTH_LONG).show();
                            // Clears the number and resets the label and spinner so the next
                            // request must be chosen again.
                            txNumRecarga.setText("");
                            txpaqselect.setText("Seleccione");
                            opciones.setSelection(0);

                        }

                    }

                }catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
        });
        // Registered after the button listeners; any exception while registering is ignored.
        try{
            IntentFilter fil = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            this.registerReceiver(receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            }, fil);
        }catch (Exception e){
        }
    }

    /**
     * The argument is copied into a final local so the anonymous "Si" listener can use it; "No"
     * only closes the dialog.
     */
    public void actualizacion(String campo){
        AlertDialog.Builder builder = new AlertDialog.Builder(paquetes.this);
        builder.setTitle("Desea actualizar los datos?");
        final String campot = campo;
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(paquetes.this, Update.class);
                intent.putExtra("campo", campot);
                startActivityForResult(intent,UPDATE_REQUEST);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Only RESULT_OK reloads the spinner; any other result, including the user leaving Update with
     * back, is reported as a failure. The dialog cannot be cancelled, so the user must press
     * Aceptar.
     */
    protected void onActivityResult(int CallBackCode,int ResultCode,Intent data){
        if(CallBackCode==UPDATE_REQUEST){
            String mensaje;
            if(ResultCode== Activity.RESULT_OK){
                mensaje="Actualización Exitosa";
                llenarSpinner();
            }else{
                mensaje="Fallo Actualización";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mensaje).setCancelable(false)
                    .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Replaces the map, the names array and the adapter together so spinner positions keep
     * pointing at the right names; txpaqselect is not cleared, so an earlier choice stays shown.
     */
    private void llenarSpinner(){
        codigosPaquetes = orm.paquetes();
        Set<String> keys = codigosPaquetes.keySet();
        nombres = keys.toArray(new String[codigosPaquetes.size()]);
        ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, nombres);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        opciones.setAdapter(dataAdapter);
    }

    /**
     * Unregisters the receiver registered at the end of onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Unlike the menu and movimientos receivers, the sender is only compared with PHONE_RECIBE as
     * stored. Every matching message part opens its own alert, whatever its text.
     */
    private void processReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage msgs = null;
        if (bundle != null){
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");

            for (int i = 0; i < pdus.length; i++) {
                msgs = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String from=msgs.getOriginatingAddress();
                String str=msgs.getMessageBody().toString();
                String numberSMSCenter= getResources().getString(R.string.PHONE_RECIBE);

                if (PhoneNumberUtils.compare(from, numberSMSCenter)) {

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

                    builder.setMessage(""+str).setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    android.app.AlertDialog dialog = builder.create();
                    dialog.show();

                }
            }
        }
    }
}
