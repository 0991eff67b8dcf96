/*
 * Package request screen: it loads a map from package name to code from mapeo and fills the
 * spinner with the names. Picking an entry copies its name into txpaqselect, and the send button
 * builds "code password number" and texts it to PHONE_ENVIA. The refresh button asks for
 * confirmation and starts Update for a result; on RESULT_OK, llenarSpinner reloads the map and the
 * spinner. An SMS receiver, registered in onCreate and removed in onDestroy, shows each message
 * from PHONE_RECIBE in a dialog.
 */
package velvivel.abcellss;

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

public class paquetes extends AppCompatActivity {

    private EditText txNumRecarga;
    private Button btnEnviopaq;
    private ImageButton btnRegresarpaq;
    private ImageButton btnactualizar;
    private TextView txpaqselect;
    private Spinner opciones;

    private String clave = "";
    private mapeo orm;
    private BroadcastReceiver receiver;
    /**
     * Maps each package name shown to the user to the code sent in the SMS; nombres holds the keys
     * in the order the spinner shows them, so spinner positions index into nombres.
     */
    Map<String, String> codigosPaquetes;
    String[] nombres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_paquetes);

        txpaqselect = (TextView) findViewById(R.id.txpaqselect);
        btnEnviopaq = (Button) findViewById(R.id.btnpaquete);
        btnRegresarpaq = (ImageButton) findViewById(R.id.btnRegresarpaq);
        btnactualizar = (ImageButton) findViewById(R.id.btnactualizar);
        opciones = (Spinner)findViewById(R.id.sppaq);


        AccountData data = new AccountData(this);
        clave = data.getPassword();


        getSupportActionBar().hide();

        orm = new mapeo(paquetes.this);

        //get all packages
        codigosPaquetes = orm.paquetes();

        //almacenar los paquetes en uno nuevo
        nombres = codigosPaquetes.keySet().toArray(new String[0]);

        //llenado del spinner con los paquetes
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                nombres);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        opciones.setAdapter(adaptador);

        // While txpaqselect still holds this text, no package has been chosen and sending is
        // refused with a toast.
        final String Defecto = "PAQUETE SELECCIONADO";

        opciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);

                // Position 0 is treated as no choice, so selecting it leaves the label unchanged;
                // other positions copy the name the send handler will look up.
                if (posicion != 0)
                    txpaqselect.setText(nombres[posicion]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnactualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field name is passed unchanged to Update through actualizacion.
                actualizacion("APAQ");
            }
        });

        btnRegresarpaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts a new menu instance without finishing this screen.
                Intent intent =  new Intent(paquetes.this, menu.class);
                startActivity(intent);
            }
        });


        btnEnviopaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    txNumRecarga = (EditText)findViewById(R.id.txNumRecarga);
                    String Numero = txNumRecarga.getText().toString();
                    String NumeroCenter = getResources().getString(R.string.PHONE_ENVIA);
                    String paquetes = txpaqselect.getText().toString();
                    // Built before validation. With code "P1", password "1234" and number
                    // "5550000" the body is "P1 1234 5550000"; a label that is not a key yields
                    // "null" as the code, but the checks below stop those labels.
                    String content = codigosPaquetes.get(paquetes)+" "+clave+" "+Numero;

                    // There are three outcomes: the default label shows a toast, a "Seleccione"
                    // label or an empty number does nothing, and anything else sends the SMS.
                    if (paquetes.equals(Defecto)){
                        Toast.makeText(getApplicationContext(), "¡No Se Aceptan Campos Vacios!", Toast.LENGTH_LONG).show();
                    }else if(!paquetes.equals("Seleccione") && !Numero.equals("")){
                        SmsManager consumopaquete = SmsManager.getDefault();
                        consumopaquete.sendTextMessage(NumeroCenter, null, content, null, null);
                        Toast.makeText(getApplicationContext(), "Solicitud Enviada. ¡Espere Respuesta!", Toast.LENGTH_LONG).show();

                        //limpiando el campo de texto y etidquetas del spinner
                        txNumRecarga.setText("");
                        // The reset label blocks another send until a new package is picked;
                        // setSelection(0) does not overwrite it because position 0 is skipped by
                        // the listener.
                        txpaqselect.setText("Seleccione");
                        opciones.setSelection(0);
                    }

                }catch(Exception e){
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // Registration errors are swallowed, so the screen works without showing replies.
        try {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }

    }

    /**
     * Ties the startActivityForResult call in actualizacion to the check in onActivityResult.
     */
    static final int UPDATE_REQUEST = 1;  // The request code
    public void actualizacion(final String campo){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Desea actualizar los datos?");


        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent updateIntent = new Intent(paquetes.this, Update.class);
                updateIntent.putExtra("campo", campo);
                // Update receives the field name as the "campo" extra and reports back through
                // onActivityResult.
                startActivityForResult(updateIntent, UPDATE_REQUEST);

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; any result except RESULT_OK, including a cancel, is
        // reported as a failure.
        if (requestCode == UPDATE_REQUEST) {
            String result;

            if (resultCode == RESULT_OK) {
                result = "Actualización Exitosa";
                // The spinner is reloaded before the result dialog is shown.
                llenarSpinner();
            }else{
                result = "Fallo Actualización";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(result)
                    .setCancelable(false)
                    .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            // Create the AlertDialog object and show it
            builder.create().show();

        }
    }

    /**
     * Repeats the loading from onCreate and replaces both fields; the selection listener and the
     * send handler read the fields, so they use the new map and names at once.
     */
    private void llenarSpinner(){

        codigosPaquetes = orm.paquetes();

        nombres = codigosPaquetes.keySet().toArray(new String[0]);

        //llenado del spinner con los paquetes
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                nombres);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        opciones.setAdapter(adaptador);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Every message from PHONE_RECIBE is shown whatever its content, one dialog per PDU; unlike
     * the menu, the sender is compared only with the full configured number.
     */
    private void processReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        SmsMessage msg = null;
        String str = "";

        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdus.length; i++) {
                msg = SmsMessage.createFromPdu((byte[]) pdus[i]);

                String numero = msg.getOriginatingAddress();
                str = msg.getMessageBody().toString();
                String PHONE_RECIBE = getResources().getString(R.string.PHONE_RECIBE);

                if (PhoneNumberUtils.compare(numero, PHONE_RECIBE)) {
                    // Uses the platform AlertDialog builder with the receiver's context, while
                    // actualizacion uses the support-library builder.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

                    builder.setMessage(""+str)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    // Create the AlertDialog object and show it
                    builder.create().show();
                }
            }
        }
    }
}
