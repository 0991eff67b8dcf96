package velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import velvivel.abcellss.R;
import velvivel.gateway.Gateway;

/** Data packages: paquetes, and Update for the catalogue. */
public class PaquetesTest extends AppTest {

    public PaquetesTest(String pkg) {
        super(pkg);
    }

    private Activity paquetes() throws Exception {
        signedIn(true);
        return open("paquetes");
    }

    @Test
    public void aChosenPackageIsBought() throws Exception {
        // Only code and price matter to the charge: the gateway finds B10 by code and takes $2
        // from the balance, 100 down to 98 as asserted below, while the name checked on screen
        // comes from the app's own list.
        gateway.paquete("B10", "$2 - LLAMADAS Y SMS", 2);
        Activity paquetes = paquetes();
        ((Spinner) paquetes.findViewById(R.id.sppaq)).setSelection(2);
        click(paquetes, R.id.sppaq);
        assertTrue(text(paquetes, R.id.txpaqselect).startsWith("$2 - LLAMADAS Y SMS ILIM MOVILES CLARO"));
        type(paquetes, R.id.txNumRecarga, "0991234567");
        click(paquetes, R.id.btnpaquete);
        assertEquals("B10 1234 0991234567", gateway.answer());
        assertEquals("Paquete B10 0991234567 por $2.00 exitosa. Saldo $98.00", dialogText());
    }

    @Test
    public void noPackageChosenIsRefused() throws Exception {
        Activity paquetes = paquetes();
        type(paquetes, R.id.txNumRecarga, "0991234567");
        click(paquetes, R.id.btnpaquete);
        assertEquals("¡No Se Aceptan Campos Vacios!", ShadowToast.getTextOfLatestToast());
        // takeSent clears what it returns, so null here means the refusal sent no text at all.
        assertNull(Gateway.takeSent());
    }

    /** Asks for the update and confirms: returns the Update screen. */
    private Activity actualizar(Activity paquetes) {
        click(paquetes, R.id.btnactualizar);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        return next(paquetes);
    }

    @Test
    public void theCatalogueIsReplacedByTheGateways() throws Exception {
        Activity paquetes = paquetes();
        Activity update = actualizar(paquetes);
        // The third field is 14 digits, and the gateway echoes it in every catalogue text it
        // answers with.
        assertTrue(gateway.answer().matches("APAQ 1234 \\d{14}"));
        result(paquetes, update);
        assertEquals("Actualización Exitosa", dialogText());
        Adapter lista = ((Spinner) paquetes.findViewById(R.id.sppaq)).getAdapter();
        // The placeholder stays at position 0, followed by the gateway's two packages in the order
        // the gateway holds them.
        assertEquals(3, lista.getCount());
        assertEquals("PAQUETE SELECCIONADO", lista.getItem(0));
        assertEquals("$1 - 100MB X 1 DIA", lista.getItem(1));
        assertEquals("$7 - 2 GIGAS X 7 DIAS", lista.getItem(2));
        assertEquals("P7", ((java.util.Map<?, ?>) call(mapeo(), "paquetes")).get("$7 - 2 GIGAS X 7 DIAS"));
    }

    @Test
    public void anUnansweredUpdateFailsAndKeepsTheCatalogue() throws Exception {
        Activity paquetes = paquetes();
        Activity update = actualizar(paquetes);
        assertTrue(Gateway.takeSent().startsWith("APAQ 1234 "));
        // The request was taken but never answered, and 61 seconds pass on the main looper with no
        // reply; the asserts below expect a failure and the old 7-entry list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        result(paquetes, update);
        assertEquals("Fallo Actualización", dialogText());
        assertEquals(7, ((Spinner) paquetes.findViewById(R.id.sppaq)).getAdapter().getCount());
        assertEquals(0, receivers("Update"));
    }

    @Test
    public void theUpdateWaitsForTheSmsPermission() throws Exception {
        Activity paquetes = paquetes();
        // Both permissions are denied before Update, so confirming must not send anything;
        // granting them on the Update screen lets the request go out.
        shadowOf((Application) app).denyPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        Activity update = actualizar(paquetes);
        assertNull(Gateway.takeSent());
        grant(update);
        assertTrue(gateway.answer().startsWith("APAQ 1234 "));
    }
}
