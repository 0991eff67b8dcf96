/*
 * Looks up a debt for one service by reference and pays it, exchanging ';'-separated SMS messages
 * through the Load activity. onCreate reads the password, title and service id from the intent and
 * switches Bluetooth on, remembering its earlier state so onDestroy can restore it. consultar
 * sends a CNS query tagged with a fresh codigoUnico. onActivityResult fills the amount, debt,
 * commission and name only from a reply carrying that same tag. The pay button records the payment
 * through mapeo and sends a PAGO message with the server transaction code from the query, and the
 * reply is shown in the information view.
 */
package velvivel.velvivel;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class consultar extends AppCompatActivity {

    /**
     * The two request codes are passed both to startActivityForResult and as the "requestCode"
     * extra to Load, and onActivityResult branches on them.
     */
    private static final int ENVIO_PAGO = 2;
    private TextView tv_title;
    static final int LOAD_QUERY_REQUEST=1;

    private mapeo orm;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    private Button btn_consultar;
    private TextView tv_nombre;
    private TextView tv_deuda;
    private TextView tv_comision;
    private EditText tv_valor;
    private EditText tv_email;
    private Button btn_pagar;
    private ImageButton btnRegresar;
    private BluetoothAdapter bAdapter;
    /**
     * Bluetooth state from before onCreate enabled the adapter; onDestroy disables it only if this
     * was false.
     */
    private boolean bluetoothEncendido;
    private String clave;
    private String title;
    private int idServicio;
    private TextView information;
    private EditText et_query;
    private String referencia;
    /**
     * Tag of the latest query: onActivityResult drops replies with any other tag, and the payment
     * message reuses it.
     */
    private String codigoUnico;



    /**
     * Transaction code from field 4 of the last accepted CNS reply, needed by both the payment
     * message and mapeo.
     */
    private String CodigoTransacionServer;
    private String SmS;
    private long idPago;
    /**
     * Amount last submitted for payment, read from tv_valor when paying; it starts as "0".
     */
    private String valor = "0";

    Handler handler = null;

    TextView textView_state;

    private Thread tv_update;

    public static boolean checkState =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultar);
        getSupportActionBar().hide();
        bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bAdapter != null) {
            bluetoothEncendido = bAdapter.isEnabled();
            bAdapter.enable();
        }

        try {
            Intent intent = getIntent();
            clave = intent.getStringExtra("Clave");
            title = intent.getStringExtra("title");
            // The service id defaults to 0 when the extra is missing.
            idServicio = intent.getIntExtra("id",0);
        } catch (Exception e) {

        }

        btnRegresar = (ImageButton) findViewById(R.id.btnRegresar);

        orm= new mapeo(this);
        tv_valor = (EditText) findViewById(R.id.tv_valor);
        btn_pagar = (Button) findViewById(R.id.pagar);
        tv_comision = (TextView) findViewById(R.id.tv_comision);
        tv_deuda = (TextView) findViewById(R.id.tv_deuda);
        tv_nombre = (TextView) findViewById(R.id.tv_nombre);
        btn_consultar=(Button)findViewById(R.id.btn_consultar);
        // The query button starts disabled, and the watcher below enables it only while et_query
        // holds non-blank text.
        btn_consultar.setEnabled(false);


        tv_title= (TextView)findViewById(R.id.tv_title);
        et_query= (EditText) findViewById(R.id.et_query);
        information=(TextView)findViewById(R.id.information);

        tv_title.setText(title);

        tv_email = (EditText) findViewById(R.id.email);

        btn_consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consultar();
            }
        });

        btn_pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                valor = tv_valor.getText().toString();
                // The payment is stored first, with 0 as the final argument, and the returned row
                // id goes to Load as "idPago".
                idPago = orm.registrarPago(codigoUnico, CodigoTransacionServer, idServicio, referencia, valor, getCurrentTime(), 0);
                // Field order: PAGO, password, codigoUnico, service id, reference, server
                // transaction code, amount, email.
                SmS = "PAGO" + ";" + clave + ";" + codigoUnico + ";" + idServicio + ";" + referencia + ";"
                        + CodigoTransacionServer + ";" + valor + ";" + tv_email.getText().toString();
                Intent pagoIntent = new Intent(consultar.this, Load.class);
                pagoIntent.putExtra("idPago", idPago);
                pagoIntent.putExtra("requestCode", ENVIO_PAGO);
                pagoIntent.putExtra("SMS", SmS);
                startActivityForResult(pagoIntent, ENVIO_PAGO);
            }
        });

        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textView_state = (TextView) findViewById(R.id.textView_state);

        et_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0 ) {
                    btn_consultar.setEnabled(false);
                } else {
                    btn_consultar.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void consultar(){

        // Earlier results and inputs are cleared, so an ignored or failed reply leaves no stale
        // data on screen.
        tv_nombre.setText("");
        tv_deuda.setText("");
        tv_comision.setText("");
        tv_email.setText("");
        tv_valor.setText("");
        information.setText("");

        // Each query gets a new tag, which makes any reply to an earlier query be ignored.
        codigoUnico = getCurrentTimeStamp();
        referencia= et_query.getText().toString();
        Intent queryIntent = new Intent(this,Load.class);

        queryIntent.putExtra("SMS","CNS"+";"+clave+";"+codigoUnico+";"+idServicio+";"+referencia);
        queryIntent.putExtra("requestCode",LOAD_QUERY_REQUEST);
        startActivityForResult(queryIntent,LOAD_QUERY_REQUEST);
    }

    public static String getCurrentTimeStamp() {
        // Minutes, seconds and milliseconds padded to four digits; for example, 12 min 5 s 37 ms
        // gives "12050037", and the values repeat every hour.
        SimpleDateFormat sdf = new SimpleDateFormat("mmssSSSS");
        String currentDateTime = sdf.format(new Date());
        return currentDateTime;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == LOAD_QUERY_REQUEST){
            if(resultCode == RESULT_OK){
                // Layout of a CNS reply: field 2 is the editable-amount flag, 3 the amount, 4 the
                // server transaction code, 5 the debt, 6 the commission and 7 the name.
                String result[] = data.getStringExtra("Response").split(";");
                String codigoUnico = data.getStringExtra("CodigoUnico");
                // A reply whose tag differs from the current codigoUnico belongs to an older query
                // and is ignored.
                if(codigoUnico.equals(this.codigoUnico )) {
                    // Replies with fewer than 8 fields are ignored entirely, whatever their first
                    // field.
                    if (result.length >= 8) {
                        if (result[0].equals("CNS")) {
                            int validaMonto = Integer.parseInt(result[2]);
                            // Flag 1 lets the user edit the amount; any other value moves focus to
                            // the email field and leaves the amount's enabled state unchanged
                            // here.
                            if (validaMonto == 1) {
                                tv_valor.setEnabled(true);
                                tv_valor.requestFocus();
                            } else {
                                tv_email.requestFocus();
                            }
                            tv_valor.setText(result[3]);
                            tv_valor.setTextColor(Color.BLACK);
                            btn_pagar.setEnabled(true);
                            btn_pagar.setTextColor(Color.BLACK);
                            tv_email.setEnabled(true);
                            CodigoTransacionServer = result[4];
                            tv_deuda.setText(result[5]);
                            tv_comision.setText(result[6]);
                            tv_nombre.setText(result[7]);
                        } else {
                            // Any other first field shows fields 8 onward, each followed by a
                            // newline; for example, a 10-field reply shows fields 8 and 9 on
                            // separate lines.
                            StringBuilder sb = new StringBuilder();
                            for (int index = 8; index < result.length; index++) {
                                sb.append(result[index] + "\n");
                            }
                            information.setText(sb.toString());
                        }
                    }
                }
            }
        }else if(requestCode == ENVIO_PAGO){
            if(resultCode == RESULT_OK) {
                String result = data.getStringExtra("Response");
                information.setText(result);
            }else if(resultCode==RESULT_CANCELED ){
                String pagoSMS = "PAGOCNS" + ";" + clave + ";" + codigoUnico + ";" + 0 + ";" + 0 + ";" + valor;
                Intent timeOUT = new Intent(this, Load.class);
                timeOUT.putExtra("idPago", idPago);
                timeOUT.putExtra("requestCode", ENVIO_PAGO);
                timeOUT.putExtra("SMS", pagoSMS);
                // A cancelled payment round is reported to the user as a timeout toast.
                Toast.makeText(getApplicationContext(), "ERROR TIEMPO DE ESPERA SUPERADO", Toast.LENGTH_LONG).show();
                }
            }
    }

    public static String getCurrentTime() {
        // Day/month/year date stored with the payment record.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDateTime = sdf.format(new Date());
        return currentDateTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bluetooth is switched off only if it was off before this screen enabled it.
        if (bAdapter != null && !bluetoothEncendido) {
            bAdapter.disable();
        }

    }

}
