/*
 * Checks the local database through mapeo. Each package has its own mapeo class, so it is reached
 * by reflection through call. One test counts the seeded services and paquetes. One rewinds the
 * stored version and contents to show the catalogue is rebuilt on reopening. Two write payments
 * and voucher rows and read them back.
 */
package velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The local data: database's seeded catalogues and mapeo's look-ups. */
public class DatosTest extends AppTest {

    public DatosTest(String pkg) {
        super(pkg);
    }

    @Test
    public void theCataloguesAreSeeded() throws Exception {
        Object mapeo = mapeo();
        List<?> servicios = (List<?>) call(mapeo, "obtenerServicios");
        assertEquals(119, servicios.size());
        // Service names are stored with a tab on each side, and the first service comes back
        // first.
        assertEquals("\tAGUA - AGUAPEN SANTA ELENA\t", call(servicios.get(0), "getS_NameServicios"));
        // Both look-ups take a long id, so the literals are passed as longs.
        assertEquals("\tCNT - FIJO\t", call(mapeo, "searchService", 68L));
        assertEquals("\tIESS\t", call(mapeo, "obtenerServicio", 121L));

        Map<?, ?> paquetes = (Map<?, ?>) call(mapeo, "paquetes");
        assertEquals(7, paquetes.size());
        // Values are compared in iteration order, so the returned map keeps the catalogue's order,
        // which begins with an empty code.
        assertEquals(List.of("", "B9", "B10", "B11", "BI5", "B12", "BI10"), new ArrayList<>(paquetes.values()));
    }

    @Test
    public void olderDatabasesAreUpgraded() throws Exception {
        // This first call creates the database file, so the loop has a file to open.
        call(mapeo(), "obtenerServicios");
        // Version 1 had no Paquetes table, version 2 an empty one, version 4 the whole catalogue.
        for (int version : new int[]{1, 2, 4}) {
            // Each round edits the file directly, then lowers its stored version, so the next
            // mapeo finds an older schema and has to upgrade it.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("db_trinity.db").getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            if (version == 1) {
                db.execSQL("DROP TABLE Paquetes");
            } else if (version == 2) {
                db.execSQL("DELETE FROM Paquetes");
            }
            // The version is set after the table edit and before close, so the next open compares
            // it with the app's own version.
            db.setVersion(version);
            db.close();
            assertEquals("from version " + version, List.of("", "B9", "B10", "B11", "BI5", "B12", "BI10"),
                    new ArrayList<>(((Map<?, ?>) call(mapeo(), "paquetes")).values()));
        }
    }

    @Test
    public void paymentsAreFoundByDateAndByReference() throws Exception {
        Object mapeo = mapeo();
        // The last argument is the payment's state. The first and third payments share REF1 and
        // service 33 but have different states and days.
        long pendiente = (long) call(mapeo, "registrarPago", "C1", "T1", 33, "REF1", "10.00", "01/12/2026", 0);
        long hecho = (long) call(mapeo, "registrarPago", "C2", "T2", 34, "REF2", "12.00", "01/12/2026", 1);
        long revisado = (long) call(mapeo, "registrarPago", "C3", "T3", 33, "REF1", "8.00", "02/12/2026", 2);

        // Of the two payments on that day, only the one stored with state 1 is found. The one
        // stored with state 0 is left out.
        List<?> delDia = (List<?>) call(mapeo, "obtenerPagos", "01/12/2026", true);
        assertEquals(1, delDia.size());
        assertEquals("C2", call(delDia.get(0), "getS_CodigoUnico"));
        assertEquals(34, call(delDia.get(0), "getFk_Servicios"));

        // REF1 has payments in states 0 and 2, and only the state 2 one is returned, so state 0 is
        // left out here too.
        List<?> porReferencia = (List<?>) call(mapeo, "obtenerPagos", "REF1", false);
        assertEquals(1, porReferencia.size());
        assertEquals((int) revisado, call(porReferencia.get(0), "getI_IdPagos"));

        call(mapeo, "actualizarPago", pendiente, 1);
        // Moving the first payment to state 1 brings it in, giving two.
        assertEquals(2, ((List<?>) call(mapeo, "obtenerPagos", "REF1", false)).size());
        // For REF1 and service 33 the payment registered last is returned, even after the update.
        // A reference that does not match the service, such as REF2 with 33, gives 0.
        assertEquals(revisado, call(mapeo, "obtenerIdxRefPagos", "REF1", 33L));
        assertEquals(hecho, call(mapeo, "obtenerIdxRefPagos", "REF2", 34L));
        assertEquals(0L, call(mapeo, "obtenerIdxRefPagos", "REF2", 33L));
    }

    @Test
    public void aVouchersRowsReadBackInOrder() throws Exception {
        Object mapeo = mapeo();
        long pago = (long) call(mapeo, "registrarPago", "C1", "T1", 33, "REF1", "10.00", "01/12/2026", 1);
        // Rows are added out of order, 2 then 0 then 1, each one stating that the voucher has 3
        // rows.
        call(mapeo, "agregarFilas", pago, 3, 2, "F3;");
        call(mapeo, "agregarFilas", pago, 3, 0, "F1;");
        call(mapeo, "agregarFilas", pago, 3, 1, "F2;");
        // obtenerFilas takes an int id, so the long from registrarPago is narrowed.
        List<?> filas = (List<?>) call(mapeo, "obtenerFilas", (int) pago);
        assertEquals(3, filas.size());
        for (int i = 0; i < 3; i++) {
            // Rows come back sorted by index, so row i holds F(i+1);, for example row 0 holds F1;.
            assertEquals(i, call(filas.get(i), "getI_Fila"));
            assertEquals(3, call(filas.get(i), "getI_CantFilas"));
            assertEquals("F" + (i + 1) + ";", call(filas.get(i), "getS_ValorFila"));
        }
        call(mapeo, "eliminarVoucher", pago);
        // Deleting the voucher removes all of that payment's rows.
        assertTrue(((List<?>) call(mapeo, "obtenerFilas", (int) pago)).isEmpty());
    }
}
