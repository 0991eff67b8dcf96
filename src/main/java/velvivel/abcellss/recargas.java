/*
 * Screen that sends top-up requests by SMS and shows the replies. Each of six buttons reads an
 * amount field and a number field, pairs them with an operator code from string resources, and
 * hands them to sendSms. sendSms checks the number length and the amount, then texts the request
 * to the PHONE_ENVIA number together with the stored account password. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy listens for incoming SMS, and
 * processReceive shows a dialog for each message whose sender matches PHONE_RECIBE.
 */
package velvivel.abcellss;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
    /**
     * Amount fields, one per operator. They are passed to sendSms as txValor and are looked up
     * again on each click and in processReceive.
     */
    private EditText txtvclaro,txvDirectv,txvCnt,txvCable,txvMovistar,txvtuenti;
    /**
     * Number fields (phone number or card number), paired with the amount fields above in the same
     * operator order and passed to sendSms as txNumero.
     */
    private EditText txtclaro,txDirectv,txCnt,txCable,txMovistar,txTuenti;
    /**
     * Account password read in onCreate and embedded as the second word of every outgoing request
     * SMS.
     */
    private String Clave = "";
    private List<CatalogoServicios> listaServicios ;
    /**
     * Holds one GeneralSpinner per catalog service and is filled in onCreate.
     */
    private LinkedList servicios;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recargas);
        getSupportActionBar().hide();
        Button btnClaro = (Button) findViewById(R.id.btnRClaro);
        Button btnDirectv = (Button) findViewById(R.id.btnRDirectv);
        Button btnCnt = (Button) findViewById(R.id.btnReCnt);
        Button btnCable = (Button) findViewById(R.id.btnRCable);
        Button btnMovistar = (Button) findViewById(R.id.btnRMovistar);
        Button btnTuenti = (Button) findViewById(R.id.btnRTuenti);
        final ImageButton btnRegresar = (ImageButton) findViewById(R.id.btnRegresar);
        AccountData accountData = new AccountData(this);
        // Loaded before any click can happen, since sendSms reads Clave when it builds the
        // message.
        Clave = accountData.getPassword();
        getSupportActionBar().hide();
        // boton regresar al menu principal.
        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and opens the main menu as a new activity instead of
                // returning through the back stack.
                finish();
                Intent menu = new Intent(recargas.this, menu.class);
                startActivity(menu);
            }
        });
        mapeo orm = new mapeo(this);
        servicios = new LinkedList();
        listaServicios = orm.obtenerServicios();
        // Builds one GeneralSpinner per catalog entry, with the entry's id and name, in the order
        // obtenerServicios returns them.
        for (int i = 0; i < listaServicios.size(); i++) {
            CatalogoServicios catalogosObj = listaServicios.get(i);
            String s =  catalogosObj.getS_NameServicios();
            servicios.add(new GeneralSpinner(catalogosObj.getI_IdServicios(),s));
        }
        btnClaro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every operator button follows this pattern: find its amount and number fields,
                // read its operator code from resources, then delegate to sendSms. Any exception,
                // including a failed send, becomes a generic toast instead of a crash.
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
        btnDirectv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    txvDirectv = (EditText) findViewById(R.id.txvDirectv);
                    txDirectv = (EditText) findViewById(R.id.txDirectv);
                    // This is the one code that sendSms treats specially, requiring a 12-character
                    // number instead of 10.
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            // Listens for the system's incoming-SMS broadcast. The receiver stays active from
            // registration until onDestroy unregisters it.
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);

                }
            };
            // Registration errors are swallowed, so the screen can still send requests even if
            // replies cannot be shown.
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {

        }
    }
    /**
     * Checks and sends one request. Example: code C, amount text "5" and a ten-digit number N give
     * the SMS "C <Clave> N 5.0", because the amount is sent as a parsed float.
     */
    private void sendSms(String parametro , EditText txValor , EditText txNumero){
        String numero = txNumero.getText().toString();
        String valorTexto = txValor.getText().toString();
        String telefono = getResources().getString(R.string.PHONE_ENVIA);
        // Stays 0 when the amount text is empty or not a number, and the check below turns that
        // into the "enter the amount" toast.
        float valor = 0;
        try {
            valor = Float.parseFloat(valorTexto);
        } catch (Exception ex) {

        }
        // The PARAMETRO_DIRECTV code needs exactly 12 characters and every other code exactly 10.
        // Only the length is checked, not whether the characters are digits, so 9 characters with
        // any other code shows the phone-number error.
        if (parametro.equals(getResources().getString(R.string.PARAMETRO_DIRECTV)) &&
                numero.length() != 12) {
            showToast("Numero Smart Card Incorrecto");
        } else {
            if (numero.length() != 10 && !parametro.equals(getResources().getString(R.string.PARAMETRO_DIRECTV))) {
                showToast("Numero Celular Incorrecto");
            } else {
                // Zero and negative amounts are rejected as well.
                if (valor>0){
                    String mensaje = parametro + " " + Clave + " " + numero + " " + valor;
                    // No sent or delivery intents are passed, so the toast below only confirms
                    // that the request reached the SMS manager, not that it was delivered.
                    SmsManager.getDefault().sendTextMessage(telefono,null , mensaje,null,null);
                    showToast("Solicitud Enviada. ¡Espere Respuesta!");
                    // Fields are cleared only after a send, so a rejected request keeps what the
                    // user typed.
                    txValor.setText("");
                    txNumero.setText("");
                } else {
                    showToast("Ingrese el Valor a Recargar");
                }
            }
        }
    }
    private void showToast(String mensaje){
        Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
    }
    /**
     * Runs for each incoming SMS broadcast and shows messages only from the reply number.
     */
    private void processReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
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

        if(bundle !=null){
            // "pdus" holds one raw PDU per message part, and each part is decoded separately, so a
            // multi-part reply shows one dialog per part.
            Object[] obj = (Object[]) bundle.get("pdus");
            SmsMessage msg;
            for(int i=0;i<obj.length;i++){
                msg = SmsMessage.createFromPdu((byte[])obj[i]);
                String phoneNumber = msg.getOriginatingAddress();
                String mensaje = msg.getMessageBody().toString();
                // The sender also matches if the configured number with its first character
                // dropped appears in it. Example: if the resource were +123, both "+123…" and
                // "123…" senders would pass.
                String telefonoRecibe = getResources().getString(R.string.PHONE_RECIBE);
                // solo se muestran las respuestas del numero de recargas
                if(phoneNumber.contains(telefonoRecibe) ||
                        phoneNumber.contains(telefonoRecibe.substring(1))){
                    // Built with the receiver's context; the OK button does nothing beyond closing
                    // the dialog.
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage("" + mensaje);
                    dlgAlert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    dlgAlert.create().show();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }
}
