/*
 * Keeps three user settings (usuario, clave, recordar) in the private preferences file
 * "PreferenciasUsuario". The constructor opens the file and one editor, which every setter reuses;
 * each setter puts one value and commits it at once, so a later getter sees it.
 */
package velvivel.abcellss;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AccountData {

// new object to use shared preferences
    private SharedPreferences.Editor editor;
    private SharedPreferences mispreferencias;

    public AccountData (Activity activity) {
        mispreferencias = activity.getSharedPreferences("PreferenciasUsuario",Context.MODE_PRIVATE);
        editor = mispreferencias.edit();
    }

    /**
     * Returns "" when no user has been saved yet; getPassword does the same, and isRecovery
     * returns false.
     */
    public String getUser()  {
        return mispreferencias.getString("usuario","");
    }

    public void setUser(String s) {
        editor.putString("usuario", s);
        editor.commit();
    }

    public String getPassword() {
        return mispreferencias.getString("clave","");
    }

    public void setPassword(String s) {
        editor.putString("clave", s);
        editor.commit();}

    public boolean isRecovery() {
        return mispreferencias.getBoolean("recordar",false);
    }

    public void setRecovery(boolean n) {
        editor.putBoolean("recordar", n);
        editor.commit();
    }
}
