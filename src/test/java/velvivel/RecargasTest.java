/*
 * Checks the top-up screen: a valid number and amount go out as "<OPERATOR> <password> <number>
 * <amount>" and the gateway's charge is shown, while malformed input is stopped with a toast
 * before any text is sent.
 */
package velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import velvivel.abcellss.R;
import velvivel.gateway.Gateway;

/** Top-ups: recargas. */
public class RecargasTest extends AppTest {

    public RecargasTest(String pkg) {
        super(pkg);
    }

    private Activity recargas() throws Exception {
        signedIn(true);
        return open("recargas");
    }

    @Test
    public void aTopUpIsSentAndItsReplyShown() throws Exception {
        Activity recargas = recargas();
        type(recargas, R.id.txClaro, "0991234567");
        type(recargas, R.id.txvclaro, "5");
        click(recargas, R.id.btnRClaro);
        // The amount is sent as a decimal, so 5 becomes 5.0; the gateway charges it, taking the
        // balance from 100 to 95, and the number field is emptied after success.
        assertEquals("CLARO 1234 0991234567 5.0", gateway.answer());
        assertEquals("Recarga CLARO 0991234567 por $5.00 exitosa. Saldo $95.00", dialogText());
        assertEquals("", text(recargas, R.id.txClaro));

        // Directv takes a 12-digit smart card number instead of a phone number.
        type(recargas, R.id.txDirectv, "123456789012");
        type(recargas, R.id.txvDirectv, "20");
        click(recargas, R.id.btnRDirectv);
        assertEquals("DIRECTV 1234 123456789012 20.0", gateway.answer());
    }

    @Test
    public void wrongNumbersAndValuesAreRefused() throws Exception {
        Activity recargas = recargas();
        type(recargas, R.id.txMovistar, "099123456");
        type(recargas, R.id.txvMovistar, "5");
        click(recargas, R.id.btnRMovistar);
        assertEquals("Numero Celular Incorrecto", ShadowToast.getTextOfLatestToast());

        type(recargas, R.id.txDirectv, "0991234567");
        type(recargas, R.id.txvDirectv, "5");
        click(recargas, R.id.btnRDirectv);
        assertEquals("Numero Smart Card Incorrecto", ShadowToast.getTextOfLatestToast());

        type(recargas, R.id.txTuenti, "0991234567");
        type(recargas, R.id.txvtuenti, "0");
        click(recargas, R.id.btnRTuenti);
        assertEquals("Ingrese el Valor a Recargar", ShadowToast.getTextOfLatestToast());
        // takeSent returns the last text sent, so null shows that none of the three refused
        // attempts sent anything.
        assertNull(Gateway.takeSent());
    }
}
