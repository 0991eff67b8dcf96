/*
 * Exercises the menu and the screens it leads to after a remembered sign-in. The tests cover the
 * balance dialog, the movements list, the remember-me box and exit, the receivers each screen
 * registers, and the searchable list of services, both in the menu's dialog and in the servicios
 * screen.
 */
package velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import velvivel.abcellss.R;

/** The menu: balance, movements, remember-me, exit and the list of services. */
public class MenuTest extends AppTest {

    public MenuTest(String pkg) {
        super(pkg);
    }

    private Activity menu() throws Exception {
        signedIn(true);
        return open("menu");
    }

    @Test
    public void theBalanceShowsInADialog() throws Exception {
        click(menu(), R.id.btnSaldo);
        assertEquals("SALDO", gateway.answer());
        assertEquals("Saldo disponible $100.00", dialogText());
    }

    @Test
    public void movementsListEachReply() throws Exception {
        // Having the Gateway answer two top-ups first gives the movements request two entries to
        // list, in the order they were made.
        gateway.replies("CLARO 1234 0991234567 5.0");
        gateway.replies("TUENTI 1234 0987654321 3.0");
        Activity menu = menu();
        click(menu, R.id.btnMovimientos);
        Activity movimientos = next(menu);
        assertEquals("MOVIMIENTOS 1234", gateway.answer());
        ListView lista = movimientos.findViewById(R.id.lista);
        assertEquals(2, lista.getAdapter().getCount());
        // The second entry is the later top-up, with its amount shown to two decimals.
        assertEquals("Recarga TUENTI 0987654321 $3.00", lista.getAdapter().getItem(1));

        click(movimientos, R.id.btnRegresar);
        // The back button starts the menu again.
        assertEquals("menu", startedName(movimientos));
    }

    @Test
    public void rememberMeAndExit() throws Exception {
        Activity menu = menu();
        // The box starts ticked because signedIn stored recordar as true.
        assertTrue(((android.widget.CheckBox) menu.findViewById(R.id.chrecordar)).isChecked());
        click(menu, R.id.chrecordar);
        // Unticking writes false at once. The default of true makes a missing key fail the check.
        assertFalse(app.getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE).getBoolean("recordar", true));

        click(menu, R.id.btnSalir);
        assertTrue(menu.isFinishing());
        // Exit finishes the menu and starts the home screen.
        assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void closedScreensStopListening() throws Exception {
        signedIn(true);
        for (String name : new String[]{"loader", "menu", "paquetes"}) {
            Activity screen = open(new Intent(app, screen(name)).putExtra("Usuario", "ana").putExtra("Clave", "1234"));
            // Each screen holds exactly one receiver while it is open. Closing it through pause,
            // stop and destroy must bring that count to zero.
            assertEquals(name, 1, receivers(name));
            close(screen);
            assertEquals(name, 0, receivers(name));
        }
    }

    @Test
    public void aServiceFoundByNameOpensItsQuery() throws Exception {
        Activity menu = menu();
        click(menu, R.id.btnServicios);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lista = dialog.findViewById(R.id.listaDialog);
        int todos = lista.getAdapter().getCount();
        ((EditText) dialog.findViewById(R.id.etDialog)).setText("eeq");
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(todos > 100);

        lista.performItemClick(null, 0, 0);
        Intent consultar = started(menu);
        assertEquals(pkg + ".consultar", consultar.getComponent().getClassName());
        // The query screen receives the service's id, its tab-wrapped name as the title, and the
        // stored password.
        assertEquals(33, consultar.getIntExtra("id", 0));
        assertEquals("\tLUZ - EEQ QUITO\t", consultar.getStringExtra("title"));
        assertEquals("1234", consultar.getStringExtra("Clave"));
    }

    @Test
    public void theServicesScreenFiltersAndOpensAQuery() throws Exception {
        signedIn(true);
        Activity servicios = open("servicios");
        ListView lista = servicios.findViewById(R.id.lv_servicios);
        int todos = lista.getAdapter().getCount();
        type(servicios, R.id.et_search, "agua - emapa");
        // The filter text, dash and spaces included, matches five services of the catalogue.
        assertEquals(5, lista.getAdapter().getCount());
        type(servicios, R.id.et_search, "");
        // Clearing the filter brings back the full list.
        assertEquals(todos, lista.getAdapter().getCount());
        lista.performItemClick(null, 0, 0);
        Intent consultar = started(servicios);
        assertEquals(pkg + ".consultar", consultar.getComponent().getClassName());
        // The title passed on is the clicked item's own text.
        assertEquals(lista.getAdapter().getItem(0).toString(), consultar.getStringExtra("title"));
    }
}
