/*
 * A stand-in for the SMS gateway, the outside sign-in and payment server that can't be had here
 * (README: stubs/). It reads each text the app sent (Robolectric's ShadowSmsManager) and answers
 * it with SMS_RECEIVED broadcasts from R.string.PHONE_RECIBE, computed from the request's fields
 * and its small state in memory: one account, its balance and movements, a package catalogue,
 * bills by reference, and the vouchers of the payments made.
 */
package velvivel.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import velvivel.abcellss.R;

public class Gateway {

    /** Voucher rows sent in one text. */
    private static final int FILAS_POR_SMS = 2;

    private final Context app;
    private final String usuario;
    private String clave;
    private double saldo;
    private final List<String> movimientos = new ArrayList<>();
    /** codigo -> {nombre, precio} */
    private final Map<String, String[]> paquetes = new LinkedHashMap<>();
    /** referencia -> {nombre, deuda, comision, condicion} */
    private final Map<String, String[]> facturas = new HashMap<>();
    /** codigo de transaccion -> {idServicio, referencia} of each query answered */
    private final Map<String, String[]> consultas = new HashMap<>();
    /** codigo de transaccion -> the voucher texts of its payment */
    private final Map<String, List<String>> vouchers = new HashMap<>();
    private int transacciones = 0;

    public Gateway(Context app, String usuario, String clave, double saldo) {
        this.app = app;
        // On a phone a receiver that a screen registers gets that screen, themed as the manifest
        // says; Robolectric hands it the application's context, so that gets the manifest's theme.
        app.setTheme(app.getApplicationInfo().theme);
        this.usuario = usuario;
        this.clave = clave;
        this.saldo = saldo;
    }

    public Gateway paquete(String codigo, String nombre, double precio) {
        paquetes.put(codigo, new String[]{nombre, String.valueOf(precio)});
        return this;
    }

    /** A bill; with montoAbierto the payer may change the amount. */
    public Gateway factura(String referencia, String nombre, double deuda, double comision, boolean montoAbierto) {
        facturas.put(referencia, new String[]{nombre, dinero(deuda), dinero(comision), montoAbierto ? "1" : "0"});
        return this;
    }

    public double saldo() {
        return saldo;
    }

    /** Answers the last text the app sent, if any, and returns that text. */
    public String answer() {
        String enviado = takeSent();
        if (enviado != null) {
            for (String respuesta : replies(enviado)) {
                send(respuesta);
            }
        }
        return enviado;
    }

    /** The last text the app sent, taken off the phone so that it is answered once at most. */
    public static String takeSent() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams enviado = sms.getLastSentTextMessageParams();
        sms.clearLastSentTextMessageParams();
        return enviado == null ? null : enviado.getText();
    }

    /** The texts that answer one request, in the order they are sent. */
    public List<String> replies(String texto) {
        if (texto.contains(";")) {
            String[] campos = texto.split(";", -1);
            switch (campos[0]) {
                case "CNS":
                    return Arrays.asList(consulta(campos));
                case "PAGO":
                    return pago(campos);
                case "PAGOCNS":
                    return parteVoucher(campos);
                default:
                    return Arrays.asList("Comando no reconocido");
            }
        }
        String[] campos = texto.split(" ");
        String comando = campos[0];
        if (comando.equals("SALDO")) {
            return Arrays.asList("Saldo disponible $" + dinero(saldo));
        }
        if (comando.equals(palabra(R.string.PARAMETRO_ACCESO))) {
            boolean valido = campos.length == 3 && campos[1].equals(clave) && campos[2].equals(usuario);
            return Arrays.asList(valido ? "Bienvenido " + usuario + " OK" : "Acceso denegado: usuario o clave incorrectos");
        }
        if (comando.equals(palabra(R.string.PARAMETRO_CAMBIOCLAVE))) {
            if (campos.length != 3 || !campos[1].equals(clave)) {
                return Arrays.asList("Clave actual incorrecta");
            }
            clave = campos[2];
            return Arrays.asList("Clave modificada con exito");
        }
        if (campos.length < 2 || !campos[1].equals(clave)) {
            return Arrays.asList("Clave incorrecta");
        }
        if (comando.equals(palabra(R.string.PARAMETRO_CONMOVIMIENTO))) {
            return movimientos.isEmpty() ? Arrays.asList("Sin movimientos")
                    : new ArrayList<>(movimientos.subList(Math.max(0, movimientos.size() - 5), movimientos.size()));
        }
        if (comando.equals(palabra(R.string.PARAMETRO_DEPOSITO)) && campos.length == 6) {
            double monto = Double.parseDouble(campos[4]);
            String fecha = campos[5].substring(0, 2) + "/" + campos[5].substring(2, 4) + "/" + campos[5].substring(4);
            saldo += monto;
            movimientos.add("Deposito " + campos[3] + " banco " + campos[2] + " $" + dinero(monto));
            return Arrays.asList("Deposito " + campos[3] + " banco " + campos[2] + " por $" + dinero(monto)
                    + " del " + fecha + " registrado. Saldo $" + dinero(saldo));
        }
        if (comando.equals("APAQ") && campos.length == 3) {
            List<String> catalogo = new ArrayList<>();
            for (Map.Entry<String, String[]> p : paquetes.entrySet()) {
                catalogo.add("APAQ;" + campos[2] + ";" + paquetes.size() + ";" + p.getKey() + "," + p.getValue()[0]);
            }
            return catalogo;
        }
        for (int operador : new int[]{R.string.PARAMETRO_CLARO, R.string.PARAMETRO_DIRECTV, R.string.PARAMETRO_CNT,
                R.string.PARAMETRO_TVCABLE, R.string.PARAMETRO_MOVISTAR, R.string.PARAMETRO_TUENTI}) {
            if (comando.equals(palabra(operador)) && campos.length == 4) {
                return Arrays.asList(cobrar("Recarga " + comando + " " + campos[2], Double.parseDouble(campos[3])));
            }
        }
        if (paquetes.containsKey(comando) && campos.length == 3) {
            String[] paquete = paquetes.get(comando);
            return Arrays.asList(cobrar("Paquete " + comando + " " + campos[2], Double.parseDouble(paquete[1])));
        }
        return Arrays.asList("Comando no reconocido");
    }

    private String cobrar(String concepto, double valor) {
        if (valor <= 0 || valor > saldo) {
            return concepto + " rechazada: saldo insuficiente";
        }
        saldo -= valor;
        movimientos.add(concepto + " $" + dinero(valor));
        return concepto + " por $" + dinero(valor) + " exitosa. Saldo $" + dinero(saldo);
    }

    /** CNS;clave;codigoUnico;idServicio;referencia */
    private String consulta(String[] c) {
        String[] factura = facturas.get(c[4]);
        if (!c[1].equals(clave) || factura == null) {
            String motivo = factura == null ? "REFERENCIA NO ENCONTRADA" : "CLAVE INCORRECTA";
            return "CNSERROR;" + c[2] + ";" + c[3] + ";" + c[4] + ";0;0;0;" + motivo + ";VERIFIQUE LOS DATOS DE " + c[4];
        }
        String codigo = "T" + (++transacciones);
        consultas.put(codigo, new String[]{c[3], c[4]});
        return "CNS;" + c[2] + ";" + factura[3] + ";" + factura[1] + ";" + codigo + ";" + factura[1] + ";"
                + factura[2] + ";" + factura[0];
    }

    /** PAGO;clave;codigoUnico;idServicio;referencia;codigoTransaccion;valor;email */
    private List<String> pago(String[] c) {
        String[] consulta = consultas.get(c[5]);
        if (c.length != 8 || !c[1].equals(clave) || consulta == null
                || !consulta[0].equals(c[3]) || !consulta[1].equals(c[4]) || vouchers.containsKey(c[5])) {
            return Arrays.asList("Error: pago no valido");
        }
        String[] factura = facturas.get(c[4]);
        double valor = Double.parseDouble(c[6]);
        double comision = Double.parseDouble(factura[2]);
        if (valor <= 0 || valor + comision > saldo) {
            return Arrays.asList("Error: saldo insuficiente");
        }
        saldo -= valor + comision;
        movimientos.add("Pago servicio " + c[3] + " ref " + c[4] + " $" + dinero(valor + comision));
        List<String> filas = Arrays.asList("COMPROBANTE DE PAGO", "SERVICIO " + c[3], "REFERENCIA " + c[4],
                "CLIENTE " + factura[0], "VALOR $" + dinero(valor), "COMISION $" + dinero(comision),
                "TRANSACCION " + c[5], "CORREO " + c[7]);
        int total = (filas.size() + FILAS_POR_SMS - 1) / FILAS_POR_SMS;
        List<String> partes = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            List<String> suyas = filas.subList(i * FILAS_POR_SMS, Math.min(filas.size(), (i + 1) * FILAS_POR_SMS));
            partes.add(c[2] + ";" + c[5] + ";" + total + ";" + (i + 1) + ";" + String.join(";", suyas));
        }
        vouchers.put(c[5], partes);
        List<String> textos = new ArrayList<>();
        for (String parte : partes) {
            textos.add("PAGO;" + parte);
        }
        textos.add("PAGO " + c[5] + " REALIZADO DE FORMA EXITOSA");
        return textos;
    }

    /** PAGOCNS;clave;codigoTransaccion;1;posicion;valor: the part at that position (from 1, as the parts are numbered), again. */
    private List<String> parteVoucher(String[] c) {
        List<String> partes = vouchers.get(c[2]);
        int posicion = c.length == 6 && c[1].equals(clave) && c[4].matches("\\d+") ? Integer.parseInt(c[4]) - 1 : -1;
        if (partes == null || posicion < 0 || posicion >= partes.size()) {
            return Arrays.asList("Error: comprobante no encontrado");
        }
        return Arrays.asList("PAGOCNS;" + partes.get(posicion));
    }

    /** Delivers one text from the gateway's number, as a phone does, and runs what it sets off. */
    public void send(String texto) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(app.getString(R.string.PHONE_RECIBE), texto)});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, the sender, UCS-2 text. */
    static byte[] pdu(String remitente, String texto) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean internacional = remitente.startsWith("+");
        String digitos = internacional ? remitente.substring(1) : remitente;
        out.write(0x00);
        out.write(0x04);
        out.write(digitos.length());
        out.write(internacional ? 0x91 : 0x81);
        for (int i = 0; i < digitos.length(); i += 2) {
            int alto = i + 1 < digitos.length() ? digitos.charAt(i + 1) - '0' : 0x0F;
            out.write(alto << 4 | (digitos.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x08);
        out.writeBytes(new byte[]{0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00});
        byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_16BE);
        out.write(cuerpo.length);
        out.writeBytes(cuerpo);
        return out.toByteArray();
    }

    private String palabra(int id) {
        return app.getString(id);
    }

    private static String dinero(double valor) {
        return String.format(Locale.US, "%.2f", valor);
    }
}
