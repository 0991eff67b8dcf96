/*
 * Fills the deposito form after a remembered sign-in, choosing a bank in the spinner and a date
 * through the date dialog. It checks the text sent and the confirmation shown, then the refusal
 * message for each missing field.
 */
package velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velvivel.abcellss.R;
import velvivel.gateway.Gateway;

/** Deposits: deposito and DatePickerFragment. */
public class DepositoTest extends AppTest {

    public DepositoTest(String pkg) {
        super(pkg);
    }

    private Activity deposito() throws Exception {
        signedIn(true);
        return open("deposito");
    }

    private void banco(Activity deposito, int posicion) {
        ((Spinner) deposito.findViewById(R.id.sp01)).setSelection(posicion);
        click(deposito, R.id.sp01);
    }

    @Test
    public void aDepositWithAPickedDateIsSent() throws Exception {
        Activity deposito = deposito();
        banco(deposito, 1);
        click(deposito, R.id.txfecha);
        // Clicking the date field shows a platform DatePickerDialog as the latest dialog, so its
        // date can be set before confirming.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so month 0 is written as 01 in the field.
        picker.updateDate(2026, 0, 5);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("05/01/2026", text(deposito, R.id.txfecha));

        type(deposito, R.id.txNdeposito, "778899");
        type(deposito, R.id.txMonto, "50");
        click(deposito, R.id.btnDeposito);
        // The text carries the password, the bank code, the deposit number, the amount, and the
        // date with its slashes removed.
        assertEquals("DEPOSITO 1234 13 778899 50 05012026", gateway.answer());
        // The Gateway adds the 50 to the starting 100, so the balance shown is $150.00.
        assertEquals("Deposito 778899 banco 13 por $50.00 del 05/01/2026 registrado. Saldo $150.00", dialogText());
    }

    @Test
    public void eachMissingFieldIsNamed() throws Exception {
        Activity deposito = deposito();
        banco(deposito, 0);
        type(deposito, R.id.txNdeposito, "778899");
        type(deposito, R.id.txMonto, "50");
        click(deposito, R.id.btnDeposito);
        assertEquals("¡Selecione el banco y numero de cuenta!", ShadowToast.getTextOfLatestToast());

        // Once a bank is chosen, the bank refusal no longer applies, so the next toast names the
        // next missing field, the deposit number.
        banco(deposito, 2);
        type(deposito, R.id.txNdeposito, "");
        click(deposito, R.id.btnDeposito);
        assertEquals("¡Ingrese numero de deposito!", ShadowToast.getTextOfLatestToast());

        type(deposito, R.id.txNdeposito, "778899");
        type(deposito, R.id.txMonto, "");
        click(deposito, R.id.btnDeposito);
        assertEquals("¡Ingrese el monto a depositar!", ShadowToast.getTextOfLatestToast());
        // No refused form sent a text.
        assertNull(Gateway.takeSent());
    }
}
