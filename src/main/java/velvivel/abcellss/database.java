/*
 * Builds and maintains a local SQLite database for payment records and the catalogues of billable
 * services and data packages. Android's helper calls onCreate once when no database file exists
 * and onUpgrade when the stored version is below DATABASE_VERSION. Both paths end in the same
 * state, because onCreate runs the same steps that onUpgrade applies one by one. Paquetes must
 * exist before either of its fill steps runs, so actualizacion12 always comes first. The catalogue
 * step can run more than once without key conflicts.
 */
package velvivel.abcellss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open helper owns the schema. Any change to tables or seed rows has to reach both fresh
 * installs, through onCreate, and existing installs, through onUpgrade.
 */
public class database extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory. Changing it opens a new, empty database
     * instead of migrating the old one.
     */
    private static  final  String DATABASE_NAME  = "db_trinity.db";
    /**
     * Raising this number makes the helper call onUpgrade with the stored value as oldVersion and
     * this one as newVersion. onUpgrade must then have a branch that reacts to the new value, or
     * nothing is applied.
     */
    private static  final int DATABASE_VERSION  = 5 ;


    public database(Context context) {
        // The null cursor factory makes queries use the default cursor class. The database is
        // opened lazily, on the first readable or writable request, not here.
        super(context,DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs only when the database file does not exist yet. The helper wraps it in a transaction,
     * so if any statement throws, the whole creation is rolled back and retried on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Servicios ids are supplied by the seed inserts, not generated. Payments point at them
        // through fk_Servicios.
        db.execSQL("CREATE TABLE Servicios (i_IdServicios INTEGER PRIMARY KEY, s_NameServicio TEXT)");
        // The amount and date are kept as TEXT, so any numeric or date comparison has to convert
        // them first. i_IdPagos is generated by AUTOINCREMENT, which never reuses the id of a
        // deleted row.
        db.execSQL("CREATE TABLE pagos (i_IdPagos INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, s_CodigoUnico TEXT, s_CodigoTransacion TEXT, s_Referencia TEXT, s_Valor TEXT, s_Fecha TEXT, ib_Confirmacion INTEGER, fk_Servicios INTEGER, FOREIGN KEY(fk_Servicios) REFERENCES Servicios(i_IdServicios))");
        // Each Filas row links to one payment through fk_i_IdPagos, so several rows can belong to
        // a single pagos record.
        db.execSQL("CREATE TABLE Filas (i_IdFila INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, i_Fila INTEGER, i_CantFilas INTEGER, s_ValorFila TEXT, fk_i_IdPagos INTEGER, FOREIGN KEY(fk_i_IdPagos) REFERENCES pagos(i_IdPagos))");

        // These three calls must stay in this order. The first creates Paquetes, the second fills
        // rows 1 to 5, and the third loads Servicios and adds Paquetes row 6. A fresh install at
        // version 5 therefore matches an install upgraded from version 1.
        actualizacion12(db);
        actualizacion2_3(db);
        actualizacion4(db);
    }

    /**
     * Creates the Paquetes table with no IF NOT EXISTS. A second call on the same database throws
     * because the table already exists, so it may run only once: from onCreate, or from onUpgrade
     * when the stored version is 1.
     */
    public void actualizacion12(SQLiteDatabase db){

        // Paquetes rows are referred to by a text code, vchCodigoPaquete, as well as by the
        // numeric key. Both text columns reject NULL.
        db.execSQL("CREATE TABLE Paquetes (" +
                "intCodigoPaquete INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "vchNombrePaquete TEXT NOT NULL, " +
                "vchCodigoPaquete TEXT NOT NULL)"
        );

    }

    /**
     * Resets Paquetes to exactly rows 1 to 5. Because of the initial delete, calling it again
     * gives the same result instead of failing on duplicate keys. It also removes row 6 if that
     * row is present.
     */
    public void actualizacion2_3(SQLiteDatabase db){

        // Clearing the table first is what allows fixed ids 1 to 5 to be inserted on every run.
        // Without it, a repeat run would hit primary-key conflicts.
        db.execSQL("delete from Paquetes");
        // The INSERT lists its columns in a different order from the table definition. Values are
        // matched by the named columns, so the code goes into vchCodigoPaquete and the description
        // into vchNombrePaquete. The tabs around the id sit outside the quotes and are only SQL
        // whitespace.
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(	1	,'B9', '$1 - LLAMADAS Y SMS ILIM MOVILES CLARO + 50MB X 1 DIA')");
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(	2	,'B10','$2 - LLAMADAS Y SMS ILIM MOVILES CLARO +WHATSAPP + 200MB X 2 DIAS	')");
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(	3	,'B11','$3 - LLAMADAS Y SMS ILIM + WHATSAPP + 300MB X 3 DIAS')");
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(	4	,'BI5','$5 - 1 GIGAS + 100 MIN + WHATSAPP X 15 DIAS')");
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(	5	,'B12','$6 - LLAMADAS Y SMS ILIM + WHATSAPP + 600MB X 6 DIAS')");

    }
    /**
     * Replaces the whole Servicios catalogue, then adds Paquetes row 6. The Servicios delete and
     * the delete of row 6 let the method run again without primary-key conflicts.
     */
    public void actualizacion4(SQLiteDatabase db){

        // Emptying Servicios first turns the inserts below into a full replacement. A service id
        // left out of the list disappears after the run, even if older payments still hold it in
        // fk_Servicios.
        db.execSQL("delete from Servicios");

        // Each name carries tab characters inside its quotes, and they are stored as part of the
        // text. A lookup that compares s_NameServicio against a plain string has to trim first.
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	33	,'	LUZ - EEQ QUITO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	34	,'	PINES CLARO MI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	35	,'	CLARO - PLAN POSTPAGO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	36	,'	CLARO - PLANES TV SATELITAL	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	37	,'	CLARO - CLARO FIJO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	38	,'	AGUA - EMAPA-AMBATO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	39	,'	AGUA - INTERAGUA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	40	,'	AGUA - EMSABA BABAHOYO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	41	,'	AGUA - EMAPA-I IBARRA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	42	,'	AGUA - AGUAS MACHALA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	43	,'	AGUA - EPAM MANTA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	44	,'	AGUA - EMAPA-MEJIA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	45	,'	AGUA - EMAAP - QUITO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	46	,'	AGUA - AGUAPEN SANTA ELENA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	47	,'	AGUA - ETAPA AZUAY	')");
        // Ids are written explicitly, and the sequence skips values, for example 48 between 47 and
        // 49. Skipped ids are simply absent rows, never placeholders.
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	49	,'	AGUA - EPMAPA SANTO DOMINGO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	50	,'	AGUA - RUMIÑAHUI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	51	,'	AGUA - EMAPAR RIOBAMBA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	52	,'	LUZ - CENTROSUR AZUAY	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	53	,'	LUZ - CNEL - LOS RIOS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	54	,'	LUZ - EEASA TUNGURAHUA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	55	,'	LUZ - EERSA CHIMBORAZO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	56	,'	LUZ - ELEPCO COTOPAXI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	57	,'	LUZ - EMELNORTE (IMBABURA-CARCHI-CAYAMBE)	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	58	,'	LUZ - CNEL - EL ORO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	59	,'	LUZ - CNEL - MILAGRO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	60	,'	LUZ - CNEL - SUCUMBIOS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	61	,'	LUZ - CNEL - SANTA ELENA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	62	,'	LUZ - CNEL - MANABI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	63	,'	LUZ - CNEL - STO. DOMINGO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	64	,'	LUZ - CNEL - ESMERALDAS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	65	,'	LUZ - CNEL - BOLIVAR	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	66	,'	MUNICIPIO DE QUITO - PREDIO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	67	,'	UNIVISA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	68	,'	CNT - FIJO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	69	,'	CATALOGO - YANBAL	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	70	,'	SRI - MATRICULACION VEHICULAR	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	71	,'	SRI - MATRICULACION - TRANSFERENCIA DOMINIO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	72	,'	SRI - MATRICULACION AJUSTE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	73	,'	SRI - IMPUESTOS CEP	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	74	,'	SRI - RISE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	75	,'	LUZ - CNEL - ELECTRICA GUAYAQUIL	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	76	,'	LUZ - CNEL -GUAYAS LOS RIOS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	77	,'	MOVISTAR - PLAN POSTPAGO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	78	,'	MUNICIPIO DE QUITO - PATENTE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	79	,'	MUNICIPIO DE QUITO - VARIOS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	80	,'	CATALOGO - AVON	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	81	,'	AGUA - AMAGUA - SAMBORONDON	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	82	,'	AGUA - COTACACHI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	83	,'	AGUA - RIOBAMBA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	84	,'	CATALOGO - AZZORTI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	85	,'	CATALOGO - BELCORP	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	86	,'	CREDITO - D-PRATI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	87	,'	CREDITO - ETAFASHION	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	88	,'	CATALOGO - L-EUDINE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	89	,'	CATALOGO - ESIKA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	90	,'	CATALOGO - L-BEL	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	91	,'	CATALOGO - NATURES GARDEN	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	92	,'	CATALOGO - NIVI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	93	,'	CATALOGO - OMNILIFE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	94	,'	CATALOGO - ORIFLAME	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	95	,'	MUNICIPIO DE AMBATO - PREDIOS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	96	,'	MUNICIPIO DE COTACACHI - PREDIOS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	97	,'	MUNICIPIO DE RIOBAMBA - PREDIOS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	98	,'	MUNICIPIO DE RUMIÑAHUI - PREDIOS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	99	,'	ETAPA - PLANES	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	100	,'	PLANES - ETAPA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	101	,'	PLANES - IMBACABLE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	102	,'	PLANES - NETLIFE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	103	,'	PLANES - TVCABLE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	104	,'	PLANES - CNT	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	105	,'	ETAPA - TELEFONO FIJO	')");
        // The rows run in ascending id order. This order does not matter to SQLite, but it makes a
        // duplicate id easy to spot, and a duplicate would make this method throw mid-run.
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	106	,'	ITEM DE PRUEBA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	109	,'	JARDINES DE ESPERANZA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	110	,'	CATALOGO - LEONISA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	111	,'	ATM - RENOVACIÓN DE PERMISO CIRCULACIÓN VEHICULAR	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	112	,'	ATM - PAGO DE CITACIONES	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	117	,'	ATM - PAGO DE TARIFAS POR NÚMERO DE TRAMITE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	118	,'	CREDITO - ARTEFACTA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	119	,'	CATALOGO - ZERMAT S.A.	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	120	,'	CATALOGO - HERBALIFE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	121	,'	IESS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	122	,'	CNT - INTERNET	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	123	,'	CNT - TV PAGADA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	124	,'	CATALOGO - PISAME	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	125	,'	PLANES - UNIVISA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	126	,'	PLANES - PUNTONET	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	127	,'	CREDITO - TC PACIFICARD VISA y MC	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	128	,'	PLANES - DIRECTV	')");
        // Ids jump from 128 to 200 and then to 300. Since they are explicit primary keys, a new
        // service can take any unused number without touching existing rows.
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	200	,'	CNT TV PREPAGO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	201	,'	CATALOGO - FOREVER	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	300	,'	CREDITO - PYCCA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	301	,'	MATRICULAS Y PENSIONES - ANAI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	302	,'	PLANES - CABLESPEED	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	303	,'	PLANES DE COMPRAS - CASA PLAN MOTOR PLAN	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	304	,'	MATRICULAS Y PENSIONES - CENEST HARVARD	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	305	,'	CLARO - PLANES DE CARTERA VENCIDA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	306	,'	CLARO - CUOTAS DE EQUIPOS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	307	,'	MATRICULAS Y PENSIONES - COLEGIO ALMIRANTE NELSON	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	308	,'	PAGOS EN LINEA - COMPRAS EC	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	309	,'	MATRICULAS Y PENSIONES - COPEI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	310	,'	SUSCRIPTORES - DIARIO EXPRESO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	311	,'	AGUA - EMAPA DAULE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	312	,'	MUNICIPIOS - MANTA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	313	,'	AGUA - HIDRO PLAYAS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	314	,'	MATRICULAS Y PENSIONES - IST BOLIVARIANO	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	315	,'	MATRICULAS Y PENSIONES - KOE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	316	,'	PAGOS EN LINEA - MI DOCTOR 24/7	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	317	,'	PAGOS EN LINEA - MUEBLES EL BOSQUE S.A.	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	318	,'	PAGOS EN LINEA - PARQUE DE LA PAZ	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	319	,'	CREDITO - PORTCOLL HYUNDAI	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	320	,'	CREDITO - REBAJA MODA RM	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	321	,'	PLANES - SAITEL	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	322	,'	PAGOS EN LINEA - SEREXSA – JUNTA DE BENEFICIENCIA	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	323	,'	CREDITO - SERVICOBRANZAS	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	324	,'	PAGOS - TASA DE RECOLECCIÓN DE BASURA GUAYAQUIL	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	325	,'	TRANSPORTE - TU PASAJE	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	326	,'	MATRICULAS Y PENSIONES - U. EDUCATIVA PAUL RIVET	')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (	327	,'	TRANSPORTE - YAJIR	')");

        // Only row 6 of Paquetes is cleared in this method, so rows 1 to 5 stay. It relies on the
        // Paquetes table already existing.
        db.delete("Paquetes", "intCodigoPaquete = ?", new String[]{"6"});
        // Row 6 is added after rows 1 to 5 already exist, because actualizacion2_3 always runs
        // earlier on every path that reaches here. Rerunning this method at version 5 removes and
        // re-adds only this row.
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(	6	,'BI10','$10 - 2 GIGAS + 200 MIN + WHATSAPP X 30 DIAS')");
    }

    /**
     * Called inside a transaction by the helper, so a failing statement rolls the whole upgrade
     * back and the stored version stays unchanged. The branches are checked from top to bottom, so
     * table creation comes before any insert into Paquetes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step that the stored version has not had yet runs, in order. A jump such as from 1
        // to 5 creates Paquetes and fills rows 1 to 5 before actualizacion4 adds row 6.
        if(oldVersion < 2 && newVersion >= 2){
            // Runs only for databases stored at version 1. Any later version already has Paquetes,
            // and the CREATE TABLE inside would fail there.
            actualizacion12(db);
        }
        if(oldVersion < 3 && newVersion >= 3){
           // For a stored version of 2, only this reset and the catalogue step run. For example, 2
           // to 5 skips actualizacion12, refills rows 1 to 5, and then the newVersion == 5 branch
           // adds row 6.
           actualizacion2_3(db);
        }

        // This branch checks only the target version, not the old one. Any upgrade that ends at 4
        // reloads the catalogue, whatever version it starts from.
        if(newVersion == 4){
            actualizacion4(db);
        }
        // An upgrade from 4 to 5 skips both earlier branches, since oldVersion is 4, and reaches
        // only this one. It replaces all Servicios rows and row 6 of Paquetes, while rows 1 to 5
        // stay as they were. A target above 5 matches neither this branch nor the one above.
        if(newVersion == 5){
            actualizacion4(db);
        }

    }
}
