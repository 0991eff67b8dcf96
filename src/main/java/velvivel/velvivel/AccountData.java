/*
 * Keeps the user name, password and a "recordar" flag in the private shared-preferences file
 * "PreferenciasUsuario" of the given activity. Getters return "" or false when nothing was saved.
 */
package velvivel.velvivel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AccountData {

    private SharedPreferences mispreferencias;
    /**
     * One editor, created in the constructor, is reused by every setter, and each setter commits
     * at once, so a value is written before the setter returns.
     */
    private SharedPreferences.Editor editor;


    public AccountData(Activity actividad){
        mispreferencias = actividad.getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);
        editor = mispreferencias.edit();
    }

    public String getUser(){
        return mispreferencias.getString("usuario","");
    }

    public void setUser(String user){
        editor.putString("usuario",user);
        editor.commit();
    }

    public String getPassword(){
        return mispreferencias.getString("clave","");
    }

    public void setPassword(String password){
        editor.putString("clave",password);
        editor.commit();
    }

    public boolean isRecovery(){
        return mispreferencias.getBoolean("recordar",false);
    }

    public void setRecovery(boolean record){
        editor.putBoolean("recordar",record);
        editor.commit();
    }


}
