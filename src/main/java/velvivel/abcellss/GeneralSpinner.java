package velvivel.abcellss;

/** An item of the service lists: the service's id and the name that the list shows. */
public class GeneralSpinner {

    private int id;
    public String nombre;

    public GeneralSpinner(int id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
