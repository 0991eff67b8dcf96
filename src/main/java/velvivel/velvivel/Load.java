/*
 * Sends one ';'-separated request SMS to PHONE_ENVIA, listens for replies from PHONE_RECIBE, and
 * returns the outcome to its caller through setResult. Query replies and error texts end the
 * activity at once. Payment replies arrive as numbered fragments that crearVoucher collects, and
 * validacion asks again for missing ones after 60 seconds without progress. A payment finishes
 * only when every fragment and a success text have both arrived, in either order, which meets in
 * VerificacionOK. The 100-second timer ends with RESULT_CANCELED unless the first fragment cancels
 * it.
 */
package velvivel.velvivel;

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

public class Load extends AppCompatActivity {

    /**
     * Created only by descargar, on the first payment fragment, so it stays null on query runs,
     * and onDestroy checks for that.
     */
    private ProgressDialog progress;

    private BroadcastReceiver receiver;
    private String[] datos;
    private String referencia;
    private String codigoUnico;
    private String msg;
    private CountDownTimer timeout;

    private String[] smsRecibidos;

    private TextView temporizador;

    /**
     * Expected fragment count. 0 means no fragment batch has started yet, which tells crearVoucher
     * to read the total.
     */
    private int cantSMS = 0;
    /**
     * Counts distinct fragment positions filled, so duplicates do not advance it.
     */
    private int smsReceive = 0;
    private int requestCode;
    private long idPago;
    private long idServicio;
    /**
     * 0 until a result text arrives, 1 after a success text, -1 after an "Error" text.
     */
    private int response = 0;
    /**
     * Becomes true once all fragments are assembled into sb, so a later success text can finish at
     * once.
     */
    private boolean verificacionsms = false;

    static final int QUERY_CODE = 1;
    private static final int ENVIO_PAGO = 2;

    /**
     * Gap timer that runs during fragment reception and is restarted on each accepted fragment.
     */
    private CountDownTimer timeOut_C;

    private mapeo orm;

    /**
     * Assembled payment text returned as "Response": each ';' field of each fragment, in position
     * order, one per line.
     */
    private StringBuilder sb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_load);
        getSupportActionBar().hide();

        Intent intent = getIntent();

        orm = new mapeo(this);

        // Selects how msg is parsed. Any other value leaves msg and codigoUnico unset.
        requestCode = intent.getIntExtra("requestCode", 0);

        temporizador = (TextView) findViewById(R.id.temporizador);

        if (requestCode == ENVIO_PAGO) {
            idPago = intent.getLongExtra("idPago", 0);
            msg = intent.getStringExtra("SMS");
            // In both modes field 2 of the outgoing message is the code that replies must echo in
            // their field 1.
            codigoUnico = msg.split(";")[2];
            datos = msg.split(";");

        } else if (requestCode == QUERY_CODE) {
            msg = intent.getStringExtra("SMS");
            referencia = msg.split(";")[4];
            idServicio = Integer.parseInt(msg.split(";")[3]);
            codigoUnico = msg.split(";")[2];
        }
        // The request covers both permissions whenever either one is missing.
        boolean pedirPermiso = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED;
        if(pedirPermiso){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS}, 1);
        }

        // The receiver is registered for this activity's lifetime. A failure is ignored, in which
        // case only the timeout can end the activity.
        try{
            IntentFilter filter=new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context,intent);
                }
            };
            registerReceiver(receiver,filter);
        }
        catch (Exception e) {

        }

        //enviar el mesaje; sin el permiso se envia al concederlo (onRequestPermissionsResult).
        SmsManager manager = SmsManager.getDefault();
        if(!pedirPermiso)
            manager.sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, msg, null, null);

        // Overall wait of 100 s, showing the seconds left each tick. Reaching zero reports
        // "Timeout" with RESULT_CANCELED.
        timeout = new CountDownTimer(100000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                temporizador.setText(String.valueOf(millisUntilFinished / 1000));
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

        // Created here but started only by crearVoucher. On expiry it closes the dialog and
        // re-requests missing fragments.
        timeOut_C = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                temporizador.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                progress.cancel();
                validacion();
            }
        };
    }

    /**
     * Each PDU is handled as a separate message, and only senders whose address contains
     * PHONE_RECIBE are considered.
     */
    private void processReceive(Context context,Intent intent) {
        Bundle miBundle = intent.getExtras();
        if(miBundle!=null) {
            Object[] pdus = (Object[]) miBundle.get("pdus");
            for(int i=0;i<pdus.length;i++) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String phone = sms.getOriginatingAddress();
                String smsBody = sms.getMessageBody().toString();
                if(phone.contains(getResources().getString(R.string.PHONE_RECIBE))) {
                    // The success text is matched case-insensitively, by upper-casing the body. It
                    // marks the payment with 2 and finishes only if the fragments are already
                    // complete. Otherwise crearVoucher finishes later when response is 1.
                    if(smsBody.toUpperCase().contains("REALIZADO DE FORMA EXITOSA")) {
                        response = 1;
                        orm.actualizarPago(idPago, 2);
                        if(verificacionsms)
                            VerificacionOK();
                    } else if (smsBody.contains("Error")) {
                        response = -1;
                        orm.actualizarPago(idPago, 2);
                        Intent intentError = new Intent();
                        intentError.putExtra("Response", smsBody);
                        intentError.putExtra("CodigoUnico", codigoUnico);
                        setResult(RESULT_OK, intentError);
                        finish();
                    } else {
                        // Structured replies need at least 6 fields, with the type in field 0 and
                        // the echoed code in field 1. Shorter bodies are ignored.
                        String[] smsData = smsBody.split(";");
                        if(smsData.length >= 6) {
                            if(smsData[1].equals(codigoUnico)) {
                                switch (smsData[0]) {
                                    case "CNS":
                                        //consultas
                                        Intent intent1 = new Intent();
                                        intent1.putExtra("Response", smsBody);
                                        intent1.putExtra("CodigoUnico", smsData[1]);
                                        setResult(RESULT_OK, intent1);
                                        finish();
                                        break;
                                    // The three payment type names are handled alike. Field 3
                                    // carries the total and field 4 the 1-based position.
                                    case "PAGO":
                                        crearVoucher(smsBody);
                                        break;
                                    case "PAGOCNS":
                                        crearVoucher(smsBody);
                                        break;
                                    case "PAGCNS":
                                        crearVoucher(smsBody);
                                        break;
                                    case "CNSERROR":
                                        Intent intent2 = new Intent();
                                        intent2.putExtra("Response", smsBody);
                                        intent2.putExtra("CodigoUnico", smsData[1]);
                                        setResult(RESULT_OK, intent2);
                                        finish();
                                        break;
                                }
                            } else {
                                // A structured reply carrying a different code opens acceso while
                                // this activity keeps waiting.
                                startActivity(new Intent(this, acceso.class));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires sb to exist, which holds because both callers only reach here after crearVoucher
     * has built it. The payment is marked with 1 here.
     */
    private void VerificacionOK() {
        orm.actualizarPago(idPago, 1);
        Intent intent1 = new Intent();
        intent1.putExtra("Response", sb.toString());
        intent1.putExtra("CodigoUnico", codigoUnico);
        setResult(RESULT_OK, intent1);
        finish();
    }



    /**
     * Relies on smsRecibidos, so it must run only after crearVoucher has allocated it, which holds
     * because timeOut_C is started nowhere else.
     */
    private void validacion() {
        // Vuelve a pedir cada fragmento que no haya llegado
        for (int i = 0; i < smsRecibidos.length; i++) {
            if(smsRecibidos[i] == null) {
                String[] datos = msg.split(";");
                // Re-request for position i+1, built from fields 1, 5 and 6 of the original
                // message, so msg must have at least 7 fields. For example, a missing third
                // fragment yields "PAGOCNS;<f1>;<f5>;1;3;<f6>".
                String mensaje = "PAGOCNS;" + datos[1] + ";" + datos[5]+";1;"+(i+1)+";"+datos[6];
                SmsManager manager = SmsManager.getDefault();
                manager.sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, mensaje, null, null);
                // Restarted once per missing fragment, so the 60 s gap begins after the last
                // re-request.
                timeOut_C.start();
            }
        }
    }

    /**
     * Today's date as day/month/year in the default locale and time zone.
     */
    public static String getCurrentTime(){
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        return formatter.format(now);
    }


    /**
     * Shows a non-cancelable horizontal bar starting at 0. It is called once per fragment batch
     * from crearVoucher.
     */
    public void descargar() {

        progress=new ProgressDialog(this);
        progress.setMessage("Descargando ...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Stores one payment fragment and assembles the whole text once every position is filled.
     */
    void crearVoucher(String smsData) {
        String[] smsDataRecibido = smsData.split(";");
        // The first fragment fixes the total. A non-numeric or non-positive total is dropped
        // without changing state, so the next fragment is treated as first again.
        if(cantSMS == 0) {
            int total;
            try {
                total = Integer.parseInt(smsDataRecibido[3].trim());
            } catch (NumberFormatException e) {
                return;
            }
            if (total <= 0) {
                return;
            }
            // From here on only timeOut_C limits the wait, since the 100 s timeout is cancelled.
            timeout.cancel();
            cantSMS = total;
            timeOut_C.start();
            descargar();
            smsReceive = 0;
            smsRecibidos = new String[cantSMS];
        }
        int smsPos;
        try {
            // Positions are 1-based in the SMS and stored 0-based. Out-of-range positions are
            // dropped after the total is set.
            smsPos = Integer.parseInt(smsDataRecibido[4].trim()) - 1;
        } catch (NumberFormatException e) {
            return;
        }
        if (smsPos < 0 || smsPos >= smsRecibidos.length) {
            return;
        }
        // Any in-range fragment, duplicate or not, restarts the 60 s gap.
        timeOut_C.cancel();
        timeOut_C.start();
        if (smsRecibidos[smsPos] == null) {
            smsReceive++;
            // Scale is 99, or 100 once success has arrived. With 4 fragments and 2 received, it
            // shows 99*2/4=49 before success and 100*2/4=50 after, using integer division.
            progress.setProgress(((99 + response) * smsReceive)/ cantSMS);
            String mensaje = "";
            // Payload is fields 5 onward, trimmed and each followed by ';'. For example
            // "PAGO;X;a;2;1;A; B" stores "A;B;".
            for(int i = 5; i < smsDataRecibido.length; i++) {
                mensaje += smsDataRecibido[i].trim() + ";";
            }
            smsRecibidos[smsPos] = mensaje;
        }
        if(smsReceive == cantSMS) {
            timeOut_C.cancel();
            sb = new StringBuilder();
            for(int i = 0; i < smsRecibidos.length; i++) {
                // Each fragment is saved with its 0-based index and the total. Splitting "A;B;"
                // drops the trailing empty field, appending "A\nB\n".
                orm.agregarFilas(idPago, smsRecibidos.length, i, smsRecibidos[i]);
                String row[] = smsRecibidos[i].split(";");
                for(int j = 0; j < row.length; j++) {
                    sb.append(row[j]+"\n");
                }
            }
            // Set only after sb is complete, so VerificacionOK can always read it.
            verificacionsms = true;
            if(response == 1) {
                VerificacionOK();
            }
        }
    }


    /**
     * Sends the pending message only if SEND_SMS is now granted. READ_PHONE_STATE is not
     * rechecked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            SmsManager manager = SmsManager.getDefault();
            manager.sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, msg, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeout.cancel();
        timeOut_C.cancel();
        if(progress != null) {
            progress.dismiss();
        }
        // Unregistering can throw when registration in onCreate failed, and that exception is
        // ignored.
        try{
            unregisterReceiver(receiver);
        }
        catch (Exception ex) {}
    }

}
