/*
 * Reports a bank deposit by text message and shows the reply as a dialog. onCreate fills a bank
 * spinner from a fixed ordered map, defaults the date field to today, and registers an SMS
 * receiver that stays active until onDestroy. The send button checks the form and writes one
 * space-separated SMS to the number in R.string.PHONE_ENVIA. Replies arrive through
 * processReceive, which shows a dialog only for messages from the number in R.string.PHONE_RECIBE.
 * The picker, getCurrentTimeStamp and the send handler all use the dd/MM/yyyy format, because the
 * send handler splits the date on "/".
 */
package velvivel.abcellss;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class deposito extends AppCompatActivity {

    private EditText txMonto;
    private EditText txNdeposito;
    private TextView txfecha;
    private Spinner opciones;
    /**
     * Code of the chosen bank, taken from the map in onCreate. An empty string means no bank is
     * chosen, and the send handler refuses to send while it is empty.
     */
    private String idBanco;
    /**
     * Password read once from AccountData in onCreate and placed second in every outgoing message.
     */
    private String Clave;
    /**
     * Receiver registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deposito);

        /** Vistas */
        final Button   btenviar = (Button) findViewById(R.id.btnDeposito);
        ImageButton regresar = (ImageButton)findViewById(R.id.btnRegresardep);
        txfecha = (TextView)findViewById(R.id.txfecha);
        opciones = (Spinner) findViewById(R.id.sp01);
        AccountData accountData = new AccountData(this);
        this.Clave = accountData.getPassword();
        /** Barra de titulo*/
        final ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.hide();
        // Today's date in dd/MM/yyyy, so the send handler's split on "/" finds three parts even if
        // the picker is never opened.
        txfecha.setText(getCurrentTimeStamp()); //Fecha

/** Menu desplegable de Spinner para obtener cada banco*/
        final Map <String,String> bancos = new LinkedHashMap<>();
        bancos.put("Seleccione","");
        bancos.put("GUAYAQUIL-50200345","13");
        bancos.put("PACIFICO-7421303","4");
        bancos.put("PICHINCHA-2100150772","11");
        bancos.put("PRODUBANCO-2006145759","12");
        // Array index equals spinner position; the item listener uses it to look up the bank code.
        final String[] listaBancos = bancos.keySet().toArray(new String[0]);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (getApplicationContext(),
                        android.R.layout.simple_spinner_dropdown_item,
                        listaBancos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        opciones.setAdapter(adapter);


/** Obtiene una respuesta*/
try {
    // Registers a receiver for incoming SMS that lives as long as this activity. Any exception
    // during registration is swallowed without a message.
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

        /**Pide fecha*/
        txfecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePickerDialog(txfecha);
            }
        });

        /** Evento del Combobox */
        opciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                // Position 0 is the placeholder, so choosing it clears the bank code and blocks
                // sending.
                if(position!=0){
                    idBanco = bancos.get(listaBancos[position]);
                }else{
                    idBanco = "";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /**Evento del Boton*/
        btenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        try{
            txMonto = (EditText)findViewById(R.id.txMonto);
            txNdeposito = (EditText)findViewById(R.id.txNdeposito);
            String fecha = txfecha.getText().toString();
            String Ndeposito = txNdeposito.getText().toString();
            String Monto = txMonto.getText().toString();
            String PHONEBETASERVER = getResources().getString(R.string.PHONE_ENVIA);
            String PARAMETROdeposito = getResources().getString(R.string.PARAMETRO_DEPOSITO);
            // Splits dd/MM/yyyy into three parts; joined below they become ddMMyyyy. A date text
            // without two slashes makes partes[1] or partes[2] throw, and the catch shows "Fallo
            // el envio!".
            String[]partes = fecha.split("/");

            // Message fields, in order: deposit parameter, password, bank code, deposit number,
            // amount, and the date digits.
            String  Mensaje = PARAMETROdeposito+" "+Clave+" "+ idBanco+" "+Ndeposito+" "+Monto+" "+partes[0]+partes[1]+partes[2] ;

            // Checks run in order: bank, deposit number, amount, date. Each failed check shows its
            // own toast. An amount of "0" or "-5" gets the amount toast. A non-numeric amount such
            // as "abc" makes parseFloat throw, so the catch shows "Fallo el envio!" instead.
            if (idBanco.length()!=0){
               if (!Ndeposito.equals("")){
                  if(!Monto.equals("")&&(Float.parseFloat(Monto)>0)){
                       if (!fecha.equals("")){
                     Toast.makeText(getApplicationContext(),"Deposito, Realizado. ¡Espere Respuesta!", Toast.LENGTH_LONG).show();
                       SmsManager smsManager = SmsManager.getDefault();
                          // Sent without sent or delivery intents, so the only result is the reply
                          // SMS handled by processReceive.
                          smsManager.sendTextMessage(PHONEBETASERVER, null, Mensaje, null, null);
                         // Clears the amount and deposit number and resets the bank. The date is
                         // kept for the next deposit.
                         txMonto.setText("");
                         txNdeposito.setText("");
                         opciones.setSelection(0);
                           idBanco="";

                       }
                       }else {
                      Toast.makeText(getApplicationContext(),"¡Ingrese el monto a depositar!", Toast.LENGTH_LONG).show();
                     }
                  }else{
                 Toast.makeText(getApplicationContext(),"¡Ingrese numero de deposito!", Toast.LENGTH_LONG).show();
                  }
                 }else {
               Toast.makeText(getApplicationContext(),"¡Selecione el banco y numero de cuenta!", Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            Toast.makeText(getApplicationContext(),"Fallo el envio!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
            }
        });

        /** Boton Regresar*/
        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and opens the menu activity.
                finish();
                Intent i = new Intent(deposito.this,menu.class);
                startActivity(i);
            }
        });
    };

/**Show date picker dialog*/
  private void showDatePickerDialog(final TextView editText) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear starts at zero, hence the +1. Day 7 with month index 2 gives
                // "07/03/" followed by the year, matching the dd/MM/yyyy default.
                final String selectedDate = twoDigits(dayOfMonth) + "/" + twoDigits(monthOfYear + 1) + "/" + year;
                editText.setText(selectedDate.toString());
            }
        });

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    /**Obtiene Fecha Actual*/
    public static String getCurrentTimeStamp(){
        // This pattern must stay in step with the picker's output and with the split in the send
        // handler.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentTimeStamp = dateFormat.format(new Date()); // Find todays date
        return currentTimeStamp;
    }
    /** dos digitos para la fecha*/
    private String twoDigits(int n) {

        // Pads 0 through 9 with a leading zero; for example 5 becomes "05" and 12 stays "12".
        return (n <= 9) ?  "0" + n : String.valueOf(n);
    }

    /**Obtiene respuesta del SMS*/
   private void processReceive(Context context, Intent intent){
       String numero;
        /**---get the SMS message passed in---*/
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
                // Matches by substring. The address is also accepted if it contains the configured
                // number without its first character.
                if (numero.contains(PHONE_BETA_SERVER) || numero.contains(PHONE_BETA_SERVER.substring(1))){
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
                    // The OK button only dismisses the dialog; no state changes.
                    dialogo.setMessage(""+str).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = dialogo.create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so SMS stop reaching a destroyed
        // activity.
        this.unregisterReceiver(this.receiver);
    }
}
