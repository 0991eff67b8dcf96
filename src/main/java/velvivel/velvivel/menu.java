/*
 * Runs the main menu screen. onCreate reads the stored password (Clave) and remember flag (Check)
 * from AccountData, loads the service catalogue from mapeo into GeneralSpinner items, and wires
 * each button either to send an SMS command to the PHONE_ENVIA number or to start another
 * activity. A receiver registered at runtime for SMS_RECEIVED passes each incoming message to
 * processReceive, which shows a reply from the PHONE_RECIBE number in an alert when its first word
 * is "Saldo". Clave is appended to the movements command and passed on to the consultar screen.
 * The receiver is unregistered in onDestroy, so it only listens while this activity exists.
 */
package velvivel.velvivel;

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
    private Button Salir;
    private BluetoothAdapter bAdapter;
    /**
     * Mirrors the remember option from AccountData; the checkbox listener keeps it in step with
     * what it saves.
     */
    private boolean Check;
    private CheckBox Estado;
    /**
     * Read once in onCreate and not reloaded, so a password changed elsewhere is only seen when
     * this activity is created again.
     */
    private String Clave;
    private Button Saldo;
    private Button Deposito;
    private Button CamClave;
    private Button Movimiento;
    private Button Recarga;

    private Button Paquetes;
    private Button btnConsultaPagos;

    private Button btnServicios;
    private mapeo orm;
    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;
    private List<CatalogoServicios> listaServicios;
    /**
     * Raw list of GeneralSpinner items built from listaServicios; dialogCustom and its search
     * filter read it but do not change it.
     */
    private LinkedList servicios;


    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Salir=(Button)findViewById(R.id.btnSalir);
        Saldo=(Button)findViewById(R.id.btnSaldo);
        Movimiento=(Button)findViewById(R.id.btnMovimientos);
        Recarga=(Button)findViewById(R.id.btnRecargas);
        Deposito=(Button)findViewById(R.id.btnDepositos);
        CamClave=(Button)findViewById(R.id.btnNvaClave);
        Estado=(CheckBox)findViewById(R.id.chrecordar);
        Paquetes = (Button) findViewById(R.id.btnPaquetes);
        btnServicios = (Button) findViewById(R.id.btnServicios);
        // adata is captured by the checkbox listener further down, so it must stay effectively
        // final.
        AccountData adata=new AccountData(this);
        Clave=adata.getPassword();
        Check=adata.isRecovery();

        orm = new mapeo(this);

        // Builds one GeneralSpinner per catalogue row, pairing its id with its name, in the order
        // obtenerServicios returns them; an empty catalogue gives an empty services dialog.
        servicios = new LinkedList();
        listaServicios = orm.obtenerServicios();
        for (int i = 0; i < listaServicios.size(); i++) {
            CatalogoServicios catalogoServicios = listaServicios.get(i);
            String nombreServicio = catalogoServicios.getS_NameServicios();
            GeneralSpinner servicio = new GeneralSpinner(catalogoServicios.getI_IdServicios(), nombreServicio);
            servicios.add(servicio);
        }
        // The checkbox listener is attached later in onCreate, so setting the box here does not
        // call setRecovery again.
        if (Check){
            Estado.setChecked(Check);
        }


        getSupportActionBar().hide();  //Quitar Barra Superior

        // Registers at runtime for incoming SMS; the assignment inside the call stores the
        // receiver for onDestroy, and any exception during registration is ignored.
        try {
            IntentFilter fil = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            this.registerReceiver(receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);

                }
            }, fil);
        }catch (Exception e){

        }

        // finish() closes the menu, then the home-screen intent with FLAG_ACTIVITY_NEW_TASK sends
        // the user to the launcher.
        Salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Sends the fixed text "SALDO" without the password and with no sent or delivery intents,
        // so the toast only means the message was handed to SmsManager; the answer arrives through
        // processReceive.
        Saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number=getResources().getString(R.string.PHONE_ENVIA);
                SmsManager smgr=SmsManager.getDefault();
                String text="SALDO";
                smgr.sendTextMessage(number,null,text,null,null);
                Toast.makeText(getApplicationContext(),"Consulta Enviada. ¡Espere Respuesta!",Toast.LENGTH_LONG).show();
            }
        });
        // A failure to start the packages screen is reported with a toast and a stack trace
        // instead of closing the app.
        Paquetes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent activad = new Intent(menu.this, paquetes.class);
                    startActivity(activad);
                } catch(Exception ex){
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
        });

        // Each click builds a new dialog over the full services list.
        btnServicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCustom(servicios);
            }
        });

        Deposito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activad = new Intent(menu.this,deposito.class);
                startActivity(activad);
            }
        });

        CamClave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ClavActual = new Intent(menu.this,cambioclave.class);
                startActivity(ClavActual);
            }
        });

        // The command is the PARAMETRO_CONMOVIMIENTO string, a space, then Clave; for example, a
        // parameter P and password 1234 give "P 1234". The movimientos screen is then opened so it
        // can list the replies.
        Movimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number=getResources().getString(R.string.PHONE_ENVIA);
                SmsManager smgr=SmsManager.getDefault();
                String text= getResources().getString(R.string.PARAMETRO_CONMOVIMIENTO)+" "+Clave;
                smgr.sendTextMessage(number,null,text,null,null);
                Toast.makeText(getApplicationContext(),"Consulta Enviada. ¡Espere Respuesta!",Toast.LENGTH_LONG).show();

                Intent intent = new Intent(menu.this, movimientos.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }

        });

        // Saves every change of the box through AccountData and updates Check to match.
        Estado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    adata.setRecovery(true);
                    Check=true;
                }
                else{
                    adata.setRecovery(false);
                    Check=false;
                }
            }
        });
        Recarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(menu.this,recargas.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Each PDU in the broadcast is decoded and checked on its own, so a reply split into parts is
     * tested part by part. The sender must match PHONE_RECIBE either as stored or with its first
     * character removed. Only a part whose first space-separated word is exactly "Saldo" opens a
     * dialog: "Saldo 100" does, while "SALDO 100" is only logged.
     */
    private void processReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage msgs = null;
        if (bundle != null){
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");

            for (int i = 0; i < pdus.length; i++) {
                msgs = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String from=msgs.getOriginatingAddress();
                String str=msgs.getMessageBody().toString();
                String numberSMSCenter= getResources().getString(R.string.PHONE_RECIBE);

                if (PhoneNumberUtils.compare(from, numberSMSCenter) || PhoneNumberUtils.compare(from, numberSMSCenter.substring(1))) {
                    Log.v("OTRO_1->", str);
                    String[] dividir = str.split(" ");
                    String busqueda = dividir[0];
                    if (busqueda.equals("Saldo")){

                        // The dialog is built on the receiver's context; the OK listener is empty
                        // because pressing the button already dismisses the dialog.
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

                        builder.setMessage(""+str).setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                        android.app.AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                }
            }
        }
    }

    /**
     * Shows a cancelable dialog with a search box over the services list. At first the list shows
     * every item. On each text change, an empty box restores the full list. Otherwise the list is
     * rebuilt with the items whose toString text contains the typed text, ignoring case. For
     * example, typing "agu" keeps an item shown as "AGUA" because both sides are upper-cased
     * before the test.
     */
    private void dialogCustom(LinkedList servicios) {
        final Dialog dialog = new Dialog(menu.this);
        dialog.setContentView(R.layout.dialog);
        dialog.setTitle("Servicios");
        dialog.setCancelable(true); //Cualquier Parte De la Pantalla Para Salir del Dialog
        EditText etDialog = (EditText) dialog.findViewById(R.id.etDialog);
        final ListView lv = (ListView) dialog.findViewById(R.id.listaDialog);

        ArrayAdapter<GeneralSpinner> adapter= new ArrayAdapter<GeneralSpinner>(menu.this, android.R.layout.simple_list_item_1, servicios);
        lv.setAdapter(adapter);
        etDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDialog.getText().toString().equals("")){
                    ArrayAdapter<GeneralSpinner> adapter1= new ArrayAdapter<GeneralSpinner>(menu.this, android.R.layout.simple_list_item_1, servicios);
                    lv.setAdapter(adapter1);
                } else {
                    LinkedList resultados = new LinkedList();
                    for (int i = 0; i < servicios.size(); i++) {
                        GeneralSpinner generalSpinner = (GeneralSpinner) servicios.get(i);

                        // simple_list_item_1 shows each item's toString, so the filter tests the
                        // same text the user sees.
                        if (generalSpinner.toString().toUpperCase().contains((etDialog.getText().toString().toUpperCase()))){
                            // Matches are added as new GeneralSpinner copies that keep the id and
                            // nombre.
                            resultados.add(new GeneralSpinner(generalSpinner.getId(), generalSpinner.nombre));
                        }

                    }
                    ArrayAdapter<GeneralSpinner> adapter2 = new ArrayAdapter<GeneralSpinner>(menu.this, android.R.layout.simple_list_item_1, resultados);
                    lv.setAdapter(adapter2);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter currently attached, so a position in a filtered
                // list still maps to the right id and name.
                int id2 = ((GeneralSpinner) parent.getItemAtPosition(position)).getId();
                String nombre = ((GeneralSpinner) parent.getItemAtPosition(position)).nombre;
                Intent consultar = new Intent(menu.this, consultar.class);
                consultar.putExtra("title", nombre);
                consultar.putExtra("id", id2);
                // Passes the title, the id and Clave to consultar, then closes the dialog so it is
                // not left open behind the new screen.
                consultar.putExtra("Clave",Clave);
                startActivity(consultar);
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
