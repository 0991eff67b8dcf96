/*
 * Mutable holder for one service, pairing its numeric id with its name, matching the id and name
 * columns of the "Servicios" table.
 */
package velvivel.velvivel;

public class CatalogoServicios {


    private int i_IdServicios;



    private String s_NameServicios;

    public CatalogoServicios(int i_IdServicios,String s_NameServicios) {
        this.i_IdServicios = i_IdServicios;
        this.s_NameServicios = s_NameServicios;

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

}
