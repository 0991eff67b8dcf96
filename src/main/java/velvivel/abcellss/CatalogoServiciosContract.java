/*
 * Names the Servicios table and its three columns as string constants; serviciosEntry also
 * inherits _ID and _COUNT from BaseColumns.
 */
package velvivel.abcellss;

import android.provider.BaseColumns;

public class CatalogoServiciosContract {

    public static class serviciosEntry implements BaseColumns {
        public static final String TABLE_NAME = "Servicios";

        public static final String i_IdServicios = "i_IdServicios";
        public static final String i_CodigoServicio = "i_CodigoServicio";
        public static final String s_NameServicio = "s_NameServicio";


    }

}
