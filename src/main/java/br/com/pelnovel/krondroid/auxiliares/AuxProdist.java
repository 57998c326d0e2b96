/*
 * Holds shared state for voltage readings in public static fields, and on each instance checks
 * four voltage limits: adequate and precarious, each with an upper and a lower value. checar runs
 * each text entry through verificarInconsistencia in a fixed order and stops at the first one that
 * is blank, unparsable or outside 0 to 999900. Once all four parse, it multiplies each by its
 * scale and checks how the limits are ordered, showing one error dialog for the first problem
 * found. The scaled limits stay in instance fields, which the getters return after checar has run.
 */
package br.com.pelnovel.krondroid.auxiliares;

import android.content.Context;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.util.KDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AuxProdist {

    public static int qtdAndamento ;
    public static int qtdFinalizada ;
    public static int qtdAmostrasConfigurada;
    public static int qtdMinMax;
    public static ArrayList<HashMap<String, String>> myListTRP = new ArrayList<>();
    public static int qtdLeituras = 0;
    public static String[] DRP_DRC = new String[6];
    public static String DRP_Andamento, DRC_Andamento, DRP_U3_Andamento, DRC_U3_Andamento, DRP_U2_Andamento, DRC_U2_Andamento, DRP_U1_Andamento, DRC_U1_Andamento;
    public static String DRP1008, DRC1008, DRP_U3_1008, DRC_U3_1008, DRP_U2_1008, DRC_U2_1008, DRP_U1_1008, DRC_U1_1008;
    public static int Progresso = 0;
    public static String inicioData, inicioHora;
    public static String[] Faixa = new String[42];
    public static String andamento = "", finalizada = "", ultimaLeituraRealizada = "", filename = "", extension = "";
    public static String IMT, IMTF1, IMTF2, IMTF3, EMT, ELT, AMT, ALT, ILT;
    public static String ITT, ITTF1, ITTF2, ITTF3, ETT, ATT;
    public static String ILTF1, ILTF2, ILTF3;
    public static String adequadaLimInferior, adequadaLimSuperior, precariaLimInferior, precariaLimSuperior;
    public static byte[] cDataInicioLeituras = new byte[3], cHoraInicioLeituras = new byte[3], cDataFimLeituras = new byte[3], cHoraFimLeituras = new byte[3], cDataInicioAndamento = new byte[3], cHoraInicioAndamento = new byte[3], cDataFimAndamento = new byte[3], cHoraFimAndamento = new byte[3];
    /**
     * Before checar runs, these float fields are zero. Each one becomes NaN if its own entry fails
     * to parse. If a later entry fails, the earlier entries are parsed but left unscaled, because
     * scaling happens only after all four succeed.
     */
    private float floatAdeqSup;
    private float floatPrecSup;
    private float floatAdeqInf;
    private float floatPrecInf;

    public static ArrayList<Float> TRP_FaseA = new ArrayList<>();
    public static ArrayList<Float> TRP_FaseB = new ArrayList<>();
    public static ArrayList<Float> TRP_FaseC = new ArrayList<>();

    public static ArrayList<Short> faseA = new ArrayList<>();    //array com as tensoes da faseA utilizadas na questao dos maximos e minimos
    public static ArrayList<Short> faseB = new ArrayList<>();    //array com as tensoes da faseB utilizadas na questao dos maximos e minimos
    public static ArrayList<Short> faseC = new ArrayList<>();    //array com as tensoes da faseC utilizadas na questao dos maximos e minimos

    /**
     * Starts at Float.MIN_VALUE, which is the smallest positive float, not the most negative one,
     * so any reading above zero will replace it in a running maximum.
     */
    public static float maxTensao = Float.MIN_VALUE;
    /**
     * Starts at the largest float, so any real reading is smaller and replaces it.
     */
    public static float minTensao = Float.MAX_VALUE;

    private final Context context;

    public AuxProdist(Context context) {
        this.context = context;
    }

    public float getAdeqSup() {
        return floatAdeqSup;
    }
    public float getPrecSup() {
        return floatPrecSup;
    }
    public float getAdeqInf() {
        return floatAdeqInf;
    }
    public float getPrecInf() {
        return floatPrecInf;
    }

    /**
     * Returns true only when all four entries parse within range and the scaled values keep the
     * order precInf <= adeqInf <= adeqSup <= precSup. Each failure has already shown its own
     * dialog, so callers only need to act on the boolean.
     */
    public boolean checar(String adeqSup, int escalaAdeqSup, String adeqInf, int escalaAdeqInf, String precSup, int escalaPrecSup, String precInf, int escalaPrecInf) {

        int id;
        boolean mTrue = true;
        // This is the localized joining word, with spaces around it, placed between the two limit
        // names in each ordering error message.
        String e = " " + context.getString(R.string.e) + " ";
        String mensagem;

        String saoInconsistentes = " " + context.getString(R.string.adequada_precaria_inconsistencia);

        // Before each parse, id is set to that limit's error resource, so any dialog names the
        // entry that failed.
        id = R.string.adequada_superior_invalida;
        floatAdeqSup = verificarInconsistencia(adeqSup, 0, 999900, id);
        if (Float.isNaN(floatAdeqSup)) {
            mTrue = false;
        } else {
            id = R.string.adequada_inferior_invalida;
            floatAdeqInf = verificarInconsistencia(adeqInf, 0, 999900, id);
            if (Float.isNaN(floatAdeqInf)) {
                mTrue = false;
            } else {
                id = R.string.precaria_superior_invalida;
                floatPrecSup = verificarInconsistencia(precSup, 0, 999900, id);
                if (Float.isNaN(floatPrecSup)) {
                    mTrue = false;
                } else {
                    id = R.string.precaria_inferior_invalida;
                    floatPrecInf = verificarInconsistencia(precInf, 0, 999900, id);
                    if (Float.isNaN(floatPrecInf)) {
                        mTrue = false;
                    } else {
                        String superior = " " + context.getString(R.string.limite_superior);
                        String inferior = " " + context.getString(R.string.limite_inferior);
                        String adequada = context.getString(R.string.configuracoes_tensao_adequada);
                        String precaria = context.getString(R.string.configuracoes_tensao_precaria);

                        // Scaling happens after the range check, so the 0 to 999900 bound applies
                        // to the value as typed. For example, "2.2" with scale 100 passes the
                        // check and becomes 220.
                        floatAdeqSup = floatAdeqSup * (float) escalaAdeqSup;
                        floatAdeqInf = floatAdeqInf * (float) escalaAdeqInf;
                        floatPrecSup = floatPrecSup * (float) escalaPrecSup;
                        floatPrecInf = floatPrecInf * (float) escalaPrecInf;

                        //verifica inconsistência existente entre os valores informadas para os limites de tensão
                        if (floatPrecSup < floatAdeqSup) {
                            // The else-if chain reports only the first broken pair. For example,
                            // with adeqSup 240 and precSup 230, the first test fires and names
                            // precarious upper and adequate upper, even if other pairs are also
                            // out of order.
                            mensagem = precaria + superior + e + adequada + superior + saoInconsistentes;
                            KDialog.showErrorDialog(context, mensagem);
                            mTrue = false;
                        } else if (floatPrecSup < floatAdeqInf) {
                            mensagem = precaria + superior + e + adequada + inferior + saoInconsistentes;
                            KDialog.showErrorDialog(context, mensagem);
                            mTrue = false;
                        } else if (floatPrecSup < floatPrecInf) {
                            mensagem = precaria + superior + e + precaria + inferior + saoInconsistentes;
                            KDialog.showErrorDialog(context, mensagem);
                            mTrue = false;
                        } else if (floatAdeqSup < floatAdeqInf) {
                            mensagem = adequada + superior + e + adequada + inferior + saoInconsistentes;
                            KDialog.showErrorDialog(context, mensagem);
                            mTrue = false;
                        } else if (floatAdeqSup < floatPrecInf) {
                            mensagem = adequada + superior + e + precaria + inferior + saoInconsistentes;
                            KDialog.showErrorDialog(context, mensagem);
                            mTrue = false;
                        } else if (floatAdeqInf < floatPrecInf) {
                            mensagem = adequada + inferior + e + precaria + inferior + saoInconsistentes;
                            KDialog.showErrorDialog(context, mensagem);
                            mTrue = false;
                        }
                    }
                }
            }
        }

        return mTrue;
    }


    /**
     * Parses one limit entry and returns it as a float, or returns NaN after showing the dialog
     * for resource id. The input is rejected when it is empty, when it is below min or above max
     * (both bounds inclusive), or when any exception occurs. A null string makes equals throw, so
     * it also ends up as NaN.
     */
    private float verificarInconsistencia(String string, int min, int max, int id) {
        float mFloat = Float.NaN;
        String mensagem = context.getString(id);

        try {
            if (string.equals("")) {
                KDialog.showErrorDialog(context, mensagem);
            } else {
                // Float.parseFloat trims surrounding whitespace and accepts exponent forms such as
                // "1e3". A value like "Infinity" parses but then fails the max bound.
                mFloat = Float.parseFloat(string);
                if (mFloat < min || mFloat > max) {
                    mFloat = Float.NaN;
                    KDialog.showErrorDialog(context, mensagem);
                }
            }
        } catch (Exception e) {
            mFloat = Float.NaN;
            KDialog.showErrorDialog(context, mensagem);
        }

        return mFloat;
    }
}
