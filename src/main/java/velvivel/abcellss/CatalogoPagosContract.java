/*
 * Names the pagos table and its columns as string constants; PagosEntry also inherits _ID and
 * _COUNT from BaseColumns.
 */
package velvivel.abcellss;

import android.provider.BaseColumns;

public class CatalogoPagosContract {
    public void CatalogoPagosContract(){}
    public static class PagosEntry implements BaseColumns {
        public static final String TABLE_NAME = "pagos";
        public static final String i_IdPagos = "i_IdPagos";
        public static final String s_CodigoUnico = "s_CodigoUnico";
        public static final String s_CodigoTransacion = "s_CodigoTransacion";
        public static final String s_Referencia = "s_Referencia";
        public static final String s_Valor = "s_Valor";
        public static final String s_Fecha = "s_Fecha";
        /**
         * The column is spelled ib_Confirmacion with a capital C, while the CatalogoPagos field is
         * ib_confirmacion, so queries must use this constant rather than the field name.
         */
        public static final String ib_Confirmacion = "ib_Confirmacion";
        public static final String fk_Servicios = "fk_Servicios";
        public static final String i_Filas = "i_Filas";
    }
}
