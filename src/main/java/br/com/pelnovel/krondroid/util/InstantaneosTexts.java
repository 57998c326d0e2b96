/*
 * Turns a numeric measurement-mode code (the constants 0 to 13 below) into the texts of the
 * instant-readings screen: three register labels A, B and C with a unit for each, a full and a
 * short header title read from string resources, and a header unit. Every method is a static
 * switch on the same code, so a screen passes one code to all of them and gets matching labels and
 * units. An unknown code is logged through KLog and returns "<...>", except in umTop, which falls
 * back to "Hz". The titles of the two three-phase modes also depend on the static Medidor.TL, read
 * at call time.
 */
package br.com.pelnovel.krondroid.util;

import android.content.Context;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.model.Medidor;

import java.util.Locale;

/**
 * Classe usada para gerar os textos automáticos da tela de instantâneos do
 * equipamento. Aqui, centralizamos a produção de todos esses textos num único
 * arquivo.
 *
 * Utiliza-se os seguintes prefixos:
 *  "reg" -> label de texto de um registrador qualquer;
 *  "um" -> unidade de medida de um registrador;
 *  "getTitulo( )" -> label de cabeçalho do gauge de instantâneos do medidor;
 *  "umTop" -> unidade do label de cabeçalho do gauge de instantâneos do medidor;
 */
public class InstantaneosTexts {
    /**
     * Prefix of the log tag; each method appends its own name, giving tags such as
     * "InstantaneosTexts regA ".
     */
    private static final String TAG = "InstantaneosTexts ";
    /**
     * Mode codes passed as NORM to every method; they run without gaps from 0 to 13, and a code
     * with no case in a switch gets that method's error fallback.
     */
    public static final int TENSAO_FF = 0;
    public static final int TENSAO_FN = 1;
    public static final int TRIFASICO_1 = 2;
    public static final int TRIFASICO_2 = 3;
    public static final int CORRENTE = 4;
    public static final int POTENCIA_ATIVA = 5;
    public static final int POTENCIA_REATIVA = 6;
    public static final int POTENCIA_APARENTE = 7;
    public static final int FREQUENCIA = 8;
    public static final int THD_TENSAO = 9;
    public static final int THD_CORRENTE = 10;
    public static final int THD_AGRUPAMENTO_TENSAO = 11;
    public static final int THD_AGRUPAMENTO_CORRENTE = 12;
    public static final int FATOR_POTENCIA = 13;

    /**
     * Label of the first register slot. Modes that share a phase set share a label: TENSAO_FN and
     * both voltage THD modes all give "Va", the three current modes give "Ia", and the power,
     * frequency and power-factor modes give "La".
     */
    public static String regA(int NORM) {
        String regA = "";
        switch (NORM) {
            case TENSAO_FF:
                regA = "Vab";
                break;
            case TENSAO_FN:
            case THD_TENSAO:
            case THD_AGRUPAMENTO_TENSAO:
                regA = "Va";
                break;
            case TRIFASICO_1:
                regA = "V0";
                break;
            case TRIFASICO_2:
                regA = "FP";
                break;
            case CORRENTE:
            case THD_CORRENTE:
            case THD_AGRUPAMENTO_CORRENTE:
                regA = "Ia";
                break;
            case POTENCIA_ATIVA:
            case POTENCIA_REATIVA:
            case POTENCIA_APARENTE:
            case FREQUENCIA:
            case FATOR_POTENCIA:
                regA = "La";
                break;
            default:
                // Unknown code: the error is logged and a placeholder is returned instead of
                // throwing, so the caller always gets a non-null string.
                KLog.e(TAG + "regA ", "Requisição inválida!");
                regA = "<...>";
                break;
        }
        return regA;
    } // fim regA(int NORM)

    /**
     * Unit shown beside slot A for the same code, paired with regA: TRIFASICO_1 gives "V0" in "V",
     * while TRIFASICO_2 gives "FP" with an empty unit.
     */
    public static String umA(int NORM) {
        String umA = "";
        switch (NORM) {
            case TENSAO_FF:
            case TENSAO_FN:
            case TRIFASICO_1:
                umA = "V";
                break;
            case TRIFASICO_2:
                // An empty unit is a valid result here and is distinct from the "<...>" error
                // value.
                umA = "";
                break;
            case CORRENTE:
                umA = "A";
                break;
            case POTENCIA_ATIVA:
                umA = "W";
                break;
            case POTENCIA_REATIVA:
                umA = "VAr";
                break;
            case POTENCIA_APARENTE:
                umA = "VA";
                break;
            case FREQUENCIA:
                umA = "Hz";
                break;
            case THD_TENSAO:
            case THD_CORRENTE:
            case THD_AGRUPAMENTO_TENSAO:
            case THD_AGRUPAMENTO_CORRENTE:
                umA = "%";
                break;
            case FATOR_POTENCIA:
                umA = "";
                break;
            default:
                KLog.e(TAG + "umA ", "Requisição inválida!");
                umA = "<...>";
                break;
        }
        return umA;
    } // fim umA(int NORM)

    /**
     * Label of slot B. In the three-phase modes this slot carries a second quantity: TRIFASICO_1
     * gives "I0" and TRIFASICO_2 gives "Q0", and umB gives their units as "A" and "VAr".
     */
    public static String regB(int NORM) {
        String regB = "";
        switch (NORM) {
            case TENSAO_FF:
                regB = "Vbc";
                break;
            case TENSAO_FN:
            case THD_TENSAO:
            case THD_AGRUPAMENTO_TENSAO:
                regB = "Vb";
                break;
            case TRIFASICO_1:
                regB = "I0";
                break;
            case TRIFASICO_2:
                regB = "Q0";
                break;
            case CORRENTE:
            case THD_CORRENTE:
            case THD_AGRUPAMENTO_CORRENTE:
                regB = "Ib";
                break;
            case POTENCIA_ATIVA:
            case POTENCIA_REATIVA:
            case POTENCIA_APARENTE:
            case FATOR_POTENCIA:
                regB = "Lb";
                break;
            case FREQUENCIA:
                // FREQUENCIA leaves slot B blank with a single space rather than an empty string,
                // while umB still returns "Hz" for it.
                regB = " ";
                break;
            default:
                KLog.e(TAG + "regB ", "Requisição inválida!");
                regB = "<...>";
                break;
        }
        return regB;
    } // fim regB(int NORM)

    /**
     * Unit of slot B; CORRENTE and TRIFASICO_1 both give "A".
     */
    public static String umB(int NORM) {
        String umB = "";
        switch (NORM) {
            case TENSAO_FF:
            case TENSAO_FN:
                umB = "V";
                break;
            case TRIFASICO_1:
                umB = "A";
                break;
            case TRIFASICO_2:
                umB = "VAr";
                break;
            case CORRENTE:
                umB = "A";
                break;
            case POTENCIA_ATIVA:
                umB = "W";
                break;
            case POTENCIA_REATIVA:
                umB = "VAr";
                break;
            case POTENCIA_APARENTE:
                umB = "VA";
                break;
            case FREQUENCIA:
                umB = "Hz";
                break;
            case THD_TENSAO:
            case THD_CORRENTE:
            case THD_AGRUPAMENTO_TENSAO:
            case THD_AGRUPAMENTO_CORRENTE:
                umB = "%";
                break;
            case FATOR_POTENCIA:
                umB = "";
                break;
            default:
                KLog.e(TAG + "umB ", "Requisição inválida!");
                umB = "<...>";
                break;
        }
        return umB;
    } // fim umB(int NORM)

    /**
     * Label of slot C. For FREQUENCIA it is "IEC" and umC returns a single space, so the frequency
     * mode reads "La" "Hz", " " "Hz", "IEC" " " across the three slots.
     */
    public static String regC(int NORM) {
        String regC = "";
        switch (NORM) {
            case TENSAO_FF:
                regC = "Vca";
                break;
            case TENSAO_FN:
            case THD_TENSAO:
            case THD_AGRUPAMENTO_TENSAO:
                regC = "Vc";
                break;
            case TRIFASICO_1:
                regC = "P0";
                break;
            case TRIFASICO_2:
                regC = "S0";
                break;
            case CORRENTE:
            case THD_CORRENTE:
            case THD_AGRUPAMENTO_CORRENTE:
                regC = "Ic";
                break;
            case POTENCIA_ATIVA:
            case POTENCIA_REATIVA:
            case POTENCIA_APARENTE:
            case FATOR_POTENCIA:
                regC = "Lc";
                break;
            case FREQUENCIA:
                regC = "IEC";
                break;
            default:
                KLog.e(TAG + "regC ", "Requisição inválida!");
                regC = "<...>";
                break;
        }
        return regC;
    } // fim regC(int NORM)

    /**
     * Unit of slot C, matching regC: TRIFASICO_1 pairs "P0" with "W", and TRIFASICO_2 pairs "S0"
     * with "VA".
     */
    public static String umC(int NORM) {
        String umC = "";
        switch (NORM) {
            case TENSAO_FF:
            case TENSAO_FN:
                umC = "V";
                break;
            case TRIFASICO_1:
                umC = "W";
                break;
            case TRIFASICO_2:
                umC = "VA";
                break;
            case CORRENTE:
                umC = "A";
                break;
            case POTENCIA_ATIVA:
                umC = "W";
                break;
            case POTENCIA_REATIVA:
                umC = "VAr";
                break;
            case POTENCIA_APARENTE:
                umC = "VA";
                break;
            case FREQUENCIA:
                umC = " ";
                break;
            case THD_TENSAO:
            case THD_CORRENTE:
            case THD_AGRUPAMENTO_TENSAO:
            case THD_AGRUPAMENTO_CORRENTE:
                umC = "%";
                break;
            case FATOR_POTENCIA:
                umC = "";
                break;
            default:
                KLog.e(TAG + "umC ", "Requisição inválida!");
                umC = "<...>";
                break;
        }
        return umC;
    } // fim umC(int NORM)
    
    /**
     * Full header title of the gauge. The switch only picks a string resource id; the text is then
     * fetched through the given Context and upper-cased, so it follows the app's current language.
     * An unknown code returns "<...>" early, before any resource lookup.
     */
    public static String getTitulo(int NORM, Context context) {
    	// Placeholder only: each case assigns a real id, and the default returns before id is
    	// read.
    	int id = 0;
        switch (NORM) {
            case TENSAO_FF:
                id = R.string.tensaoff;
                break;
            case TENSAO_FN:
                id = R.string.tensaofn;
                break;
            case TRIFASICO_1:
                // Medidor.TL is read on every call, so the same code can give a different title if
                // that static field changes between calls; TL == 1 selects the totals texts, and
                // any other value selects the three-phase ones.
                if (Medidor.TL == 1) {
                    id = R.string.totais1;
                } else {
                    id = R.string.trifasico1;
                }
                break;
            case TRIFASICO_2:
                if (Medidor.TL == 1) {
                    id = R.string.totais2;
                } else {
                    id = R.string.trifasico2;
                }
                break;
            case CORRENTE:
                id = R.string.corrente;
                break;
            case POTENCIA_ATIVA:
                id = R.string.potencia_ativa;
                break;
            case POTENCIA_REATIVA:
                id = R.string.potencia_reativa;
                break;
            case POTENCIA_APARENTE:
                id = R.string.potencia_aparente;
                break;
            case FREQUENCIA:
                id = R.string.frequencia;
                break;
            case THD_TENSAO:
                id = R.string.thd_tensao;
                break;
            case THD_CORRENTE:
                id = R.string.thd_corrente;
                break;
            case THD_AGRUPAMENTO_TENSAO:
                id = R.string.thd_agrup_tensao;
                break;
            case THD_AGRUPAMENTO_CORRENTE:
                id = R.string.thd_agrup_corrente;
                break;
            case FATOR_POTENCIA:
                id = R.string.fator_potencia_titulo;
                break;
            default:
                KLog.e(TAG + "getTitulo() ", "Requisição inválida!");
                return "<...>";
		}
        // Locale.US keeps the upper-casing independent of the device locale, which avoids rules
        // such as the Turkish dotless i.
        return context.getString(id).toUpperCase(Locale.US);
    } 
    
    /**
     * Short counterpart of getTitulo: same flow, same Medidor.TL choice for the three-phase modes,
     * and the same upper-casing, but it uses the *_small resources.
     */
    public static String getSmallTitulo(int NORM, Context context) {
    	int id = 0;
        switch (NORM) {
            case TENSAO_FF:
                id = R.string.tensaoff_small;
                break;
            case TENSAO_FN:
                id = R.string.tensaofn_small;
                break;
            case TRIFASICO_1:
                if (Medidor.TL == 1) {
                    id = R.string.totais1_small;
                } else {
                    id = R.string.trifasico1_small;
                }
                break;
            case TRIFASICO_2:
                if (Medidor.TL == 1) {
                    id = R.string.totais2_small;
                } else {
                    id = R.string.trifasico2_small;
                }
                break;
            case CORRENTE:
                id = R.string.corrente_small;
                break;
            case POTENCIA_ATIVA:
                id = R.string.potencia_ativa_small;
                break;
            case POTENCIA_REATIVA:
                id = R.string.potencia_reativa_small;
                break;
            case POTENCIA_APARENTE:
                id = R.string.potencia_aparente_small;
                break;
            case FREQUENCIA:
                id = R.string.frequencia_small;
                break;
            case THD_TENSAO:
                id = R.string.thd_tensao_small;
                break;
            case THD_CORRENTE:
                id = R.string.thd_corrente_small;
                break;
            case THD_AGRUPAMENTO_TENSAO:
                id = R.string.thd_agrup_tensao_small;
                break;
            case THD_AGRUPAMENTO_CORRENTE:
                id = R.string.thd_agrup_corrente_small;
                break;
            default:
                KLog.e(TAG + "getSmallTitulo() ", "Requisição inválida!");
                return "<...>";
		}
        return context.getString(id).toUpperCase(Locale.US);
    }
    
    /**
     * Unit of the header label. It starts as "Hz" and most codes keep it; CORRENTE gives "A" and
     * FREQUENCIA gives "V". Unlike the other methods, an unknown code is logged but still yields
     * "Hz", never "<...>".
     */
    public static String umTop(int NORM) {
        String umTop = "Hz";

        switch (NORM) {
            case TENSAO_FF:
            case TENSAO_FN:
            case TRIFASICO_1:
            case TRIFASICO_2:
            case POTENCIA_ATIVA:
            case POTENCIA_REATIVA:
            case POTENCIA_APARENTE:
            case THD_TENSAO:
            case THD_CORRENTE:
            case THD_AGRUPAMENTO_TENSAO:
            case THD_AGRUPAMENTO_CORRENTE:
                umTop = "Hz";
                break;
            case CORRENTE:
                umTop = "A";
                break;
            case FREQUENCIA:
                umTop = "V";
                break;
            default:
                KLog.e(TAG + "umTop ", "Requisição inválida!");
                umTop = "Hz";
                break;
        } // fim switch(top)
        return umTop;
    } // fim umTop()
} // fim classe InstantaneosTexts
