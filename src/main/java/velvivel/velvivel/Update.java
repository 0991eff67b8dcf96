/*
 * Requests a data download by SMS and collects the multi-part SMS reply into the local database.
 * onCreate sends the campo, the stored password and a timestamp to the PHONE_ENVIA number, and
 * starts a visible 60-second countdown. processReceive watches texts from the PHONE_RECIBE number
 * and opens a progress dialog on the first reply for campo. It then feeds each matching part to
 * envioDato, which parses records into listaPaquetes. When the count of received parts reaches the
 * total announced in the first reply, upload writes the list through mapeo and the activity
 * returns RESULT_OK; if either timer expires first, it returns RESULT_CANCELED.
 */
package velvivel.velvivel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Update extends AppCompatActivity {

    private mapeo orm;
    private String clave;
    private TextView temporizador;
    private BroadcastReceiver receiver;
    private String claveUnica;
    private String campo;
    /**
     * Parsed package records, accumulated across all reply parts until upload writes them.
     */
    private List<CatalogoPaquetes> listaPaquetes;
    private CountDownTimer contador;
    /**
     * Total number of reply parts, read from field 2 of the first reply; it is the divisor for the
     * progress percentage.
     */
    private int cantidadmensajes;
    /**
     * Count of reply parts processed so far; zero means the first reply has not arrived, which
     * triggers reading the count and creating the progress dialog.
     */
    private int mensajesrecibidos;
    /**
     * The request text is kept in a field so onRequestPermissionsResult can send it once
     * permission is granted.
     */
    private String smstext;

    private CountDownTimer timeout;
    private ProgressDialog progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        orm = new mapeo(this);
        clave = new AccountData(this).getPassword();
        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        campo = b.getString("campo");
        listaPaquetes = new ArrayList<CatalogoPaquetes>();

        // True when either SEND_SMS or READ_PHONE_STATE is missing; it decides whether the request
        // goes out now or from onRequestPermissionsResult.
        boolean pedirPermiso = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED;
        if (pedirPermiso) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS}, 1);
        }
        // The receiver is registered before the request is sent so the first reply reaches
        // processReceive; a failure here is swallowed, and then only the timers end the screen.
        try {

            final IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }

        // The timestamp makes each request text distinct; see getCurrentTimeStamp.
        claveUnica = getCurrentTimeStamp();
        String phone = getResources().getString(R.string.PHONE_ENVIA);
        smstext = campo + " " + clave + " " + claveUnica;
        final SmsManager smsManager = SmsManager.getDefault();
        // Sin el permiso, el texto se envia al concederlo (onRequestPermissionsResult)
        if (!pedirPermiso) {
            smsManager.sendTextMessage(phone, null, smstext, null, null);
        }

        temporizador = (TextView) findViewById(R.id.temporizador);

        // Inactivity timer between reply parts: it starts only after a part arrives and restarts
        // after each later one, so a 60-second gap cancels the dialog and the download.
        timeout = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("timeout", "" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                progress.cancel();
                setResult(RESULT_CANCELED);
                finish();
            }
        };


        // Wait for the first reply, shown in whole seconds in temporizador (60000 ms / 1000 counts
        // down from 60); it is cancelled once the first matching reply arrives.
        contador = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                temporizador.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                temporizador.setText("");
                setResult(RESULT_CANCELED);
                finish();
            }
        }.start();
    }

    private void processReceive(Context context, Intent intent) {
        String phoneRecibe = getResources().getString(R.string.PHONE_RECIBE);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // An SMS_RECEIVED broadcast carries one PDU per message segment under "pdus", and each
            // one is decoded separately.
            Object[] messages = (Object[]) extras.get("pdus");
            for (int i = 0; i < messages.length; i++) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) messages[i]);
                String phone = sms.getOriginatingAddress();
                String text = sms.getMessageBody().toString();

                // Only texts whose sender address contains the PHONE_RECIBE number are handled, so
                // a prefix on the originating address still matches.
                if (phone.contains(phoneRecibe)) {
                    // Texts starting with 'N' go to the space-separated branch below; all others
                    // are ';'-separated data parts.
                    if (text.charAt(0) != 'N') {
                        String[] recibo = text.split(";");
                        // The first part for campo must be handled before any progress update: it
                        // cancels the countdown, reads the total from field 2 and creates the
                        // progress dialog that the lines below use.
                        if (mensajesrecibidos == 0 && recibo[0].contains("" + campo)) {
                            contador.cancel();
                            cantidadmensajes = Integer.parseInt("" + recibo[2]);
                            descargar();
                        }

                        if (recibo[0].contains("" + campo)) {
                            mensajesrecibidos++;
                            // Integer percentage of parts received; for example, 3 of 7 parts
                            // gives 300 / 7 = 42, and it reaches 100 only when every announced
                            // part has arrived.
                            int cal = mensajesrecibidos * 100;
                            cal = cal / cantidadmensajes;
                            progress.setProgress(cal);
                            envioDato(text);

                            // On the last part the data is written and the activity returns
                            // RESULT_OK; otherwise the inactivity timeout restarts from a full 60
                            // seconds.
                            if (cal >= 100) {
                                upload();
                                timeout.cancel();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                timeout.cancel();
                                timeout.start();
                            }
                        }

                    } else {
                        String[] recibo = text.split(" ");
                        // The confirmation reply is read but not acted on
                        recibo[2].contains("OK");
                    }
                }
            }
        }
    }

    private void upload() {
        if (!orm.isTableExists("Paquetes"))
            orm.createTablePaquetes();

        // Called with campo before any new row is written; only the APAQ case below writes rows.
        orm.drop(campo);

        switch (campo) {
            case "APAQ":
                for (int i = 0; i < listaPaquetes.size(); i++) {
                    Log.v("SAVE", listaPaquetes.get(i).getVchNombrePaquete());

                    CatalogoPaquetes paquete = listaPaquetes.get(i);
                    orm.updatePaquetes(paquete.getVchNombrePaquete(), paquete.getVchCodigoPaquete());
                }
                // Unregistering here stops further replies from being processed after the
                // download; the later attempt in onDestroy is absorbed by its catch.
                unregisterReceiver(receiver);
                progress.dismiss();
                break;
        }
    }

    private void envioDato(String text) {

        // Fields 0 to 2 are the header, with field 0 naming campo and field 2 the part count;
        // records start at field 3, and each one is split on commas.
        String[] storeVals = text.split(";");
        Log.v("Resultado", "" + storeVals.length);
        try {
            for (int i = 3; i < storeVals.length; i++) {
                // Records of zero or one character are skipped, such as an empty field after a
                // trailing ';'.
                if (storeVals[i].length() > 1) {
                    String[] tmp = storeVals[i].split(",");

                    switch (campo) {
                        case "APAQ":
                            // Field 1 of the record is passed first and field 0 second to the
                            // CatalogoPaquetes constructor.
                            listaPaquetes.add(new CatalogoPaquetes(tmp[1], tmp[0]));
                            break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Formats the current time as day, month, year, hour, minute and second, giving 14 digits.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
        String currentDateTime = sdf.format(new Date());
        return currentDateTime;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sends the pending request only when SEND_SMS is granted, whatever request code triggered
        // the callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, smstext, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The catch absorbs the exception unregisterReceiver throws when the receiver was already
        // removed by upload or was never registered.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the non-cancelable horizontal progress dialog; processReceive calls this on the
     * first reply before any setProgress, and the timeout timer's onFinish relies on it existing.
     */
    public void descargar() {
        progress = new ProgressDialog(this);
        progress.setMessage("Descargando ...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setCancelable(false);
        progress.show();


    }
}
