/*
 * Drives the sign-in screen through the loader screen to the menu. Each test checks the text the
 * app sends, the dialog it shows, and whether the password ends up in the PreferenciasUsuario
 * preferences. signIn fills and sends the form. next opens the screen the form started.
 * gateway.answer returns the text sent and lets the Gateway reply.
 */
package velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import velvivel.abcellss.R;
import velvivel.gateway.Gateway;

/** Signing in: acceso, loader and AccountData; RecepcionSMS. */
public class AccesoTest extends AppTest {

    public AccesoTest(String pkg) {
        super(pkg);
    }

    /**
     * estado is clicked only when recordar is set, to tick the remember option before sending. The
     * returned screen is the sign-in screen, whose next started screen is the loader.
     */
    private Activity signIn(String usuario, String clave, boolean recordar) throws Exception {
        Activity acceso = open("acceso");
        type(acceso, R.id.txUsuario, usuario);
        type(acceso, R.id.txClave, clave);
        if (recordar) {
            click(acceso, R.id.estado);
        }
        click(acceso, R.id.btnEnviar);
        return acceso;
    }

    /**
     * Gives an empty string when no password was saved, which lets tests tell a stored password
     * from none.
     */
    private String clave() {
        return app.getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE).getString("clave", "");
    }

    @Test
    public void signInOpensTheMenuAndRemembersThePassword() throws Exception {
        Activity loader = next(signIn("ana", "1234", true));
        assertEquals("ACCESO 1234 ana", gateway.answer());
        assertEquals("Bienvenido ana OK", dialogText());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("menu", startedName(loader));
        assertEquals("1234", clave());

        // With the password remembered, a fresh sign-in screen moves straight on to the menu
        // without the form being sent.
        assertEquals("menu", startedName(open("acceso")));
    }

    @Test
    public void aRefusedSignInReturnsToTheSignInScreen() throws Exception {
        Activity loader = next(signIn("ana", "9999", true));
        gateway.answer();
        assertEquals("Acceso denegado: usuario o clave incorrectos", dialogText());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("acceso", startedName(loader));
        // A refused sign-in stores nothing, even with the remember option ticked.
        assertEquals("", clave());
    }

    @Test
    public void aPasswordIsKeptOnlyWhenRemembered() throws Exception {
        next(signIn("ana", "1234", false));
        gateway.answer();
        assertEquals("", clave());
        // Without the remember option, a fresh sign-in screen starts no other screen.
        assertNull(startedName(open("acceso")));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Activity acceso = signIn("ana", "", false);
        assertEquals("¡No Se Aceptan Campos Vacios! ", ShadowToast.getTextOfLatestToast());
        assertNull(startedName(acceso));
        // A null from takeSent shows that the refused form never sent a text.
        assertNull(Gateway.takeSent());
    }

    @Test
    public void everyTextFromTheGatewayIsLogged() throws Exception {
        gateway.send("Saldo disponible $100.00");
        // No screen is opened first, yet the text arriving from the Gateway is still logged under
        // the OTRO_2-> tag.
        assertTrue(ShadowLog.getLogsForTag("OTRO_2->").stream().anyMatch(l -> l.msg.equals("Saldo disponible $100.00")));
    }
}
