/*
 * Lets the user report a bank deposit by SMS: a bank from a fixed list, a deposit number, an
 * amount and a date are joined into one space-separated text and sent to a phone number taken from
 * resources. While the activity lives it also listens for incoming SMS and shows, in a dialog, any
 * message whose sender matches the configured reply number. The password read from AccountData in
 * onCreate goes into every outgoing message. idBanco is written by the spinner listener and read
 * by the send button, so a bank must be chosen before a send can succeed.
 */
package velvivel.velvivel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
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
    private TextView txfecha;
    private EditText txMonto,txNdeposito;
    private Spinner opciones;
    /**
     * Clave is the stored password, read once in onCreate. idBanco is the code of the selected
     * bank and is empty while the placeholder entry at position 0 is selected.
     */
    private String Clave,idBanco;
    /**
     * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deposito);
        final Button BtnDeposito = (Button) findViewById(R.id.btnDeposito);
        ImageButton BtnRegresardep = (ImageButton) findViewById(R.id.btnRegresardep);
        txfecha = (TextView) findViewById(R.id.txfecha);
        opciones = (Spinner) findViewById(R.id.sp01);
            AccountData acc = new AccountData(this);
            Clave = acc.getPassword();
        getSupportActionBar().hide();
        // Today's date is shown in dd/MM/yyyy, the same shape the date picker writes and the send
        // handler later splits on "/".
        txfecha.setText(getCurrentTimeStamp());
        // LinkedHashMap keeps insertion order, so spinner positions follow the order of the put
        // calls and position 0 is the placeholder with an empty code.
        final Map<String, String>  bancos = new LinkedHashMap<String, String>();
        bancos.put("Seleccione", "");
        bancos.put("GUAYAQUIL-50200345", "13");
        bancos.put("PACIFICO-7421303", "4");
        bancos.put("PICHINCHA-2100150772", "11");
        bancos.put("PRODUBANCO-2006145759", "12");
        // The index in this array equals the spinner position, which lets the selection listener
        // map a position back to its key and then to the bank code.
        final String[] listaBancos = bancos.keySet().toArray(new String[0]);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, listaBancos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        opciones.setAdapter(adapter);
            // Registering at runtime ties SMS reception to this screen's lifetime; any failure
            // while registering is swallowed.
            try {
                IntentFilter filtro = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        processReceive(context, intent);
                    }
                };
                registerReceiver(receiver, filtro);
            } catch (Exception e) {}
            //Listeners
        //fecha
        txfecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(txfecha);
            }
        });
        //Banco
        opciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                // Position 0 maps to an empty code so the send check rejects it. For example,
                // position 2 takes listaBancos[2] and looks up that key's code in the map.
                if (position != 0) {
                    idBanco = bancos.get(listaBancos[position]);
                } else {
                    idBanco = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //Depositar
        BtnDeposito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The fields are looked up on each click and kept so they can be cleared after
                    // a successful send.
                    txMonto = (EditText) findViewById(R.id.txMonto);
                    txNdeposito = (EditText) findViewById(R.id.txNdeposito);
                    String fecha = txfecha.getText().toString();
                    String numeroDeposito = txNdeposito.getText().toString();
                    String monto = txMonto.getText().toString();
                    String valortext;
                    String telefono = getResources().getString(R.string.PHONE_ENVIA);
                    String parametro = getResources().getString(R.string.PARAMETRO_DEPOSITO);
                    // A date such as dd/MM/yyyy becomes ddMMyyyy with the slashes removed. Because
                    // this happens before the checks below, a date text without two slashes throws
                    // here and ends in the catch toast.
                    String[] partes = fecha.split("/");
                    String fechaTexto = partes[0] + partes[1] + partes[2];
                    // The message is built before validation, as parameter, password, bank code,
                    // deposit number, amount and compact date, each separated by one space.
                    String mensaje = parametro + " " + Clave + " " + idBanco + " " + numeroDeposito + " " + monto + " " + fechaTexto;
                    // Checks run in order: bank, then deposit number, then amount, then date, and
                    // each failed check shows its own toast. A non-numeric amount makes parseFloat
                    // throw, which is caught below.
                    if (idBanco.length() != 0) {
                        if (!numeroDeposito.equals("")) {
                            if (!monto.equals("") && Float.parseFloat(monto) > 0.0) {
                                if (!fecha.equals("")) {
                                    valortext = "Deposito, Realizado. ¡Espere Respuesta!";
                                    Toast toast1 = Toast.makeText(getApplicationContext(), valortext, Toast.LENGTH_LONG);
                                    toast1.show();
                                    SmsManager sms = SmsManager.getDefault();
                                    // The text is sent with no sent or delivery intents, so the
                                    // toast only confirms the hand-off. The reply comes back as an
                                    // SMS and is handled by processReceive.
                                    sms.sendTextMessage(telefono, null, mensaje, null, null);
                                    txMonto.setText("");
                                    txNdeposito.setText("");
                                    // Resetting to position 0 lets the listener clear idBanco. It
                                    // is also cleared directly so the state is reset even before
                                    // the listener runs.
                                    opciones.setSelection(0);
                                    idBanco="";
                                }
                            } else {
                                Toast toast1 = Toast.makeText(getApplicationContext(), "¡Ingrese el monto a depositar!", Toast.LENGTH_LONG);
                                toast1.show();
                            }
                        } else {
                            Toast toast1 = Toast.makeText(getApplicationContext(), "¡Ingrese numero de deposito!", Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    } else {
                        Toast toast1 = Toast.makeText(getApplicationContext(), "¡Selecione el banco y numero de cuenta!", Toast.LENGTH_LONG);
                        toast1.show();
                    }
                } catch (Exception e) {
                    Toast toast1 = Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG);
                    toast1.show();
                    e.printStackTrace();
                }
            }
        });

        //Regresar
        BtnRegresardep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and opens menu as a new activity.
                deposito.this.finish();
                Intent in = new Intent(deposito.this, menu.class);
                startActivity(in);
            }
        });
    }
    //Obtener Fecha
    private void showDatePickerDialog(final TextView editText) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The listener's month is zero-based, so one is added. Day 7 with month index 8
                // gives "07/09/" followed by the year, which matches the format of
                // getCurrentTimeStamp.
                final String selectedDate = twoDigits(day) + "/" + twoDigits(month + 1) + "/" + year;
                editText.setText(selectedDate);
            }
        });
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Formats the current time as dd/MM/yyyy and returns the empty initial value if formatting
     * throws.
     */
    public static String getCurrentTimeStamp(){
        String dateTime = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date currentTimeStamp = new Date();
            dateTime = dateFormat.format(currentTimeStamp);
        }catch (Exception e){

        }
        return dateTime;
    }

    private String twoDigits(int n) {
        // Pads values up to 9 with a leading zero: 7 gives "07", while 12 stays "12".
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }
    //Recibir el Mensaje.
    private void processReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // An SMS_RECEIVED broadcast carries raw PDUs under "pdus". Each PDU is decoded on its
            // own, so a message that arrives in several parts shows one dialog per part.
            Object[] pdus = (Object[]) extras.get("pdus");
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String remitente = sms.getOriginatingAddress();
                String texto = sms.getMessageBody().toString();
                // verificar el numero desde donde nos esta llegando
                String numeroPhone=getResources().getString(R.string.PHONE_RECIBE);
                // The sender matches if its address contains the configured number, or that number
                // without its first character.
                if (remitente.contains(numeroPhone)||remitente.contains(numeroPhone.substring(1))) {
                    // The dialog is built on the broadcast's context, and its OK button only
                    // dismisses it.
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
                    dialogo.setMessage(texto + "")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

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
        // Undoes the registerReceiver call made in onCreate.
        unregisterReceiver(receiver);
    }
}
