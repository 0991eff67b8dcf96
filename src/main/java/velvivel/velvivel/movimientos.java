/*
 * Lists the SMS replies to the movements query sent from the menu. onCreate reads the password and
 * remember flag from AccountData and registers a receiver for SMS_RECEIVED that calls
 * processReceive. Each message part from the PHONE_RECIBE number (as stored or without its first
 * character) is added to listas, and the whole list is bound again to the ListView, hiding the
 * progress bar on the first reply. The back button closes this screen and starts a new menu,
 * passing Clave and Checkeado as extras.
 */
package velvivel.velvivel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class movimientos extends AppCompatActivity {

    /**
     * Holds the body of every accepted message in arrival order for the life of the activity;
     * nothing clears it, so the list only grows.
     */
    private ArrayList<String> listas;
    private BroadcastReceiver receiver;
    private String clave="";
    private boolean Check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Pantalla Sin Titulo
        setContentView(R.layout.activity_movimientos);

        AccountData data =new AccountData(this);
        clave=data.getPassword();
        // Kept only to be passed back to the menu as the "Checkeado" extra.
        Check=data.isRecovery();  //Obtiene El Estado Del Recordar

        listas = new ArrayList<>();
        final ImageButton back=(ImageButton)findViewById(R.id.btnRegresar);
        getSupportActionBar().hide();
        // Any exception while registering is ignored.
        try {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            this.registerReceiver(receiver, filter);
        }catch (Exception ex){

        }

        // finish() is called before the new menu starts, so this screen does not stay on the back
        // stack under it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

                Intent intent = new Intent(movimientos.this,menu.class);
                intent.putExtra("Clave",clave);
                intent.putExtra("Checkeado",Check);
                startActivity(intent);
            }
        });

    }

    private void processReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage msgs = null;
        // Looked up on every broadcast; it is only hidden and never shown again here.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        if (bundle != null){
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");

            for (int i = 0; i < pdus.length; i++) {
                msgs = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String from=msgs.getOriginatingAddress();
                String str=msgs.getMessageBody().toString();
                String numberSMSCenter= getResources().getString(R.string.PHONE_RECIBE);

                // The second comparison drops the first character of the stored number, so a
                // sender written without that leading character still matches.
                if (PhoneNumberUtils.compare(from, numberSMSCenter) || PhoneNumberUtils.compare(from, numberSMSCenter.substring(1))) {

                    if (progressBar.getVisibility() == View.VISIBLE){
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    // After two accepted replies, listas has two entries, and the array and
                    // adapter below are rebuilt with both, so the view always shows every reply so
                    // far.
                    listas.add(str);
                    //converts arraylist to array
                    String[] myArray = new String[listas.size()];
                    // Because myArray already has the list's size, toArray fills it and returns
                    // that same array.
                    String[] myArray1 = listas.toArray(myArray);

                    //creates an array adapter to bind the String[] to the listview
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            context,
                            R.layout.list_black_text,
                            R.id.list_content,
                            myArray1
                    );

                    //sets the list
                    ListView listView = (ListView)findViewById(R.id.lista);
                    listView.setAdapter(adapter);

                }
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
