/*
 * Lists the service catalogue from mapeo with a live search box and opens consultar for the chosen
 * service. onCreate copies each catalogue entry into itemsServicios as a GeneralSpinner and shows
 * the list through an ArrayAdapter. Every text change swaps in a new adapter holding either the
 * filtered matches or the full list. Tapping a row sends that row's name, id and the stored
 * password to consultar as the extras "title", "id" and "Clave".
 */
package velvivel.velvivel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

public class servicios extends AppCompatActivity {
    private List<CatalogoServicios> listaServicios;
    private EditText et_search;
    private ListView lv_servicios;
    private Button btnVolver;
    private mapeo orm;
    private LinkedList itemsServicios;
    /**
     * Password read once in onCreate; it is only forwarded to consultar.
     */
    private String Clave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicios);
        et_search = (EditText) findViewById(R.id.et_search);
        lv_servicios = (ListView) findViewById(R.id.lv_servicios);
        btnVolver = (Button) findViewById(R.id.btnVolver);
        getSupportActionBar().hide();

        AccountData accountData = new AccountData(this);
        Clave = accountData.getPassword();
        orm = new mapeo(this);
        itemsServicios = new LinkedList();
        listaServicios = orm.obtenerServicios();
        for (int i = 0; i < listaServicios.size(); i++) {
            CatalogoServicios servicio = listaServicios.get(i);
            String s_NameServicios = servicio.getS_NameServicios();
            itemsServicios.add(new GeneralSpinner(servicio.getI_IdServicios(), s_NameServicios));
        }
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // menu is started without finishing this activity, so this screen stays on the
                // back stack beneath it.
                Intent intent = new Intent(servicios.this, menu.class);
                servicios.this.startActivity(intent);
            }

        });

        // ArrayAdapter shows each row as the GeneralSpinner's toString(), the same text the search
        // below matches against.
        ArrayAdapter<GeneralSpinner> adapter = new ArrayAdapter<GeneralSpinner>(this, R.layout.device_name, itemsServicios);
        lv_servicios.setAdapter(adapter);
        lv_servicios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // getItemAtPosition reads from the list's current adapter, so while a search is
                // active the position indexes the filtered results, not itemsServicios.
                int idServicio = ((GeneralSpinner) listView.getItemAtPosition(position)).getId();
                String nombre = ((GeneralSpinner) listView.getItemAtPosition(position)).nombre;
                Intent intent = new Intent(servicios.this, consultar.class);
                intent.putExtra("title", nombre);
                intent.putExtra("id", idServicio);
                intent.putExtra("Clave", Clave);
                servicios.this.startActivity(intent);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The match is a case-insensitive substring test on toString(); for example, an
                // item shown as "Agua Potable" matches the query "pot". A new adapter is built on
                // every keystroke, and clearing the box brings back the full itemsServicios list.
                if (!et_search.getText().toString().equals("")) {
                    LinkedList resultados = new LinkedList();
                    for (int i = 0; i < itemsServicios.size(); i++) {
                        GeneralSpinner item = (GeneralSpinner) itemsServicios.get(i);
                        if (item.toString().toUpperCase().contains(et_search.getText().toString().toUpperCase())) {
                            // Matches are copied into new GeneralSpinner objects with the same id
                            // and nombre, so searching never changes itemsServicios.
                            resultados.add(new GeneralSpinner(item.getId(), item.nombre));
                        }
                    }
                    ArrayAdapter<GeneralSpinner> itemsAdapter = new ArrayAdapter<GeneralSpinner>(servicios.this, R.layout.device_name, resultados);
                    lv_servicios.setAdapter(itemsAdapter);
                } else {
                    lv_servicios.setAdapter(new ArrayAdapter<GeneralSpinner>(servicios.this, R.layout.device_name, itemsServicios));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
