/*
 * Data access over the SQLite tables Filas, Servicios, pagos and Paquetes. Each method opens a
 * writable database from the shared helper, runs one query or change, and closes the database
 * before returning. registrarPago returns the new payment's row id, which agregarFilas,
 * obtenerFilas, actualizarPago and eliminarVoucher then use as the payment key. The Paquetes table
 * may not exist: isTableExists and createTablePaquetes guard it, and paquetes tolerates its
 * absence.
 */
package velvivel.abcellss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class mapeo {

    /**
     * Database helper created once per instance; every method opens and closes its own connection
     * from it.
     */
    private database helper;

    public mapeo(Context context){
        helper = new database(context);
    }

    /**
     * Returns the voucher lines of one payment, ordered by i_Fila.
     */
    public List<CatalogoFilas> obtenerFilas(int skuIdPagos){
       SQLiteDatabase     db  = helper.getWritableDatabase();
        String sql = "SELECT * FROM Filas WHERE fk_i_IdPagos = "+skuIdPagos+ " ORDER BY i_Fila ASC";
        List<CatalogoFilas> lista = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        try{
            if (c.moveToFirst()){
                do{
                    // Result columns are passed in the order 0, 2, 1, 3, 4, so the constructor's
                    // second argument gets the third column.
                    CatalogoFilas cuentas =
                            new CatalogoFilas(c.getInt(0),c.getInt(2),c.getInt(1),c.getString(3),c.getInt(4));

                    lista.add(cuentas);
                }
                while(c.moveToNext());
            }

            c.close();
        }catch(Exception e){
            // On error the failure is logged and the rows read so far are returned.
            Log.e("EXception!!!", " " + e.getMessage());
        }
        db.close();
        return lista;
    }

    /**
     * All services sorted by name. Any error is swallowed, giving an empty or partial list.
     */
    public List<CatalogoServicios>obtenerServicios(){
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "SELECT * FROM Servicios ORDER BY s_NameServicio";
        List<CatalogoServicios> lista = new ArrayList<>();
        Cursor c;
        try{
            c = db.rawQuery(sql,null);
            if (c.moveToFirst()){
                do{
                    CatalogoServicios servicios = new CatalogoServicios(c.getInt(0),c.getString(1));
                    lista.add(servicios);
                }
                while(c.moveToNext());
            }

            c.close();
        }catch(Exception e){}
        db.close();
        return lista;
    }

    public long registrarPago(String sCodigoUnico,String sCodigoTransacion,int skuFKServicio,String sRefencia,String sValor,String sFecha,int bibConfirmacion){
        SQLiteDatabase     db  = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("s_CodigoUnico",sCodigoUnico);
        values.put("s_CodigoTransacion", sCodigoTransacion);
        values.put("fk_Servicios", skuFKServicio);
        values.put("s_Referencia",sRefencia);
        values.put("s_Valor",sValor);
        values.put("s_Fecha", sFecha);
        values.put("ib_Confirmacion", bibConfirmacion);
        // insert returns the new row id, or -1 on failure. That id is the skuIdPagos expected by
        // agregarFilas.
        long status = db.insert("pagos", null, values);
        db.close();
        return status;
    }

    /**
     * Stores one line of a payment's voucher, keyed by the id from registrarPago.
     */
    public void agregarFilas(long skuIdPagos,int skuCantFila,int skuFila,String sFila){
        SQLiteDatabase     db  = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fk_i_IdPagos",skuIdPagos);
        values.put("i_CantFilas",skuCantFila);
        values.put("i_Fila", skuFila);
        values.put("s_ValorFila",sFila);
        db.insert("Filas", null, values);
        db.close();
    }

    public String searchService(long skuIdServicios){
        String  servicio = "";
        String  sql = "";

        SQLiteDatabase     db  = helper.getWritableDatabase();
        List<CatalogoServicios> lista = new ArrayList<>();
        Cursor c = null;
        try{
           sql = "SELECT s_NameServicio FROM Servicios WHERE i_IdServicios=?";
            c = db.rawQuery(sql, new String[]{skuIdServicios+""});
            // Loops over every row, so if several match, the last one wins; returns "" when none
            // match.
            if (c.moveToFirst()){
                do{
                servicio=c.getString(0);
                }
                while(c.moveToNext());
            }
            c.close();
        }catch(Exception e){}


        db.close();
        return servicio;
    }


    /**
     * flag true filters by s_Fecha, false by s_Referencia. Either way, only payments with
     * confirmation 1 or 2 are returned.
     */
    public List<CatalogoPagos> obtenerPagos(String referencia,boolean flag){
        SQLiteDatabase     db  = helper.getWritableDatabase();
        String sql = "";
        if (flag){
            sql = "SELECT * FROM pagos WHERE s_Fecha=? AND (ib_Confirmacion=1 OR ib_Confirmacion=2)";
        }else {
            sql = "SELECT * FROM pagos WHERE s_Referencia=? AND (ib_Confirmacion=1 OR ib_Confirmacion=2)";
        }
        List<CatalogoPagos> lista = new ArrayList<>();
        Cursor c;
        try{
            c = db.rawQuery(sql,new String[]{referencia});
            if (c.moveToFirst()){
                do{
                    // Reads eight columns by position, so the pagos column order must match the
                    // CatalogoPagos constructor.
                    CatalogoPagos pagos = new CatalogoPagos( c.getInt(0),c.getString(1),c.getString(2),
                            c.getString(3),c.getString(4),c.getString(5),c.getInt(6),c.getInt(7));
                    lista.add(pagos);
                }
                while(c.moveToNext());
            }

            c.close();
        }catch(Exception e){}
        db.close();
        return lista;
    }

    /**
     * Returns the id of the last payment matching both reference and service, or 0 when none
     * match.
     */
    public long obtenerIdxRefPagos(String refPagos,long skuIdServicios){
        SQLiteDatabase      conexion = helper.getWritableDatabase();
        long id = 0;
        String sql = "SELECT i_IdPagos FROM pagos WHERE s_Referencia = ? AND fk_Servicios = "+skuIdServicios+"";
        Cursor cursor = conexion.rawQuery(sql, new String[]{refPagos});
        if (cursor.moveToFirst()){
            do{
             id = cursor.getInt(0);
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        conexion.close();
        return id;
    }

    public String obtenerServicio(long id){
        String name = "";
        SQLiteDatabase      conexion = helper.getWritableDatabase();
        String sql = "SELECT s_NameServicio FROM Servicios WHERE i_IdServicios="+id;
        Cursor cursor=null;
        try
        {

            cursor = conexion.rawQuery(sql, null);
            // Returns "" when no service has this id; otherwise the first row's name.
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("s_NameServicio"));
            }
            cursor.close();
            conexion.close();
        }
        finally
        {
            cursor.close();
            conexion.close();
        }
        return name;
    }

    /**
     * Sets the confirmation state of one payment, chosen by its row id.
     */
    public void actualizarPago(long skuIdPagos, int bibConfirmacion){
        SQLiteDatabase     db  = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ib_Confirmacion", bibConfirmacion);
        db.update("pagos",values,"i_IdPagos="+skuIdPagos,null);
        db.close();
    }

    /**
     * Deletes every voucher line belonging to one payment; the pagos row itself stays.
     */
    public void eliminarVoucher(long skuFkIdPagos){
        SQLiteDatabase     db  = helper.getWritableDatabase();
        db.delete("Filas","fk_i_IdPagos="+skuFkIdPagos,null);
        db.close();
    }

    public void drop(String sTabla){
        SQLiteDatabase     db  = helper.getWritableDatabase();
        String ssql = "";

        // Only "APAQ" maps to a table. Any other code leaves ssql empty, and nothing is deleted.
        switch (sTabla){
            case "APAQ":
                ssql = "Paquetes";
                break;
            default:
                ssql = "";
                break;

        }
        // Solo se borran tablas conocidas
        if (!ssql.isEmpty()){
            // A null where-clause deletes all rows; the table itself remains.
            db.delete(ssql,null,null);
        }
        db.close();
    }

    public void updatePaquetes(String paquete,String codigo){
        SQLiteDatabase     db  = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Log.v("paquete",paquete+" "+codigo);
        values.put("vchNombrePaquete",paquete);
        values.put("vchCodigoPaquete",codigo);
        // Each call adds a row; existing rows are removed only by drop("APAQ").
        db.insert("Paquetes", null, values);
        db.close();
    }

    public Map<String,String> paquetes(){
        SQLiteDatabase     db  = helper.getWritableDatabase();
        Cursor c = null;
        Map<String,String> lista = new LinkedHashMap<>();
        // Placeholder entry first, so index 0 of the returned map is "PAQUETE SELECCIONADO" with
        // an empty code.
        lista.put("PAQUETE SELECCIONADO","");
        try {
            String queryPaquetes = "SELECT vchNombrePaquete, vchCodigoPaquete FROM Paquetes ORDER BY intCodigoPaquete";
            c = db.rawQuery(queryPaquetes,null);
            if (c.moveToFirst()){
                do{
                    // A repeated package name replaces the earlier code but keeps its first
                    // position in the map.
                    lista.put(c.getString(0),c.getString(1));
                }
                while(c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            /*error no existe tabla*/
        }
        db.close();
        return lista;
    }

    public boolean isTableExists(String TABLE_NAME) {
        SQLiteDatabase     db  = helper.getWritableDatabase();
        Cursor cursor = null;
        boolean flag = false;
        // Looks the name up in sqlite_master; any row there means the table exists.
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        cursor = db.rawQuery(sql, new String[]{TABLE_NAME});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                flag = true;
            }
            cursor.close();
        }
        db.close();
        return flag;
    }

    public void createTablePaquetes(){
        SQLiteDatabase     db  = helper.getWritableDatabase();
        // CREATE TABLE without IF NOT EXISTS fails if Paquetes already exists, so isTableExists
        // should be checked first.
        String stmsql = "CREATE TABLE Paquetes (intCodigoPaquete INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, vchNombrePaquete TEXT NOT NULL, vchCodigoPaquete TEXT NOT NULL)";
        db.execSQL(stmsql);
        db.close();
    }
}
