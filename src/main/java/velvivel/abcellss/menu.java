/*
 * Main menu of an SMS-based account client: it reads the stored password and the "remember" flag
 * from AccountData, turns mapeo's service catalogue into GeneralSpinner entries, and wires each
 * button either to send an SMS command to the PHONE_ENVIA number or to open another activity. An
 * SMS receiver is registered in onCreate and unregistered in onDestroy, and it routes incoming
 * messages to processReceive. There, a reply from PHONE_RECIBE whose first word is "Saldo" is
 * shown in a dialog. The services button opens dialogCustom, a filterable list whose chosen entry
 * starts consultar with its title, its id and the password.
 */
package velvivel.abcellss;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

public class menu extends AppCompatActivity {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * Checkbox that mirrors the stored recovery flag; Check keeps the same value in memory and is
     * updated together with AccountData by the listener.
     */
    private CheckBox Estado;
    private boolean Check;

    private BluetoothAdapter bAdapter;

    private Button Salir;
    private Button Saldo;
    private Button Movimiento;
    private Button Recarga;
    private Button Deposito;
    private Button CamClave;
    private Button Paquetes;
    private Button btnServicios;
    private Button btnConsultaPagos;

    /**
     * Password read from AccountData in onCreate; it is appended to the movements SMS and passed
     * to consultar as the "Clave" extra.
     */
    private String Clave;

    private mapeo orm;
    private BroadcastReceiver receiver;

    /**
     * Raw catalogue from mapeo; servicios below holds one GeneralSpinner (id, name) per entry in
     * the same order and is the data behind the services dialog.
     */
    private List<CatalogoServicios> listaServicios;
    private LinkedList servicios;

    Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Salir = (Button)findViewById(R.id.btnSalir);
        Saldo = (Button)findViewById(R.id.btnSaldo);
        Movimiento = (Button)findViewById(R.id.btnMovimientos);
        Recarga = (Button)findViewById(R.id.btnRecargas);
        Deposito = (Button)findViewById(R.id.btnDepositos);
        CamClave = (Button)findViewById(R.id.btnNvaClave);
        Estado = (CheckBox)findViewById(R.id.chrecordar);
        Paquetes = (Button)findViewById(R.id.btnPaquetes);
        btnServicios = (Button)findViewById(R.id.btnServicios);

        // Local but effectively final, so the checkbox listener below can capture it and write the
        // flag back.
        AccountData adata = new AccountData(this);
        Clave = adata.getPassword();
        Check = adata.isRecovery();

        orm = new mapeo(this);
        servicios = new LinkedList();
        listaServicios = orm.obtenerServicios();

        // Copies each catalogue entry into a GeneralSpinner, e.g. an entry with id 7 becomes
        // GeneralSpinner(7, its name); an empty catalogue leaves the dialog list empty.
        for (int i = 0; i < listaServicios.size(); i++) {
            CatalogoServicios objetoActual = listaServicios.get(i);
            String name = objetoActual.getS_NameServicios();
            servicios.add(new GeneralSpinner(objetoActual.getI_IdServicios(), name));
        }

        // The box is checked before its listener is attached further down, so this restore does
        // not trigger a write back through setRecovery.
        if (Check){
            Estado.setChecked(Check);
        }

        getSupportActionBar().hide();


        // Any exception during registration is swallowed, so the menu still opens but no balance
        // reply will be shown.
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

        // Closes the menu and brings up the home screen instead of returning to the previous
        // activity.
        Salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent Principal = new Intent(Intent.ACTION_MAIN);
                Principal.addCategory(Intent.CATEGORY_HOME);
                Principal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Principal);
            }
        });

        Saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PHONE_ENVIA
                String PHONE_ENVIA = getResources().getString(R.string.PHONE_ENVIA);
                // Sends the fixed text "SALDO" with no password and no sent or delivery intents,
                // so the only feedback is the reply caught by processReceive.
                SmsManager smssaldo = SmsManager.getDefault();
                smssaldo.sendTextMessage(PHONE_ENVIA, null, "SALDO", null, null);
                Toast.makeText(getApplicationContext(), "Consulta Enviada. ¡Espere Respuesta!", Toast.LENGTH_LONG).show();
            }
        });

        // If starting the packages screen throws, the user sees a failure toast instead of a
        // crash.
        Paquetes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(menu.this, paquetes.class);
                    startActivity(intent);
                }catch(Exception e){
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        btnServicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustom(servicios);
            }
        });

        Deposito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Depos = new Intent(menu.this, deposito.class);
                startActivity(Depos);
            }
        });

        CamClave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent NClave = new Intent(menu.this, cambioclave.class);
                startActivity(NClave);
            }
        });

        // The SMS body is the configured prefix, a space and the password, e.g. prefix "X" and
        // password "1234" give "X 1234". movimientos then opens to collect the replies.
        Movimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PHONE_ENVIA
                String PHONE_ENVIA = getResources().getString(R.string.PHONE_ENVIA);
                //CON MOVIMIENTOS
                String PARAMETRO = getResources().getString(R.string.PARAMETRO_CONMOVIMIENTO)+" "+Clave;
                SmsManager smsmovim = SmsManager.getDefault();
                smsmovim.sendTextMessage(PHONE_ENVIA, null, PARAMETRO, null, null);
                Toast.makeText(getApplicationContext(), "Consulta Enviada. ¡Espere Respuesta!", Toast.LENGTH_LONG).show();
                Intent Movimien = new Intent(menu.this, movimientos.class);
                Movimien.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Movimien);
            }
        });

        // Each toggle is written at once through setRecovery, and Check is kept in step with it.
        Estado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    adata.setRecovery(true);
                    Check = true;
                }else {
                    adata.setRecovery(false);
                    Check = false;
                }
            }
        });

        Recarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recarg = new Intent(menu.this, recargas.class);
                startActivity(recarg);
            }
        });
    }


    /**
     * Each PDU in the "pdus" extra is parsed and checked on its own, so a multi-part message is
     * handled part by part rather than as one joined body.
     */
    private void processReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        SmsMessage msg = null;
        String str;

        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdus.length; i++) {
                msg = SmsMessage.createFromPdu((byte[]) pdus[i]);

                String numero = msg.getOriginatingAddress();
                str = msg.getMessageBody().toString();
                String PHONE_RECIBE = getResources().getString(R.string.PHONE_RECIBE);
                // The sender is matched against the configured number and against that number
                // without its first character, e.g. "+521234" is also tried as "521234".
                if (PhoneNumberUtils.compare(numero, PHONE_RECIBE) || PhoneNumberUtils.compare(numero, PHONE_RECIBE.substring(1))) {
                    // Every message from the service number is logged before the "Saldo" check.
                    Log.v("OTRO_1->",str);
                    String[] new_str=str.split(" ");
                        // The match is case-sensitive on the first space-separated word, so a body
                        // starting with "SALDO" opens no dialog.
                        if (new_str[0].equals("Saldo")){
                            // The builder uses the context delivered to the receiver, and the
                            // dialog shows the full message body.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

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


    /**
     * Builds the services dialog: the list starts with every entry, typing filters it, and tapping
     * an entry opens consultar and closes the dialog.
     */
    private void dialogCustom(final LinkedList servicios){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog);
        dialog.setTitle("Servicios");
        dialog.setCancelable(true);
        final EditText text = (EditText) dialog.findViewById(R.id.etDialog);
        final ListView lv = (ListView) dialog.findViewById(R.id.listaDialog);

        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1,servicios);
        lv.setAdapter(adapter);

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty filter restores the full list by binding a new adapter over the
                // original servicios.
                if (text.getText().toString().equals("")){
                    ArrayAdapter adapter = new ArrayAdapter(menu.this,
                            android.R.layout.simple_list_item_1,servicios);
                    lv.setAdapter(adapter);
                }else{
                    GeneralSpinner value;
                    LinkedList list = new LinkedList();
                    // Case-insensitive substring match on each entry's display text, e.g. typing
                    // "ag" keeps every entry whose text contains "AG" in any case. Matches are
                    // copied into new GeneralSpinner objects with the same id and nombre.
                    for (int  i = 0 ; i < servicios.size(); i ++){
                        value = (GeneralSpinner) servicios.get(i);
                        if (value.toString().toUpperCase()
                                .contains(text.getText().toString().toUpperCase())){
                            list.add(new GeneralSpinner(value.getId(), value.nombre));
                        }

                    }
                    ArrayAdapter adapter = new ArrayAdapter(menu.this,
                            android.R.layout.simple_list_item_1,list);
                    lv.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter currently bound, so the position refers to the
                // filtered list and not to an index in servicios.
                int i = ((GeneralSpinner)parent.getItemAtPosition(position)).getId();
                String name = ((GeneralSpinner)parent.getItemAtPosition(position)).nombre;
                Intent intent = new Intent(menu.this, consultar.class);
                intent.putExtra("title", name);
                intent.putExtra("id", i);
                intent.putExtra("Clave", Clave);
                startActivity(intent);
                // Cancelled after starting consultar, so the dialog is gone when the user returns
                // to the menu.
                dialog.cancel();

            }

        });
        dialog.show();
    }


    /**
     * Pairs with the registration in onCreate so the receiver does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
