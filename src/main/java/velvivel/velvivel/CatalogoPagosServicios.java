/*
 * Mutable holder that combines all payment fields of CatalogoPagos with the id and name of a
 * service from CatalogoServicios. It shapes one result row of a payment read together with its
 * service. No method links the two halves, so fk_Servicios and i_IdServicios are kept apart and
 * are not checked to match.
 */
package velvivel.velvivel;

public class CatalogoPagosServicios {



    private int i_IdPagos;

    private String s_CodigoUnico;

    private String s_CodigoTransacion;

    /**
     * Service id as recorded on the payment. Compare it with i_IdServicios below, which comes from
     * the service side of the row.
     */
    private int fk_Servicios;

    private String s_Referencia;

    private String s_Valor;

    private String s_Fecha;

    /**
     * Confirmation value copied as given. This class neither reads nor changes it.
     */
    private int ib_confirmacion;


    /**
     * Service fields, filled in alongside the payment fields by the same constructor call.
     */
    private int i_IdServicios;

    private String s_NameServicios;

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

    public int getI_IdServicios() {
        return i_IdServicios;
    }

    public void setI_IdServicios(int i_IdServicios) {
        this.i_IdServicios = i_IdServicios;
    }

    public String getS_NameServicios() {
        return s_NameServicios;
    }

    public void setS_NameServicios(String s_NameServicios) {
        this.s_NameServicios = s_NameServicios;
    }

    /**
     * Parameter order follows the field order, with fk_Servicios fourth. This differs from
     * CatalogoPagos, where fk_Servicios is last, so arguments cannot be copied between the two
     * constructor calls unchanged. All ten values are stored without checks.
     */
    public CatalogoPagosServicios(int i_IdPagos,
                                  String s_CodigoUnico,
                                  String s_CodigoTransacion, int fk_Servicios,
                                  String s_Referencia, String s_Valor,
                                  String s_Fecha, int ib_confirmacion,
                                  int i_IdServicios,
                                  String s_NameServicios) {

        this.i_IdPagos = i_IdPagos;
        this.s_CodigoUnico = s_CodigoUnico;
        this.s_CodigoTransacion = s_CodigoTransacion;
        this.fk_Servicios = fk_Servicios;
        this.s_Referencia = s_Referencia;
        this.s_Valor = s_Valor;
        this.s_Fecha = s_Fecha;
        this.ib_confirmacion = ib_confirmacion;
        this.i_IdServicios = i_IdServicios;
        this.s_NameServicios = s_NameServicios;
    }



}
