/*
 * Sends one request text message, waits for the replies and turns them into an activity result for
 * the caller. onCreate reads the request from the Intent, asks for permissions, registers a
 * receiver and starts a 100-second timeout. processReceive returns errors and query answers at
 * once and passes voucher parts to crearVoucher, which collects them, restarts a 60-second window
 * per part and lets validacion re-request gaps. A voucher finishes once all parts and the success
 * message are in, in either order.
 */
package velvivel.abcellss;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Load extends AppCompatActivity{

    private static final int ENVIO_PAGO = 2;
    private mapeo orm;
    private TextView temporizador;
    private String msg;
    private StringBuilder sb;
    private BroadcastReceiver receiver;
    private long idPago;
    private String codigoUnico;
    /**
     * Part total taken from the first accepted part; 0 means none has been accepted yet, which
     * tells crearVoucher to set up its state.
     */
    private int cantSMS = 0;
    private int smsReceive = 0;
    private String[] smsRecibidos;
    private String[] datos;
    static final int QUERY_CODE = 1;
    private int requestCode;
    /**
     * Set to 1 by the success message and -1 by an "Error" message; it also shifts the progress
     * value in crearVoucher.
     */
    private int response = 0;
    private ProgressDialog progress;
    private CountDownTimer timeout,timeOut_C;
    /**
     * Becomes true once all parts are stored and sb is built, so a success message arriving later
     * can finish at once.
     */
    private boolean verificacionsms = false;
    private long idServicio;
    private String referencia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_load);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        orm = new mapeo(Load.this);

        requestCode = intent.getIntExtra("requestCode",0);
        temporizador = (TextView)findViewById(R.id.temporizador);

        // The third ";" field of the outgoing text becomes codigoUnico, which replies must echo in
        // their second field.
        if ( requestCode == ENVIO_PAGO) {
            idPago = intent.getLongExtra("idPago",0);
            msg = intent.getStringExtra("SMS");
            codigoUnico = msg.split(";")[2];
            datos = msg.split(";");
        }
        else if (requestCode == QUERY_CODE) {
            msg = intent.getStringExtra("SMS");
            referencia = msg.split(";")[4];
            idServicio = Integer.parseInt(msg.split(";")[3]);
            codigoUnico = msg.split(";")[2];
        }

        // Asks if either permission is denied, with request code 1; the answer arrives in
        // onRequestPermissionsResult.
        boolean pedirPermiso = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_DENIED;
        if (pedirPermiso) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.SEND_SMS},
                    1);
        }

        // A failed registration is swallowed, leaving only the timeout to end the activity;
        // onDestroy likewise ignores a failed unregister.
        try {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context,intent);
                }
            };
            registerReceiver(receiver, filter);
        } catch (Exception e){}

        // Without the permission the text goes once it is granted (onRequestPermissionsResult)
        if (!pedirPermiso) SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, msg, null, null);

        // Allows 100 seconds for the first voucher part, showing whole seconds left each tick;
        // crearVoucher cancels it. On expiry the caller gets RESULT_CANCELED with Response
        // "Timeout" and codigoUnico.
        timeout = new CountDownTimer(100000, 1000) {
            public void onTick(long millisUntilFinished) {
                temporizador.setText(millisUntilFinished /1000+"");
            }
            @Override
            public void onFinish() {
                Intent intent = new Intent();
                intent.putExtra("Response", "Timeout");
                intent.putExtra("CodigoUnico", codigoUnico);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        };
        timeout.start();
        // Not started here; crearVoucher starts and restarts it, so it expires only after 60
        // seconds with no new part, then closes the dialog and re-requests missing parts.
        timeOut_C = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long l) {
                temporizador.setText(l /1000+"");
            }

            @Override
            public void onFinish() {
                progress.cancel();
                validacion();

            }
        };
    }

    /**
     * Only PDUs whose sender contains the PHONE_RECIBE resource are read. Checks run in order:
     * success text, then "Error", then the tagged format, so a body holding both phrases counts as
     * success.
     */
    private void processReceive (Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) { Object[] pdus = (Object[]) extras.get("pdus");
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage SMS = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String phone = SMS.getOriginatingAddress();
                String sms = SMS.getMessageBody().toString();
                if (phone.contains(getResources().getString(R.string.PHONE_RECIBE))) {

                    // Upper-casing makes this match in any case, unlike the case-sensitive "Error"
                    // check. If all parts are already in it finishes now; otherwise crearVoucher
                    // finishes on the last part.
                    if (sms.toUpperCase().contains("REALIZADO DE FORMA EXITOSA")) {
                        response = 1;
                        orm.actualizarPago(idPago, 2);
                        if (verificacionsms) VerificacionOK();
                        continue;
                    }
                    // The raw body goes back with RESULT_OK, so the caller must inspect the text
                    // rather than the result code.
                    if (sms.contains("Error")) {
                        response = -1;
                        orm.actualizarPago(idPago, 2);
                        Intent intentError = new Intent();
                        intentError.putExtra("Response", sms);
                        intentError.putExtra("CodigoUnico", codigoUnico);
                        setResult(RESULT_OK, intentError);
                        finish();
                        continue;
                    }

                    // Bodies with fewer than six fields are ignored; for voucher tags crearVoucher
                    // reads the total from the fourth, the 1-based part number from the fifth and
                    // data from the sixth onward.
                    String[] datos = sms.split(";");
                    if (datos.length < 6)
                        continue;

                    // A reply for another codigoUnico does not end this activity but opens acceso
                    // on top of it.
                    if (datos[1].equals(codigoUnico)) {

                        // An unknown tag leaves -1 and the reply is dropped; CNS and CNSERROR
                        // return the whole body at once, while PAGO, PAGOCNS and PAGCNS are
                        // voucher parts.
                        int a = -1;
                        switch (datos[0]) {
                            case "PAGO":
                                a = 1;
                                break;
                            case "CNS":
                                a = 0;
                                break;
                            case "PAGCNS":
                                a = 4;
                                break;
                            case "PAGOCNS":
                                a = 2;
                                break;
                            case "CNSERROR":
                                a = 3;
                                break;
                        }
                        switch (a) {
                            case 0:
                                Intent intent0 = new Intent();
                                intent0.putExtra("Response", sms);
                                intent0.putExtra("CodigoUnico", datos[1]);
                                setResult(RESULT_OK, intent0);
                                finish();
                                break;
                            case 1:
                                crearVoucher(sms);
                                break;
                            case 2:
                                crearVoucher(sms);
                                break;
                            case 3:
                                Intent intent3 = new Intent();
                                intent3.putExtra("Response", sms);
                                intent3.putExtra("CodigoUnico", datos[1]);
                                setResult(RESULT_OK, intent3);
                                finish();
                                break;
                            case 4:
                                crearVoucher(sms);

                                break;
                        }
                    }
                    else startActivity(new Intent(Load.this,acceso.class));
                }
            }
        }
    }

    /**
     * Reached only after sb is built and the success text has come; both call sites check this.
     * Passes idPago and 1 to orm.actualizarPago, then returns the voucher lines with RESULT_OK.
     */
    private void VerificacionOK() {
        orm.actualizarPago(idPago, 1);
        Intent intent1 = new Intent();
        intent1.putExtra("Response",sb.toString());
        intent1.putExtra("CodigoUnico",codigoUnico);
        setResult(RESULT_OK, intent1);
        finish();

    }

    // Re-requests every part of the voucher that has not arrived yet
    private void validacion() {
        // Builds each request from the second, sixth and seventh fields of msg, so msg needs at
        // least seven fields; the part number is i+1, so empty slot 2 sends ";1;3;". Each request
        // restarts the 60-second window.
        for (int i = 0; i < smsRecibidos.length; i++) {
            if (smsRecibidos[i] == null) {
                String[] datos = msg.split(";");
                String msg_cn = "PAGOCNS;" + datos[1]+";"+datos[5]+";1;"+(i+1)+";"+datos[6];
                SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, msg_cn, null, null);
                timeOut_C.start();
            }
        }
    }

    /**
     * Formats today's date as day/month/year in the default time zone.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /**
     * Non-cancelable; the maximum stays the default 100, which the percentage in crearVoucher
     * relies on.
     */
    public void descargar() {
        progress = new ProgressDialog(this);
        progress.setMessage("Descargando ...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setCancelable(false);
        progress.show();
    }

    void crearVoucher (String result) {
        String[] datos = result.split(";");

        int total;
        int indice;
        // A non-numeric total or part number drops the part silently.
        try {
            total = Integer.parseInt(datos[3]);
            indice = Integer.parseInt(datos[4])-1;
        } catch (NumberFormatException e) {
            return;
        }
        // Later parts are checked against cantSMS, not their own total: with cantSMS 3, part
        // numbers 1 to 3 pass and 0 or 4 are dropped.
        int limite = cantSMS == 0 ? total : cantSMS;
        if (limite <= 0 || indice < 0 || indice >= limite) return;

        // Must run before setProgress below, since it creates the dialog and the smsRecibidos
        // array.
        if (cantSMS == 0) {
            timeout.cancel();
            cantSMS = total;
            timeOut_C.start();
            descargar();
            smsReceive = 0;
            smsRecibidos = new String[cantSMS];
        }
        // Restarting on every part, duplicates included, measures the 60 seconds from the latest
        // arrival.
        timeOut_C.cancel();
        timeOut_C.start();
        // A repeated part neither counts again nor overwrites the stored text.
        if (smsRecibidos[indice] == null) {
            smsReceive++;
            // Integer percentage: with response 1 it reaches 100 on the last part, with 0 it peaks
            // at 99; 2 of 4 parts with response 0 gives 99*2/4 = 49.
            int progressv = (99+response)*smsReceive/cantSMS;
            progress.setProgress(progressv);
            String aux = "";
            // Fields from the sixth on are trimmed and each followed by ";", so " a ; b" becomes
            // "a;b;".
            for (int a = 5; a < datos.length; a++ ) aux += datos[a].trim()+";";
            smsRecibidos[indice] = aux;
        }

        // Each part goes to orm.agregarFilas with its index and the part count, then its fields go
        // into sb one per line; split drops the trailing empty field.
        if (smsReceive == cantSMS) {
            timeOut_C.cancel();
            sb = new StringBuilder();
            for (int i = 0; i < smsRecibidos.length; i++) {
                orm.agregarFilas(idPago, smsRecibidos.length, i, smsRecibidos[i]);
                String[] columnas = smsRecibidos[i].split(";");
                for (int a = 0; a < columnas.length; a++) {
                    sb.append(columnas[a] + "\n");
                }
            }
            // If the success text came first, finish now; otherwise processReceive finishes when
            // it arrives.
            verificacionsms = true;
            if (response == 1) VerificacionOK();
        }
    }

    /**
     * Sends only if SEND_SMS is now granted; the requestCode parameter hides the field and is not
     * checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
            SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, msg, null, null);
    }

    /**
     * Cancels both timers and the dialog so none fires after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeout.cancel();
        timeOut_C.cancel();
        if (progress != null) progress.dismiss();
        try{unregisterReceiver(receiver);} catch (Exception e){}
    }
}
