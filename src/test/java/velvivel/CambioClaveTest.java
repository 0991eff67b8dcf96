/*
 * Changes the password on the cambioclave screen after a remembered sign-in. The tests check the
 * text sent, the password stored afterwards, and the toast shown for each refused form.
 */
package velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import velvivel.abcellss.R;
import velvivel.gateway.Gateway;

/** Changing the password: cambioclave. */
public class CambioClaveTest extends AppTest {

    public CambioClaveTest(String pkg) {
        super(pkg);
    }

    private Activity cambio(String actual, String nueva, String confirmar) throws Exception {
        // signedIn stores 1234 as the current password. The form's first field is checked against
        // it, which is why 9999 is refused without any text being sent.
        signedIn(true);
        Activity cambio = open("cambioclave");
        type(cambio, R.id.et_pass, actual);
        type(cambio, R.id.txcontrasenia, nueva);
        type(cambio, R.id.txcontraseniaconfir, confirmar);
        click(cambio, R.id.btnCclave);
        return cambio;
    }

    @Test
    public void theNewPasswordIsStoredOnceTheGatewayConfirms() throws Exception {
        Activity cambio = cambio("1234", "5678", "5678");
        assertEquals("CCLAVE 1234 5678", gateway.answer());
        assertEquals("Clave modificada con exito", dialogText());
        // The new password is already stored while the confirmation dialog is still open, before
        // it is answered.
        assertEquals("5678", app.getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE).getString("clave", ""));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("menu", startedName(cambio));
        // Asking the Gateway how it would reply to a sign-in with the new password shows that it
        // took the change as well.
        assertEquals("Bienvenido ana OK", gateway.replies("ACCESO 5678 ana").get(0));
    }

    @Test
    public void emptyWrongAndMismatchedPasswordsAreRefused() throws Exception {
        cambio("1234", "", "5678");
        assertEquals("¡No Se Aceptan Campos Vacios!", ShadowToast.getTextOfLatestToast());
        cambio("9999", "5678", "5678");
        assertEquals("¡Clave ingresada es incorrecta!", ShadowToast.getTextOfLatestToast());
        cambio("1234", "5678", "5679");
        assertEquals("¡Claves Diferentes, Verifique!", ShadowToast.getTextOfLatestToast());
        // None of the three refused forms sent a text.
        assertNull(Gateway.takeSent());
    }
}
