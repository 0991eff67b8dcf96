/*
 * Data access over the `database` helper, with reads and writes for the tables pagos, Filas,
 * Servicios and Paquetes. Each method opens the database, runs its query, insert, update or
 * delete, and closes it before returning, so no connection is kept between calls. registrarPago
 * returns a row id, which agregarFilas stores in Filas.fk_i_IdPagos; obtenerFilas reads those rows
 * back in i_Fila order. Most readers catch exceptions and return what they have collected, which
 * may be an empty list or an empty string.
 */
package velvivel.velvivel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class mapeo  {

    /**
     * Source from which every method opens its database.
     */
    private database helper;

    public mapeo(Context context){
        helper= new database(context);
    }

    //filas de un pago
    public List<CatalogoFilas> obtenerFilas(int IdPagos) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<CatalogoFilas> filas = new ArrayList<CatalogoFilas>();
        // Columns are read by position, so the argument order 0, 2, 1, 3, 4 depends on the column
        // layout of Filas and must change if that layout changes.
        Cursor fila= db.rawQuery("SELECT * FROM Filas WHERE fk_i_IdPagos = "+IdPagos+" ORDER BY i_Fila ASC",null);
        try{
            if (fila.moveToFirst()){
                do {
                    filas.add(new CatalogoFilas(fila.getInt(0),fila.getInt(2),fila.getInt(1),fila.getString(3),fila.getInt(4)));
                }while(fila.moveToNext());
            }
            fila.close();
        }catch (Exception e){
            // Errors are logged, and the rows read before the failure are still returned.
            Log.e("EXception!!!", " "+e.getMessage());
        }
        db.close();
        return filas;
    }

    //getall servicios
    public List<CatalogoServicios> obtenerServicios(){
        SQLiteDatabase db = helper.getWritableDatabase();
        List<CatalogoServicios> filas = new ArrayList<CatalogoServicios>();
        try{
            // Rows come sorted by name, and each one yields the id and name from the first two
            // columns.
            Cursor services= db.rawQuery("SELECT * FROM Servicios ORDER BY s_NameServicio",null);
            if (services.moveToFirst()){
                do {
                    filas.add(new CatalogoServicios(services.getInt(0),services.getString(1)));
                }while(services.moveToNext());
            }

            services.close();
        }catch (Exception e) {

        }
        db.close();
        return filas;
    }



    //metodos para registro tabla pagos
    public long registrarPago(String CodUnico,String CodTransaccion,int IdServices, String referencia,String valor, String fecha, int confirma){
        SQLiteDatabase db= helper.getWritableDatabase();//lectura y escritura
        ContentValues registro= new ContentValues();
        registro.put("s_CodigoUnico",CodUnico);
        registro.put("s_CodigoTransacion",CodTransaccion);
        registro.put("fk_Servicios",IdServices);
        registro.put("s_Referencia", referencia);
        registro.put("s_Valor",valor);
        registro.put("s_Fecha",fecha);
        registro.put("ib_Confirmacion",confirma);
        // insert returns the new row id, or -1 on failure. Callers use that id as IdPagos for
        // agregarFilas.
        long i= db.insert("pagos",null,registro);
        db.close();
        return i;
    }

    /**
     * Inserts one row per call, and the same cantFilas total is stored with every row.
     */
    public void agregarFilas(long IdPagos,int cantFilas,int Fila, String DatFila){
        SQLiteDatabase db= helper.getWritableDatabase();//lectura y escritura
        ContentValues registro= new ContentValues();
        registro.put("fk_i_IdPagos",IdPagos);
        registro.put("i_CantFilas",cantFilas);
        registro.put("i_Fila",Fila);
        registro.put("s_ValorFila", DatFila);
        db.insert("Filas",null,registro);
        db.close();
    }

    public String searchService(long idService){
        String nameService = "";
        SQLiteDatabase db = helper.getWritableDatabase();
        List<CatalogoServicios> searchServ = new ArrayList<CatalogoServicios>();
        try{
            String[] params = new String[1];
            params[0] = idService+"";
            // Uses a bound parameter. The loop keeps the last matching name and returns an empty
            // string if nothing matches or an error occurs.
            Cursor services= db.rawQuery("SELECT s_NameServicio FROM Servicios WHERE i_IdServicios=?",params);
            if (services.moveToFirst()){
                do {
                    nameService = services.getString(0);
                }while(services.moveToNext());
            }
            services.close();
        }catch (Exception e) {

        }

        db.close();
        return nameService;
    }

    /**
     * Busca los pagos confirmados (ib_Confirmacion 1 o 2) por fecha o por referencia.
     * @param parametro fecha o referencia a buscar
     * @param search true para buscar por fecha, false para buscar por referencia
     * @return pagos encontrados
     */
    public List<CatalogoPagos> obtenerPagos(String parametro, boolean search) {
        String query = "";
        if (search) {
            query = "SELECT * FROM pagos WHERE s_Fecha=? AND (ib_Confirmacion=1 OR ib_Confirmacion=2)";
        } else {
            query = "SELECT * FROM pagos WHERE s_Referencia=? AND (ib_Confirmacion=1 OR ib_Confirmacion=2)";
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        List<CatalogoPagos> pays = new ArrayList<CatalogoPagos>();

        try {
            String[] params = new String[1];
            params[0] = parametro;
            Cursor pagos = db.rawQuery(query, params);
            if (pagos.moveToFirst()){
                do {
                    // Eight columns are read by position: column 0 and the last two as ints, and
                    // the rest as strings.
                    pays.add(new CatalogoPagos(pagos.getInt(0), pagos.getString(1),
                            pagos.getString(2), pagos.getString(3), pagos.getString(4),
                            pagos.getString(5), pagos.getInt(6), pagos.getInt(7)));
                } while (pagos.moveToNext());
            }
            pagos.close();
        }catch (Exception e){
        }
        db.close();
        return pays;
    }

    //consulta del id del pago por referencia y servicio
    public long obtenerIdxRefPagos(String referencia,long IdServ){
        SQLiteDatabase db = helper.getWritableDatabase();
        long idpago = 0;
        // referencia is bound as a parameter, while IdServ is concatenated as a number.
        Cursor pagos = db.rawQuery("SELECT i_IdPagos FROM pagos WHERE s_Referencia = ? AND fk_Servicios = "+IdServ,new String[]{referencia}
                );

        // If several payments match, the id of the last row is returned; if none match, 0 is
        // returned.
        if(pagos.moveToFirst()) {
            do {
                idpago=pagos.getInt(0);//id del pago
            } while(pagos.moveToNext());
        }
        pagos.close();
        db.close();
        return idpago;
    }

    //obtener el nombre del servicio al que pertenece el voucher
    public String obtenerServicio(long idService){
        String nameService = "";
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "SELECT s_NameServicio FROM Servicios WHERE i_IdServicios=" + idService + "";
        Cursor services = null;
        try
        {
            services = db.rawQuery(sql, null);
            // Reads the name by column name, and leaves it empty when no row matches.
            if(services.getCount() > 0)
            {
                services.moveToFirst();
                nameService = services.getString(services.getColumnIndex("s_NameServicio"));
            }
            services.close();
            db.close();
        }
        finally
        {
            services.close();
            db.close();
        }
        return nameService;
    }

    public void actualizarPago(long id, int confirma){
        SQLiteDatabase db= helper.getWritableDatabase();//lectura y escritura
        ContentValues registro= new ContentValues();
        registro.put("ib_Confirmacion",confirma);
        // Sets the confirmation value for one payment. A value of 1 or 2 makes the payment visible
        // to obtenerPagos.
        db.update("pagos", registro, "i_IdPagos=" +id,null);
        db.close();
    }

    public void eliminarVoucher(long id){
        SQLiteDatabase db= helper.getWritableDatabase();
        // Deletes only the Filas rows of the payment; its pagos row stays.
        db.delete("Filas","fk_i_IdPagos=" +id,null);
        db.close();

    }

    public void drop(String table) {
        SQLiteDatabase db= helper.getWritableDatabase();
        // Only "APAQ" clears Paquetes; any other name just opens and closes the database.
        switch (table){
            case "APAQ":
                db.delete("Paquetes", null,null);
                break;
        }
        db.close();
    }

    public void updatePaquetes(String vchNombrePaquete, String vchCodigoPaquete) {
        SQLiteDatabase db= helper.getWritableDatabase();
        ContentValues v = new ContentValues();
        Log.v("paquete", vchNombrePaquete+" "+vchCodigoPaquete);
        v.put("vchNombrePaquete", vchNombrePaquete);
        v.put("vchCodigoPaquete", vchCodigoPaquete);

        // Each call appends a row, and the autoincrement key gives the insertion order that
        // paquetes() sorts by.
        db.insert("Paquetes", null, v);
        db.close();
    }

    public Map<String, String> paquetes() {
        SQLiteDatabase db= helper.getWritableDatabase();
        Map<String, String> paquetes= new LinkedHashMap<String, String>();
        // The placeholder key with an empty code stays first. A repeated package name overwrites
        // its code but keeps its first position.
        paquetes.put("PAQUETE SELECCIONADO", "");

        try {
            Cursor c = db.rawQuery("SELECT vchNombrePaquete, vchCodigoPaquete FROM Paquetes ORDER BY intCodigoPaquete", null);

            if (c.moveToFirst()){
                do{
                    paquetes.put(c.getString(0), c.getString(1));
                }while(c.moveToNext());
            }
            c.close();
        }catch (Exception e){

        }
        db.close();
        return paquetes;
    }

    public boolean isTableExists(String table) {
        boolean res = false;
        SQLiteDatabase db= helper.getWritableDatabase();

        // sqlite_master lists schema entries, so this is true when any entry names the table.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = db.rawQuery(query, new String[]{table});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                res = true;
            }
            cursor.close();
        }
        db.close();
        return res;
    }

    public void createTablePaquetes() {
        SQLiteDatabase db= helper.getWritableDatabase();
        // CREATE TABLE fails if Paquetes already exists, so callers should check isTableExists
        // first.
        String query = "CREATE TABLE Paquetes (intCodigoPaquete INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, vchNombrePaquete TEXT NOT NULL, vchCodigoPaquete TEXT NOT NULL)";
        db.execSQL(query);
        db.close();
    }
}
