/*
 * Requests a catalog refresh by SMS and rebuilds a local table from the replies. onCreate
 * registers an SMS receiver, sends the field code, the stored account password and a time-based
 * key to the PHONE_ENVIA number, and starts a 60-second on-screen countdown. processReceive keeps
 * only replies from PHONE_RECIBE. The first reply that carries the field gives the total message
 * count, stops the countdown and opens the progress dialog. Each matching reply is parsed into
 * listaPaquetes and restarts a second 60-second timer. At 100 percent, upload replaces the stored
 * rows and the activity finishes with RESULT_OK; if either timer expires, it finishes with
 * RESULT_CANCELED.
 */
package velvivel.abcellss;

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

    private ProgressDialog progress;
    private List<CatalogoPaquetes> listaPaquetes;
    private BroadcastReceiver receiver;
    private mapeo orm;
    /**
     * Field code from the "campo" extra. It starts the request SMS, replies are matched against
     * it, and it picks the branch in upload and envioDato, where only "APAQ" is handled.
     */
    private String campo;
    private String clave, claveUnica;
    /**
     * Total number of reply messages, read from the third ;-separated part of the first matching
     * reply. It is the divisor of the progress percentage.
     */
    private int cantidadmensajes;
    /**
     * Matching replies counted so far. Zero means the next matching reply is the first one and
     * carries the total.
     */
    private int mensajesrecibidos = 0;
    /**
     * Waits for the first reply and shows the remaining seconds in temporizador.
     */
    private CountDownTimer contador;
    private TextView temporizador;
    /**
     * Restarted after each partial reply, so the download fails if the next one takes longer than
     * 60 seconds.
     */
    private CountDownTimer timeout;
    /**
     * Kept as a field so onRequestPermissionsResult can send the same request once permission is
     * granted.
     */
    private String SmS;

    /**
     * Fourteen digits with no separators: two each for day, month, hours, minutes and seconds, and
     * four for the year. It serves as the per-request key, unique to the second.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
        Date now = new Date();
        String strDate = dateFormat.format(now);
        return strDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        orm = new mapeo(this);
        //Obtenemos la clave guardada de la cuenta
        clave = new AccountData(this).getPassword();

        // The caller must pass the "campo" extra; getExtras returns null for an intent with no
        // extras.
        campo = getIntent().getExtras().getString("campo");

        listaPaquetes = new ArrayList<CatalogoPaquetes>();

        // The request goes out at once only if SEND_SMS and READ_PHONE_STATE are both granted;
        // otherwise it is sent from onRequestPermissionsResult.
        boolean pedirPermiso = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED;
        if (pedirPermiso) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS},
                    1);
        }
        try {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            // Registered before the SMS is sent so that fast replies are caught. A registration
            // failure is ignored, and then no reply is processed.
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }

        //GENERACION DE UNA CLAVE UNICA EN BASE AL TIEMPO
        claveUnica = getCurrentTimeStamp();
        //Numero al que se envia la solicitud
        String ENVIA = getResources().getString(R.string.PHONE_ENVIA);
        // Space-separated request: field code, account password, then the time key.
        SmS = campo + " " + clave + " " + claveUnica;
        //SIN PERMISO SE ENVIA AL CONCEDERLO (onRequestPermissionsResult)
        if (!pedirPermiso) SmsManager.getDefault().sendTextMessage(ENVIA, null, SmS, null, null);
        temporizador = (TextView) findViewById(R.id.temporizador);

        // Created here but started only from processReceive, after descargar has opened the dialog
        // that onFinish cancels.
        timeout = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.v("timeout", millisUntilFinished + "");
            }

            public void onFinish() {
                progress.cancel();
                setResult(RESULT_CANCELED);
                finish();
            }
        };

        // Started immediately. The first matching reply cancels it; otherwise after 60 seconds the
        // screen clears the counter and returns RESULT_CANCELED.
        contador = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                temporizador.setText(String.valueOf(millisUntilFinished / 1000));

            }

            public void onFinish() {

                temporizador.setText("");
                setResult(RESULT_CANCELED);
                finish();
            }
        }.start();

    }

    /**
     * One SMS_RECEIVED broadcast can hold several PDUs. Each is decoded on its own, and only
     * senders whose address contains PHONE_RECIBE are used.
     */
    private void processReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage mensaje = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String remitente = mensaje.getOriginatingAddress();
                String cuerpo = mensaje.getMessageBody().toString();
                if (remitente.contains(getResources().getString(R.string.PHONE_RECIBE))) {
                    // Bodies beginning with 'N' take a space-split branch and are never parsed as
                    // catalog data; catalog replies are split on ';'.
                    if (cuerpo.charAt(0) == 'N') {
                        String[] Respuesta = cuerpo.split(" ");
                        if (Respuesta[2].contains("OK")) {

                        }
                    } else {
                        //EXTRAER LOS PRODUCTOS *********************
                        String[] Datos = cuerpo.split(";");
                        //DOS VALIDACIONES SI ES LA PRIMERA VEZ QUE LLEGA EL CAMPO SACAMOS LA CANTIDAD DE MENSAJES A RECIBIR EN LA ACTUALIZACION
                        if (mensajesrecibidos == 0) {
                            // Only the first matching reply sets the total from its third field:
                            // "APAQ;x;4;..." gives 4 messages. The same message then reaches the
                            // counting block below as message 1.
                            if (Datos[0].contains("" + campo)) {
                                contador.cancel();
                                cantidadmensajes = Integer.parseInt("" + Datos[2]);
                                descargar();
                            }
                        }
                        //VALIDAMOS Y EXTRAEMOS LOS MENSAJES
                        if (Datos[0].contains("" + campo)) {
                            mensajesrecibidos = mensajesrecibidos + 1;
                            //CALCULAMOS EL PORCENTAJE EN BASE A LA CANTIDAD DE MENSAJES QUE RECIBIMOS
                            int porcentaje = (mensajesrecibidos * 100) / cantidadmensajes;
                            progress.setProgress(porcentaje);
                            envioDato(cuerpo);
                            // On the final message the collected list is saved, the idle timer is
                            // stopped and RESULT_OK is returned. Otherwise the idle timer restarts
                            // for another 60-second window.
                            if (porcentaje >= 100) {
                                upload();
                                timeout.cancel();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                timeout.cancel();
                                timeout.start();
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the Paquetes table if needed, removes the current field's rows through orm.drop,
     * then inserts every parsed package. For "APAQ" it also unregisters the receiver, which is why
     * onDestroy wraps its own unregister in a try, and it dismisses the progress dialog.
     */
    private void upload() {
        //CREAMOS LA TABLA
        if (!orm.isTableExists("Paquetes")) {
            orm.createTablePaquetes();
        }
        orm.drop(this.campo);
        //Guardar lista
        switch (campo) {
            case "APAQ":
                for (int i = 0; i < listaPaquetes.size(); i++) {
                    Log.v("SAVE", listaPaquetes.get(i).getVchNombrePaquete());
                    CatalogoPaquetes paquete = listaPaquetes.get(i);
                    orm.updatePaquetes(paquete.getVchNombrePaquete(), paquete.getVchCodigoPaquete());
                }
                unregisterReceiver(receiver);
                progress.dismiss();
                break;
        }

    }

    /**
     * The first three ;-fields are the header read in processReceive, so items start at index 3.
     * Pieces of one character or less, such as a trailing empty piece, are skipped. Each item is
     * split on ',' and its parts are passed to CatalogoPaquetes in reverse order, second part
     * first.
     */
    private void envioDato(String datos) {
        //OBTENEDO SEPARADOR ;
        String[] Resultado = datos.split(";");
        Log.v("Resultado", Resultado.length + "");
        // The catch wraps the whole loop, so one malformed item silently drops the rest of that
        // message.
        try {
            for (int i = 3; i < Resultado.length; i++) {
                if (Resultado[i].length() > 1) {
                    String[] item = Resultado[i].split(",");//Dividimos el pedazo del array en codigo y nombre
                    switch (campo) {
                        case "APAQ":
                            listaPaquetes.add(new CatalogoPaquetes(item[1], item[0]));
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sends the saved request whenever SEND_SMS is now granted, whatever the requestCode.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
            SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, SmS, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{unregisterReceiver(receiver);} catch (Exception e){}
    }

    /**
     * Non-cancelable horizontal dialog starting at 0. processReceive advances it, and upload or
     * the timeout closes it.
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
