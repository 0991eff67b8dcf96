package velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velvivel.abcellss.R;

public class AccesoTest extends AppTest {

    public AccesoTest(String pkg) {
        super(pkg);
    }

    @Test
    public void signInOpensTheMenuAndRemembersThePassword() throws Exception {
        Activity acceso = open("acceso");
        type(acceso, R.id.txUsuario, "ana");
        type(acceso, R.id.txClave, "1234");
        click(acceso, R.id.estado);
        click(acceso, R.id.btnEnviar);
        Activity loader = next(acceso);
        assertEquals("ACCESO 1234 ana", gateway.answer());
        assertEquals("Bienvenido ana OK", dialogText());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("menu", startedName(loader));
        assertEquals("1234", app.getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE).getString("clave", ""));
    }
}
