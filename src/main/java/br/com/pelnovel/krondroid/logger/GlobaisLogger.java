/*
 * Process-wide flags that steer the logger polling loop, plus the broadcast actions and extra keys
 * used to report the end of reading, the save result and connection errors.
 */
package br.com.pelnovel.krondroid.logger;

public class GlobaisLogger {


    /**
     * While true, each polling pass appends readings; PARAR_LEITURA clears it on the next append
     * pass.
     */
    public static boolean INICIAR_LEITURA = false;
    public static boolean PARAR_LEITURA = false;
    public static boolean SALVAR_LEITURA = false;
    public static boolean TIMER_LEITURA = false;
    public static boolean TIMER1_ATIVO = false;
    public static boolean TIMER2_ATIVO = false;

    public static final String LEITURA_FIM = "br.com.pelnovel.krondroid.LOGGER_LEITURA_FINALIZADA";
    public static final String LEITURA_RESULTADO_SALVAR = "br.com.pelnovel.krondroid.LOGGER_RESULTADO_SALVAR";
    public static final String ERRO_CONEXAO = "br.com.pelnovel.krondroid.LOGGER_ERRO_CONEXAO";
    public static final String CONTINUAR_LEITURA_TAG = "LOGGER_CONTINUAR_LEITURA_TAG";
    public static final String RESULTADO_LEITURA_TAG = "LOGGER_RESULTADO_LEITURA_TAG";
}
