/*
 * Screen listing the service catalog with a live text filter. onCreate loads the catalog through
 * mapeo into GeneralSpinner items and shows them in the list. Typing in the search box swaps in a
 * filtered copy of the list. Tapping a row opens the consultar screen with the row's name, id and
 * the stored account password as extras.
 */
package velvivel.abcellss;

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
    private EditText et_search;
    private ListView lv_servicios;
    private mapeo orm;
    private Button btnVolver;
    /**
     * Full, unfiltered list that the search falls back to when the box is empty.
     */
    private LinkedList itemsServicios;
    private List<CatalogoServicios> listaServicios;
    /**
     * Passed on to consultar as the "Clave" extra.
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
        // carga de los servicios.
        orm = new mapeo(this);
        itemsServicios = new LinkedList();
        listaServicios = orm.obtenerServicios();
        for (int i = 0; i < listaServicios.size(); i++) {
            CatalogoServicios catalogosObj = listaServicios.get(i);
            String s =  catalogosObj.getS_NameServicios();
            itemsServicios.add(new GeneralSpinner(catalogosObj.getI_IdServicios(),s));

        }
        //fin de carga de los servicios.
        //Click en Volver
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the back button in recargas, this does not finish the current screen, so
                // the screen stays on the back stack.
                Intent intent = new Intent(servicios.this, menu.class);
                startActivity(intent);
            }
        });
        //fin click volver
        ArrayAdapter<CatalogoServicios> adapter = new ArrayAdapter<CatalogoServicios>(
                servicios.this, R.layout.device_name, itemsServicios);

        lv_servicios.setAdapter(adapter);
        // Clic para seleccion de nombre de operadora.
        lv_servicios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                // Reads the item from the adapter rather than from itemsServicios, so positions
                // stay correct while a filtered list is shown.
                int id = ((GeneralSpinner) parent.getItemAtPosition(position)).getId();
                String title = ((GeneralSpinner) parent.getItemAtPosition(position)).nombre;
                Intent consulta = new Intent(servicios.this, consultar.class);
                consulta.putExtra("title", title);
                consulta.putExtra("id",id);
                consulta.putExtra("Clave", Clave);
                startActivity(consulta);

            }
        });
        //fin seleccion de operadora.

        //Buscador de resultados.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rebuilds the adapter on every change. Matching is a case-insensitive substring
                // test on the item's text, so typing "net" keeps an item shown as "Internet".
                if (!et_search.getText().toString().equals("")) {
                    LinkedList resultados = new LinkedList();
                    for (int i = 0; i < itemsServicios.size(); i++) {
                        GeneralSpinner c = (GeneralSpinner) itemsServicios.get(i);
                        if (c.toString().toUpperCase()
                                .contains(et_search.getText().toString().toUpperCase())) {
                            // Results are new GeneralSpinner copies with the same id and nombre,
                            // so tapping a filtered row sends the same extras as the full list.
                            resultados.add(new GeneralSpinner(c.getId(), c.nombre));
                        }

                    }
                    ArrayAdapter<CatalogoServicios> adapter = new ArrayAdapter<CatalogoServicios>(
                            servicios.this, R.layout.device_name, resultados);
                    lv_servicios.setAdapter(adapter);
                } else {
                    // busqueda vacia: se muestra la lista completa
                    ArrayAdapter<CatalogoServicios> adapter = new ArrayAdapter<CatalogoServicios>(
                            servicios.this, R.layout.device_name, itemsServicios);
                    lv_servicios.setAdapter(adapter);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //fin buscador de resultados.

    }

}
