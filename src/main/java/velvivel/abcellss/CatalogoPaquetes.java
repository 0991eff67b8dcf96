/*
 * Holds a package name and two codes, one as text and one as an int.
 */
package velvivel.abcellss;

public class CatalogoPaquetes {
    private String vchNombrePaquete;
    private String vchCodigoPaquete;
    /**
     * Not set by the constructor, so it stays 0 until setIntCodigoPaquete is called; nothing links
     * it to vchCodigoPaquete.
     */
    private int intCodigoPaquete;

    /**
     * Stores both strings as given, without null checks.
     */
    public CatalogoPaquetes(String vchNombrePaquete, String vchCodigoPaquete) {
        this.vchNombrePaquete = vchNombrePaquete;
        this.vchCodigoPaquete = vchCodigoPaquete;
    }

    public int getIntCodigoPaquete() {
        return intCodigoPaquete;
    }

    public void setIntCodigoPaquete(int intCodigoPaquete) {
        this.intCodigoPaquete = intCodigoPaquete;
    }

    public String getVchNombrePaquete() {
        return vchNombrePaquete;
    }

    public void setVchNombrePaquete(String vchNombrePaquete) {
        this.vchNombrePaquete = vchNombrePaquete;
    }

    public String getVchCodigoPaquete() {
        return vchCodigoPaquete;
    }

    public void setVchCodigoPaquete(String vchCodigoPaquete) {
        this.vchCodigoPaquete = vchCodigoPaquete;
    }
}
