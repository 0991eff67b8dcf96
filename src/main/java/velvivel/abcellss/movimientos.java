/*
 * Collects the replies to a movements request: an SMS receiver registered in onCreate and
 * unregistered in onDestroy passes each message from PHONE_RECIBE to processReceive. There, the
 * body is appended to listas and the whole list is bound to the ListView again. The progress bar
 * is hidden on the first matching reply. The back button finishes this screen and starts menu with
 * the password and recovery flag as extras.
 */
package velvivel.abcellss;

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
     * Password and recovery flag loaded from AccountData, used only as extras when going back to
     * the menu.
     */
    private boolean Check;

    private BroadcastReceiver receiver;

    private String clave = "";

    /**
     * Message bodies in the order they arrive; kept only for the life of this activity.
     */
    private ArrayList<String> listas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_movimientos);

        final AccountData data = new AccountData(this);
        clave = data.getPassword();
        Check = data.isRecovery();

        listas = new ArrayList<>();
        ImageButton btnbuton = (ImageButton) findViewById(R.id.btnRegresar);

        getSupportActionBar().hide();


        // A failure to register is swallowed, and the list then never fills.
        try{
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            registerReceiver(receiver, filter);
        }catch(Exception e){
        }

        btnbuton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(movimientos.this, menu.class);
                intent.putExtra("Clave", clave);
                intent.putExtra("Checkeado", Check);
                startActivity(intent);
            }
        });

    }

    private void processReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        SmsMessage msg = null;
        String str;
        // Looked up on each broadcast, so nothing has to be cached between messages.
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar2);

        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdus.length; i++) {
                msg = SmsMessage.createFromPdu((byte[]) pdus[i]);

                String numero = msg.getOriginatingAddress();

                str = msg.getMessageBody().toString();

                String PHONE_RECIBE = getResources().getString(R.string.PHONE_RECIBE);
                // Same sender rule as the menu: the full configured number or that number without
                // its first character.
                if (PhoneNumberUtils.compare(numero, PHONE_RECIBE) || PhoneNumberUtils.compare(numero, PHONE_RECIBE.substring(1))) {
                    // Hidden on the first reply and left hidden; later replies only extend the
                    // list.
                    if (progress.getVisibility() == View.VISIBLE){
                        progress.setVisibility(View.INVISIBLE);
                    }
                    // Each reply rebuilds the adapter from the whole list, e.g. the third reply
                    // binds a three-element array.
                    listas.add(str);
                    String[] lista = new String[listas.size()];
                    lista = listas.toArray(lista);
                    ArrayAdapter<String> adaptador = new ArrayAdapter<String>(context,
                            R.layout.list_black_text, R.id.list_content, lista);
                    ListView listado = (ListView) findViewById(R.id.lista);
                    listado.setAdapter(adaptador);


                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
