/*
 * Covers querying a bill and paying it. consultar starts the Load screen, which sends the text,
 * waits for the Gateway's replies, and hands the answer back as its result. load opens that
 * screen, lets the Gateway answer and delivers the result, so the consultar fields can be checked
 * afterwards. The payment tests also feed voucher parts to Load directly, arriving out of order,
 * repeated, lost or followed by an error. They check the assembled response, the rows stored
 * through mapeo, and the request sent again after a wait.
 */
package velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import velvivel.abcellss.R;
import velvivel.gateway.Gateway;

/** Querying and paying a bill: consultar, Load, mapeo and the gateway's voucher. */
public class PagoTest extends AppTest {

    public PagoTest(String pkg) {
        super(pkg);
    }

    private Activity consultar(String referencia) throws Exception {
        // Service 33 and the password come in as extras. The pay button stays disabled until a
        // query answer fills the bill.
        Activity consultar = open(new Intent(app, screen("consultar"))
                .putExtra("Clave", "1234").putExtra("id", 33).putExtra("title", "LUZ - EEQ QUITO"));
        type(consultar, R.id.et_query, referencia);
        click(consultar, R.id.btn_consultar);
        return consultar;
    }

    /** Opens the Load screen that the given one started, lets the gateway answer, hands the result back. */
    private void load(Activity from) {
        // Load is opened before the Gateway answers so that its receiver is registered to catch
        // the reply.
        Activity load = next(from);
        gateway.answer();
        result(from, load);
    }

    @Test
    public void aQueryFillsTheBill() throws Exception {
        Activity consultar = consultar("1700000001");
        assertFalse(consultar.findViewById(R.id.pagar).isEnabled());
        load(consultar);
        assertEquals("JUAN PEREZ", text(consultar, R.id.tv_nombre));
        assertEquals("25.50", text(consultar, R.id.tv_deuda));
        assertEquals("0.50", text(consultar, R.id.tv_comision));
        // For the first bill the value is its debt of 25.50 and the field is locked. The 0.50
        // commission is shown separately.
        assertEquals("25.50", text(consultar, R.id.tv_valor));
        assertFalse(consultar.findViewById(R.id.tv_valor).isEnabled());
        assertTrue(consultar.findViewById(R.id.pagar).isEnabled());

        click(consultar, R.id.btnRegresar);
        assertTrue(consultar.isFinishing());
    }

    @Test
    public void anUnknownReferenceShowsTheGatewaysError() throws Exception {
        Activity consultar = consultar("999");
        load(consultar);
        // The error names the reference the Gateway did not know, and paying stays disabled.
        assertTrue(text(consultar, R.id.information).contains("VERIFIQUE LOS DATOS DE 999"));
        assertFalse(consultar.findViewById(R.id.pagar).isEnabled());
    }

    @Test
    public void payingShowsAndStoresTheVoucher() throws Exception {
        Activity consultar = consultar("1700000002");
        load(consultar);
        // The second bill's value field is editable, so an amount other than its 40.00 debt can be
        // paid.
        assertTrue(consultar.findViewById(R.id.tv_valor).isEnabled());
        type(consultar, R.id.tv_valor, "30.00");
        type(consultar, R.id.email, "ana@correo.ec");
        click(consultar, R.id.pagar);
        // The pay button starts a second Load, whose answer is the voucher.
        load(consultar);

        String voucher = text(consultar, R.id.information);
        assertTrue(voucher, voucher.startsWith("COMPROBANTE DE PAGO\nSERVICIO 33\nREFERENCIA 1700000002\nCLIENTE MARIA LOPEZ\n"));
        assertTrue(voucher, voucher.contains("VALOR $30.00\nCOMISION $1.00\n"));
        // Paying 30.00 plus the 1.00 commission leaves 100 − 31 = 69.0 of the starting balance.
        assertEquals(69.0, gateway.saldo(), 0.001);

        Object mapeo = mapeo();
        List<?> pagos = (List<?>) call(mapeo, "obtenerPagos", "1700000002", false);
        assertEquals(1, pagos.size());
        // The stored payment is confirmed with state 1 and keeps the amount typed.
        assertEquals(1, call(pagos.get(0), "getIb_confirmacion"));
        assertEquals("30.00", call(pagos.get(0), "getS_Valor"));
        List<?> filas = (List<?>) call(mapeo, "obtenerFilas", call(pagos.get(0), "getI_IdPagos"));
        // The voucher is stored as four rows, indexed 0 to 3, each recording the total of four.
        assertEquals(4, filas.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i, call(filas.get(i), "getI_Fila"));
            assertEquals(4, call(filas.get(i), "getI_CantFilas"));
        }
    }

    @Test
    public void aQueryWaitsForTheSmsPermission() throws Exception {
        // With both permissions denied, Load asks for them before sending anything.
        shadowOf((Application) app).denyPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        Activity consultar = consultar("1700000001");
        Activity load = next(consultar);
        assertNull(Gateway.takeSent());
        // Load sends the query only once the permissions are granted, and the Gateway then answers
        // it.
        grant(load);
        gateway.answer();
        result(consultar, load);
        assertEquals("JUAN PEREZ", text(consultar, R.id.tv_nombre));
    }

    /** Opens Load for a payment of bill 55 (C1, T9) under the given payment id. */
    private Activity pago(long idPago) throws Exception {
        // The extras give the request code, the stored payment id, and the text Load sends for the
        // payment.
        return open(new Intent(app, screen("Load")).putExtra("requestCode", 2).putExtra("idPago", idPago)
                .putExtra("SMS", "PAGO;1234;C1;33;55;T9;10;a@b.ec"));
    }

    @Test
    public void theVoucherIsAssembledWhateverOrderItsPartsCome() throws Exception {
        Object mapeo = mapeo();
        long idPago = (long) call(mapeo, "registrarPago", "C1", "T9", 33, "55", "10", "01/12/2026", 0);
        Activity load = pago(idPago);
        // Each part gives a total of 3 and an index. Indexes 1 to 3 carry F1 to F6. A repeat of
        // index 1, an index of 4 and an index of 0 carry X values that must not reach the voucher.
        for (String texto : new String[]{"PAGO;C1;T9;3;3;F5;F6", "PAGO;C1;T9;3;1;F1;F2", "PAGO;C1;T9;3;1;X1;X2",
                "PAGO;C1;T9;3;4;X3;X4", "PAGO;C1;T9;3;0;X5;X6", "PAGO;C1;T9;3;2;F3;F4"}) {
            gateway.send(texto);
        }
        // All three parts have arrived, yet Load still waits for the closing success text.
        assertFalse(load.isFinishing());
        gateway.send("PAGO T9 REALIZADO DE FORMA EXITOSA");
        assertTrue(load.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(load).getResultCode());
        // The parts are joined by index with each field on its own line: index 1 gives F1 and F2,
        // index 2 gives F3 and F4, index 3 gives F5 and F6.
        assertEquals("F1\nF2\nF3\nF4\nF5\nF6\n", shadowOf(load).getResultIntent().getStringExtra("Response"));
        // Three rows are stored, one per accepted part, and the payment is marked confirmed.
        assertEquals(3, ((List<?>) call(mapeo, "obtenerFilas", (int) idPago)).size());
        assertEquals(1, call(((List<?>) call(mapeo, "obtenerPagos", "55", false)).get(0), "getIb_confirmacion"));
    }

    @Test
    public void aLostPartIsAskedForAgain() throws Exception {
        Activity consultar = consultar("1700000001");
        load(consultar);
        click(consultar, R.id.pagar);
        Activity load = next(consultar);
        // Takes the Gateway's full set of replies to the text sent and drops the second, so one
        // part never arrives.
        List<String> textos = gateway.replies(Gateway.takeSent());
        textos.remove(1);
        for (String texto : textos) {
            gateway.send(texto);
        }
        assertFalse(load.isFinishing());

        // Once 61 seconds pass with a part still missing, Load sends a PAGOCNS request carrying
        // the password, the transaction and the 25.50 amount. The pattern leaves the transaction
        // number open, and the Gateway's answer completes the voucher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(gateway.answer().matches("PAGOCNS;1234;T\\d+;1;2;25.50"));
        result(consultar, load);
        assertTrue(text(consultar, R.id.information).contains("\nREFERENCIA 1700000001\nCLIENTE JUAN PEREZ\n"));
    }

    @Test
    public void anErrorAfterSomePartsEndsThePayment() throws Exception {
        Activity load = pago(1);
        gateway.send("PAGO;C1;T9;3;1;F1;F2");
        // An error text after one part ends Load at once, passing the error back as the response
        // instead of the partial voucher.
        gateway.send("Error: pago rechazado");
        assertTrue(load.isFinishing());
        assertEquals("Error: pago rechazado", shadowOf(load).getResultIntent().getStringExtra("Response"));
    }

    @Test
    public void aClosedPaymentAsksForNoMoreParts() throws Exception {
        Activity load = pago(1);
        Gateway.takeSent();
        gateway.send("PAGO;C1;T9;3;1;F1;F2");
        close(load);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A closed Load sends no request for the missing parts, even after the wait.
        assertNull(Gateway.takeSent());
    }

    @Test
    public void bluetoothIsLeftAsThePersonHadIt() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // consultar must leave Bluetooth on when it found it on, and off when it found it off.
        adapter.enable();
        close(open("consultar"));
        assertTrue(adapter.isEnabled());
        adapter.disable();
        close(open("consultar"));
        assertFalse(adapter.isEnabled());
    }
}
