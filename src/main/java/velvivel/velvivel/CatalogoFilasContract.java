/*
 * Column and table names for the "Filas" table, one constant per field of CatalogoFilas.
 */
package velvivel.velvivel;

import android.provider.BaseColumns;

public class CatalogoFilasContract {



    public void CatalogoFilasContract() {

    }

    /**
     * Through BaseColumns this entry also inherits the standard _ID and _COUNT column names.
     */
    public static class FilasEntry implements BaseColumns {

        public static final String TABLE_NAME = "Filas";

        public static final String i_IdFila = "i_IdFila";

        public static final String i_CantFilas = "i_CantFilas";

        public static final String i_Fila = "i_Fila";

        public static final String s_ValorFila = "s_ValorFila";

        public static final String fk_i_IdPagos = "fk_i_IdPagos";

        public FilasEntry() {
        }
    }


}
