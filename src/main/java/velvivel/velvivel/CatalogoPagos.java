/*
 * Mutable holder for one row of the "pagos" table, as named in CatalogoPagosContract, describing
 * one payment. It holds its id, two codes, the service it belongs to, the invoice reference,
 * amount, timestamp and a confirmation value. Amount and timestamp are kept as strings, so any
 * parsing or formatting happens outside this class.
 */
package velvivel.velvivel;

public class CatalogoPagos {


    /**
     * Key of the payment row; other tables point at it, as CatalogoFilas does through
     * fk_i_IdPagos.
     */
    private int i_IdPagos;

    private String s_CodigoUnico;

    private String s_CodigoTransacion;

    /**
     * Id of the related row in the "Servicios" table.
     */
    private int fk_Servicios;
    //Referencia de la factura.
    private String s_Referencia;
    //valor
    private String s_Valor;
    //Fecha con hora de la transacción:
    private String s_Fecha;

    /**
     * Confirmation value stored as a plain int, with no range enforced here.
     */
    private int ib_confirmacion;

    /**
     * The argument order differs from the field order, since fk_Servicios is the last parameter
     * here but the fourth field. Callers must pass the service id last.
     */
    public CatalogoPagos(int i_IdPagos, String s_CodigoUnico, String s_CodigoTransacion, String s_Referencia, String s_Valor, String s_Fecha, int ib_confirmacion, int fk_Servicios) {
        this.i_IdPagos = i_IdPagos;
        this.s_CodigoUnico = s_CodigoUnico;
        this.s_CodigoTransacion = s_CodigoTransacion;
        this.fk_Servicios = fk_Servicios;
        this.s_Referencia = s_Referencia;
        this.s_Valor = s_Valor;
        this.s_Fecha = s_Fecha;
        this.ib_confirmacion = ib_confirmacion;
    }

    public int getI_IdPagos() {
        return i_IdPagos;
    }

    public void setI_IdPagos(int i_IdPagos) {
        this.i_IdPagos = i_IdPagos;
    }

    public String getS_CodigoUnico() {
        return s_CodigoUnico;
    }

    public void setS_CodigoUnico(String s_CodigoUnico) {
        this.s_CodigoUnico = s_CodigoUnico;
    }

    public String getS_CodigoTransacion() {
        return s_CodigoTransacion;
    }

    public void setS_CodigoTransacion(String s_CodigoTransacion) {
        this.s_CodigoTransacion = s_CodigoTransacion;
    }

    public int getFk_Servicios() {
        return fk_Servicios;
    }

    public void setFk_Servicios(int fk_Servicios) {
        this.fk_Servicios = fk_Servicios;
    }

    public String getS_Referencia() {
        return s_Referencia;
    }

    public void setS_Referencia(String s_Referencia) {
        this.s_Referencia = s_Referencia;
    }

    public String getS_Valor() {
        return s_Valor;
    }

    public void setS_Valor(String s_Valor) {
        this.s_Valor = s_Valor;
    }

    public String getS_Fecha() {
        return s_Fecha;
    }

    public void setS_Fecha(String s_Fecha) {
        this.s_Fecha = s_Fecha;
    }

    public int getIb_confirmacion() {
        return ib_confirmacion;
    }

    public void setIb_confirmacion(int ib_confirmacion) {
        this.ib_confirmacion = ib_confirmacion;
    }
}
