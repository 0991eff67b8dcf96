/*
 * Queries and pays a bill for one service over SMS, using the Load activity for each round trip.
 * onCreate reads the password, title and service id from the intent and turns Bluetooth on, noting
 * whether it was already on so onDestroy can restore that state. consultar() builds a CNS message
 * with a fresh short code and the typed reference. onActivityResult accepts the reply only if it
 * echoes that code, then fills the amount, debt, commission and name or shows the error text. The
 * pay button relies on the code, reference and server transaction code left by the query: it
 * records the payment through mapeo, then sends a PAGO message through Load.
 */
package velvivel.abcellss;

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

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static boolean checkState = true;
    TextView textView_state;
    Handler handler = null;
    /**
     * Load request codes: 1 for a query and ENVIO_PAGO (2) for a payment. Each is also passed as
     * the "requestCode" extra.
     */
    static final int LOAD_QUERY_REQUEST = 1;
    private BluetoothAdapter bAdapter;
    /**
     * Whether Bluetooth was on at start; onDestroy turns it off only if it was not.
     */
    private boolean bluetoothEncendido;
    private String clave, title, SmS;
    private TextView tv_title, tv_nombre, tv_deuda, tv_comision;
    private EditText et_query, tv_valor, et_email;
    private Button btn_consultar, btn_pagar;
    private mapeo orm;
    private int idServicio;
    private TextView information;
    /**
     * Row id returned by orm.registrarPago and forwarded to Load with the payment.
     */
    private long idPago;
    /**
     * State from the last query, reused by the payment: the typed reference, the query's code and
     * the server's transaction code. valor starts as "0".
     */
    private String referencia, CodigoTransacionServer, codigoUnico, valor = "0";
    private ImageButton btnRegresar;
    private Thread tv_update;
    private static final int ENVIO_PAGO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultar);

        getSupportActionBar().hide();

        bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bAdapter != null) {
            bluetoothEncendido = bAdapter.isEnabled();
            // Called even when Bluetooth is already on; the earlier state was captured just above.
            bAdapter.enable();
        }
        try {
            Intent intent = getIntent();
            clave = intent.getStringExtra("Clave");
            title = intent.getStringExtra("title");
            // Defaults to 0 when the "id" extra is missing.
            idServicio = intent.getIntExtra("id", 0);

        } catch (Exception e) {

        }

        btnRegresar = (ImageButton) findViewById(R.id.btnRegresar);
        orm = new mapeo(this);
        tv_valor = (EditText) findViewById(R.id.tv_valor);
        btn_pagar = (Button) findViewById(R.id.pagar);
        tv_comision = (TextView) findViewById(R.id.tv_comision);
        tv_deuda = (TextView) findViewById(R.id.tv_deuda);
        tv_nombre = (TextView) findViewById(R.id.tv_nombre);
        btn_consultar = (Button) findViewById(R.id.btn_consultar);
        btn_consultar.setEnabled(false);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_query = (EditText) findViewById(R.id.et_query);
        information = (TextView) findViewById(R.id.information);

        tv_title.setText(title);

        et_email = (EditText) findViewById(R.id.email);

        btn_consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultar();
            }
        });

        btn_pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so an amount the user edited is the one paid.
                valor = tv_valor.getText().toString();
                // Recorded locally before the SMS goes out, with 0 as its last argument.
                idPago = orm.registrarPago(codigoUnico, CodigoTransacionServer, idServicio, referencia, valor, getCurrentTime(), 0);
                // Fields in order: PAGO, password, query code, service id, reference, server
                // transaction code, amount, e-mail. The query code is reused rather than
                // regenerated.
                SmS = "PAGO;" + clave + ";" + codigoUnico + ";" + idServicio + ";" + referencia + ";"
                        + CodigoTransacionServer + ";" + valor + ";" + et_email.getText().toString();
                Intent intent = new Intent(consultar.this, Load.class);
                intent.putExtra("idPago", idPago);
                intent.putExtra("requestCode", ENVIO_PAGO);
                intent.putExtra("SMS", SmS);
                startActivityForResult(intent, ENVIO_PAGO);
            }
        });

        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textView_state = (TextView) findViewById(R.id.textView_state);

        et_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query button is enabled only while the reference holds non-whitespace text.
                if (s.toString().trim().length() == 0) {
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

    /**
     * Old results are cleared first, so nothing stale remains if the new query fails. Each query
     * gets a new code that the reply must echo back.
     */
    private void consultar() {
        //Borramos
        tv_nombre.setText("");
        tv_deuda.setText("");
        tv_comision.setText("");
        et_email.setText("");
        tv_valor.setText("");
        information.setText("");
        codigoUnico = getCurrentTimeStamp();
        referencia = et_query.getText().toString();
        // Example: service 7 and reference 12345 give "CNS;<password>;<code>;7;12345".
        SmS = "CNS;" + clave + ";" + codigoUnico + ";" + idServicio + ";" + referencia;
        Intent intent = new Intent(consultar.this, Load.class);
        intent.putExtra("SMS", SmS);
        intent.putExtra("requestCode", LOAD_QUERY_REQUEST);
        startActivityForResult(intent, LOAD_QUERY_REQUEST);
    }

    /**
     * Minutes, seconds and milliseconds padded to four digits, so 12 min 34 s 56 ms gives
     * "12340056". The value repeats every hour.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("mmssSSSS");
        Date now = new Date();
        String strDate = dateFormat.format(now);
        return strDate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOAD_QUERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                String res = data.getStringExtra("Response");
                String codigo = data.getStringExtra("CodigoUnico");
                String respuesta[] = res.split(";");
                // A reply whose echoed code differs from the latest query's is ignored, so a late
                // answer to an earlier query cannot fill the form.
                if (codigo.equals(codigoUnico)) {
                    // Replies with fewer than 8 fields are dropped without any message.
                    if (respuesta.length >= 8) {
                        if (respuesta[0].equals("CNS")) {
                            //EXITO, AHORA DEBEMOS MOSTRAR LOS DATOS DE EL PAGO EN COLUMNAS
                            int condicion = Integer.parseInt(respuesta[2]);
                            // Field 2 equal to 1 makes the amount editable and focused. Any other
                            // number moves focus to the e-mail field and leaves the amount field's
                            // enabled state unchanged.
                            if (condicion == 1) {
                                tv_valor.setEnabled(true);
                                tv_valor.requestFocus();
                            } else {
                                et_email.requestFocus();
                            }
                            // Reply layout: field 3 is the amount, 4 the server transaction code,
                            // 5 the debt, 6 the commission and 7 the name.
                            tv_valor.setText(respuesta[3]);
                            tv_valor.setTextColor(Color.BLACK);
                            btn_pagar.setEnabled(true);
                            btn_pagar.setTextColor(Color.BLACK);
                            et_email.setEnabled(true);
                            CodigoTransacionServer = respuesta[4];
                            tv_deuda.setText(respuesta[5]);
                            tv_comision.setText(respuesta[6]);
                            tv_nombre.setText(respuesta[7]);

                        } else {
                            // A non-CNS reply is shown as text: its fields from index 7 onward,
                            // one per line.
                            StringBuilder sb = new StringBuilder();
                            for (int i = 7; i < respuesta.length; i++) {
                                sb.append(respuesta[i] + "\n");

                            }
                            information.setText(sb.toString());
                        }

                    }
                }
            }
        } else if (requestCode == ENVIO_PAGO) {
            if (resultCode == RESULT_OK) {
                // The payment reply text is shown as received.
                information.setText(data.getStringExtra("Response"));
            } else if (resultCode == RESULT_CANCELED) {
                //TIME OUT EN EL SISTEMA
                String SmS = "PAGOCNS;" + clave + ";" + codigoUnico + ";0;0;" + valor;
                Intent intent = new Intent(consultar.this, Load.class);
                intent.putExtra("idPago", idPago);
                intent.putExtra("requestCode", ENVIO_PAGO);
                intent.putExtra("SMS", SmS);
                Toast.makeText(getApplicationContext(), "ERROR TIEMPO DE ESPERA SUPERADO", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Day/month/year only, stored with the payment record.
     */
    public static String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date now = new Date();
        String strDate = dateFormat.format(now);
        return strDate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns Bluetooth off only if onCreate found it off.
        if (bAdapter != null && !bluetoothEncendido) {
            bAdapter.disable();
        }
    }
}
