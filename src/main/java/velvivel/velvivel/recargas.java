/*
 * Sends top-up requests by SMS for six carriers and shows the replies that come back from a
 * configured number. onCreate reads the stored password into Clave and wires each carrier button
 * to sendSms, passing that carrier's request code from string resources and its two input fields.
 * It also registers a receiver for incoming SMS. sendSms checks the number length and the amount,
 * then texts "code Clave number amount" to PHONE_ENVIA. processReceive opens a dialog with the
 * body of each message whose sender matches PHONE_RECIBE, and the receiver stays registered from
 * onCreate until onDestroy.
 */
package velvivel.velvivel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

public class recargas extends AppCompatActivity {
    private BroadcastReceiver receiver;
    private EditText txtclaro, txtvclaro;
    private EditText txCnt, txvCnt;
    private EditText txDirectv, txvDirectv;
    private EditText txCable, txvCable;
    private EditText  txTuenti, txvtuenti;
    private EditText txMovistar, txvMovistar;
    /**
     * Password read from AccountData in onCreate; it is empty until then and is sent as the second
     * word of every request SMS.
     */
    private String Clave="";
    private LinkedList servicios;
    /**
     * Filled in onCreate from mapeo's service catalogue; servicios gets one GeneralSpinner (id and
     * name) per entry.
     */
    private List<CatalogoServicios> listaServicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recargas);
        getSupportActionBar().hide();
        Button btnClaro = (Button) findViewById(R.id.btnRClaro);
        Button btnDirectv = (Button) findViewById(R.id.btnRDirectv);
        Button btnCnt = (Button) findViewById(R.id.btnReCnt);
        Button btnCable = (Button) findViewById(R.id.btnRCable);
        Button btnMovistar = (Button) findViewById(R.id.btnRMovistar);
        Button btnTuenti = (Button) findViewById(R.id.btnRTuenti);
        ImageButton btnRegresar = (ImageButton) findViewById(R.id.btnRegresar);

        // Clave is read only here, so a password saved while this screen is open is not used until
        // the activity is created again.
        AccountData accountData = new AccountData(this);
        Clave = accountData.getPassword();
        getSupportActionBar().hide();

        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen finishes before menu opens, so pressing back from menu does not
                // return here.
                recargas.this.finish();
                Intent intent = new Intent(recargas.this, menu.class);
                recargas.this.startActivity(intent);
             }
          });

        mapeo orm = new mapeo(this);
        servicios = new LinkedList();
        listaServicios = orm.obtenerServicios();
        for (int i = 0; i < listaServicios.size(); i++) {
            CatalogoServicios servicio = listaServicios.get(i);
            String s_NameServicios = servicio.getS_NameServicios();
            servicios.add(new GeneralSpinner(servicio.getI_IdServicios(), s_NameServicios));
        }

        // Every carrier button works the same way: it looks up its amount field (txv...) and
        // number field (tx...), reads its own request code and hands them to sendSms. Any
        // exception thrown while sending ends in a failure toast instead of a crash.
        btnClaro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txtvclaro = (EditText) findViewById(R.id.txvclaro);
                    txtclaro = (EditText) findViewById(R.id.txClaro);
                    String parametro = getResources().getString(R.string.PARAMETRO_CLARO);
                    sendSms(parametro,txtvclaro,txtclaro);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // DirecTV takes the 12-character smart card branch of sendSms, because its code equals
        // PARAMETRO_DIRECTV.
        btnDirectv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txvDirectv = (EditText) findViewById(R.id.txvDirectv);
                    txDirectv = (EditText) findViewById(R.id.txDirectv);
                    String parametro = getResources().getString(R.string.PARAMETRO_DIRECTV);
                    sendSms(parametro,txvDirectv,txDirectv);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        btnCnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txvCnt = (EditText) findViewById(R.id.txvCnt);
                    txCnt = (EditText) findViewById(R.id.txCnt);
                    String parametro = getResources().getString(R.string.PARAMETRO_CNT);
                    sendSms(parametro,txvCnt,txCnt);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        btnCable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txvCable = (EditText) findViewById(R.id.txvCable);
                    txCable = (EditText) findViewById(R.id.txCable);
                    String parametro = getResources().getString(R.string.PARAMETRO_TVCABLE);
                    sendSms(parametro,txvCable,txCable);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        btnMovistar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txvMovistar = (EditText) findViewById(R.id.txvMovistar);
                    txMovistar = (EditText) findViewById(R.id.txMovistar);
                    String parametro = getResources().getString(R.string.PARAMETRO_MOVISTAR);
                    sendSms(parametro,txvMovistar,txMovistar);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        btnTuenti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txvtuenti = (EditText) findViewById(R.id.txvtuenti);
                    txTuenti = (EditText) findViewById(R.id.txTuenti);
                    String parametro = getResources().getString(R.string.PARAMETRO_TUENTI);
                    sendSms(parametro,txvtuenti,txTuenti);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        try {
            // Listens for the system SMS_RECEIVED broadcast; the app receives it only if it holds
            // the RECEIVE_SMS permission.
            IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // Runs on the main thread, as dynamically registered receivers do by default,
                    // so processReceive can build dialogs directly.
                    processReceive(context, intent);
                }
            };

            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Checks and sends one request. The number must be exactly 12 characters for DirecTV and 10
     * for every other carrier, and the amount must parse as a float above zero. If both checks
     * pass it sends one SMS and clears both fields; otherwise a toast names the failed check and
     * the fields stay as typed.
     */
    private void sendSms(String parametro,EditText txValor,EditText txNumero) {
        String mensaje,smsg;
        String Numero = txNumero.getText().toString();
        String valorTexto = txValor.getText().toString();
        SmsManager smgr = SmsManager.getDefault();
        String phone = getResources().getString(R.string.PHONE_ENVIA);
        // An empty or unparseable amount leaves valor at 0, and the text "NaN" parses to NaN. Both
        // fail the !(valor>0) test below, and so does any negative amount.
        float valor=0;
        try{
            valor=Float.parseFloat(valorTexto);
        }catch (Exception e){
        }
        //Validando si el numero de Smart Card para DirecTV tiene 12 dígitos
        if(parametro.equals(getResources().getString(R.string.PARAMETRO_DIRECTV))){
            // length() counts characters, not digits, so any 12-character text passes this check.
            if((Numero.length() != 12)){
                showToast("Numero Smart Card Incorrecto");
            }else{
                if(!(valor>0)){
                    showToast("Ingrese el Valor a Recargar");
                }else{
                    // The amount is appended as a float, so an input of "10" is sent as "10.0" and
                    // "2.5" as "2.5".
                    mensaje = parametro+" "+Clave+" "+Numero+" "+valor;
                    // No sent or delivery intents are passed, so the result is known only from a
                    // reply SMS, which processReceive shows.
                    smgr.sendTextMessage(phone, null, mensaje, null, null);
                    showToast("Solicitud Enviada. ¡Espere Respuesta!");
                    txValor.setText("");
                    txNumero.setText("");
                }
            }
        }else{
            //Validando el numero de 10 dígitos para Claro, Tuenti, Movistar, CNT y TV Cable
            if(Numero.length()!= 10 && !parametro.equals(getResources().getString(R.string.PARAMETRO_DIRECTV))){
                showToast("Numero Celular Incorrecto");
            }else{
                if(!(valor>0)){
                    showToast("Ingrese el Valor a Recargar");
                }else{
                    // Same message format as the DirecTV branch: request code, password, number
                    // and float amount, separated by single spaces.
                    mensaje = parametro+" "+Clave+" "+Numero+" "+valor;
                    smgr.sendTextMessage(phone, null, mensaje, null, null);
                    showToast("Solicitud Enviada. ¡Espere Respuesta!");
                    txValor.setText("");
                    txNumero.setText("");
                }
            }

        }
    }

    private void showToast(String mensaje){
        Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
    }

    /**
     * Decodes each PDU in the broadcast's "pdus" extra into an SmsMessage and shows its body in an
     * OK-only dialog if the sender matches. A reply split over several PDUs gives one dialog per
     * part.
     */
    private void processReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        txtvclaro = (EditText) findViewById(R.id.txvclaro);
        txtclaro = (EditText) findViewById(R.id.txClaro);

        txvDirectv = (EditText) findViewById(R.id.txvDirectv);
        txDirectv = (EditText) findViewById(R.id.txDirectv);

        txvCable = (EditText) findViewById(R.id.txvCable);
        txCable = (EditText) findViewById(R.id.txCable);

        txvMovistar = (EditText) findViewById(R.id.txvMovistar);
        txMovistar = (EditText) findViewById(R.id.txMovistar);

        txvtuenti = (EditText) findViewById(R.id.txvtuenti);
        txTuenti = (EditText) findViewById(R.id.txTuenti);

        txvCnt = (EditText) findViewById(R.id.txvCnt);
        txCnt = (EditText) findViewById(R.id.txCnt);

        if (extras != null) {
            Object[] smsExtra = (Object[]) extras.get("pdus");

            for (int i = 0; i < smsExtra.length; ++i) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsExtra[i]);

                String address = sms.getOriginatingAddress();
                String body = sms.getMessageBody().toString();
                String phone = this.getResources().getString(R.string.PHONE_RECIBE);

                // Also accepts an address that contains the configured number with its first
                // character removed, so the match still works when the sender's address differs
                // from the configured one only in that leading character.
                if (address.contains(phone) || address.contains(phone.substring(1))) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(body + "")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // The listener is empty; the dialog closes itself when OK is
                                // pressed.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.create().show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so SMS broadcasts stop reaching this activity
        // once it is destroyed.
        unregisterReceiver(receiver);
    }
}
