/*
 * Reads a partitioned mass memory over Modbus through Globais.modbus and exports it to a file. It
 * fetches the up to ten recorded quantities, a control block, the recording status and the
 * per-area block counts and tags, then reads the stored records and decodes them into text
 * columns. Every method is static, and working state sits in static fields of AuxMemoriaMassa and
 * Globais, including the response buffer bufResp, which each read overwrites. Two of these calls
 * running at once would therefore clobber each other's responses. The expected order is
 * realizarPreLeitura to position setorI and bloco on the selected area, then lerMM once per record
 * until it broadcasts completion or cancellation, then exportar, which consumes the lists; each
 * step is reported to the screen by a broadcast Intent on Globais.contextoAtual.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Context;
import android.content.Intent;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxMemoriaMassa;
import br.com.pelnovel.krondroid.auxiliares.GrandezasMemoriaMassa;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;
import br.com.pelnovel.krondroid.util.Storage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class MemoriaMassaParticionadaCB {

    /**
     * The trailing space lets log tags read as "MemoriaMassaParticionadaCB lerMM()" when a method
     * name is appended.
     */
    private static final String TAG = "MemoriaMassaParticionadaCB ";

    /**
     * Refreshes only the summary shown on the control-block screen: quantities, control block,
     * status, partition mode, block counts, tags and column titles. It leaves the reading position
     * alone. It returns true, after broadcasting, once the first three reads succeed, even if a
     * later partition or tag read fails; those failures are only logged inside the helpers.
     */
    public static boolean lerQuantidade() {
        boolean sucesso = false;

        // The && chain short-circuits. If identificarGrandezas fails, the control block and status
        // are not read at all, and nothing after this point runs.
        if (identificarGrandezas() && lerBlocoControle() && lerFourStatusMM()) {

            // Ler status gravacao
            if (ModoDeInicioManual()) {
                // LerStatusGravacao returns true when recording is stopped, so the label names the
                // action the user can take next: start when stopped, stop when running. A null
                // label means the start mode is not manual, and the toggle is then not offered.
                if (LerStatusGravacao())
                    AuxMemoriaMassa.statusGravacao = "Iniciar armazenamento";
                else
                    AuxMemoriaMassa.statusGravacao = "Parar armazenamento da área";
            } else   AuxMemoriaMassa.statusGravacao = null;

            // The block counts and tags are only read when the partition-mode register itself was
            // read; on failure MMParticionada keeps whatever value it had before.
            if (MemoriaParticionada()) {

                if (AuxMemoriaMassa.MMParticionada) {
                    // This must run before LeTAGs, because LeTAGs copies qntdBlocoPorArea[i] into
                    // each area's label.
                    LeQntdTodosBlocos();

                    // Ler a TAG das 10 áreas em flash
                    LeTAGs();

                } else {
                    // In single-area mode only qntdBlocoPorArea[0] is filled, so the selected area
                    // index has to be 0 for preAjusteLeituraPart to find a meaningful count.
                    LeQntdBlocoUnico();

                    // Ler a UMA TAGs áreas em flash
                    LeTAG_um();
                }

            }


            // Column titles are cached in AuxMemoriaMassa.colunaTitulo, which the three file
            // writers read later for their header rows.
            configurarColunas();

            // Sent only on the success path; when the first reads fail, the method returns false
            // without broadcasting.
            Intent intent2 = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_BLOCO_DE_CONTROLE");
            Globais.contextoAtual.sendBroadcast(intent2);
            sucesso = true;

        }
        return sucesso;
    }

    /**
     * Does everything lerQuantidade does, then prepares a record read of the selected area. It
     * resets the counters, loads the block limit of the current sector, skips ahead past the
     * earlier areas, and broadcasts the start of reading. It returns true only if the block limit
     * for the starting sector was read, because lerMM needs blocoCount to detect the end of a
     * sector.
     */
    public static boolean realizarPreLeitura() {
        boolean sucesso = false;


        if (identificarGrandezas() && lerBlocoControle() && lerFourStatusMM()) {

            // Ler status gravacao
            if (ModoDeInicioManual()) {
                if (LerStatusGravacao())
                    AuxMemoriaMassa.statusGravacao = "Iniciar armazenamento";
                else
                    AuxMemoriaMassa.statusGravacao = "Parar armazenamento da área";
            } else   AuxMemoriaMassa.statusGravacao = null;


            if (MemoriaParticionada()) {

                if (AuxMemoriaMassa.MMParticionada) {
                    LeQntdTodosBlocos();

                    // Ler a TAG das 10 áreas em flash
                    LeTAGs();

                } else {
                    LeQntdBlocoUnico();

                    // Ler a UMA TAGs áreas em flash
                    LeTAG_um();
                }

            }

            configurarColunas();

            // bloco is the position inside the current sector and andamento counts records read so
            // far; lerMM stops once andamento reaches qntdBlocosNaAreaSelecionada.
            AuxMemoriaMassa.bloco = 0;
            AuxMemoriaMassa.andamento = 0;

            // setorI was just loaded from the control block by lerBlocoControle, so this reads the
            // block limit of the sector where the walk to the selected area begins.
            if (lerLimiteBloco()) {
                // Moves setorI and bloco forward past every block that belongs to areas before
                // AuxMemoriaMassa.areaSelecionadaMMPart.
                preAjusteLeituraPart();

                // The pre-reading flag is cleared only on success; on failure it is left as the
                // caller set it.
                Globais.TELA_MEMORIA_MASSA_PARTICIONADA_PRE_LEITURA_ANDAMENTO = false;
                Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_INICIAR_LEITURA");
                Globais.contextoAtual.sendBroadcast(intent);
                sucesso = true;
            }

        }
        return sucesso;
    }

    /**
     * Reads at most one record per call. The caller is expected to call it again after each
     * PROGRESSO broadcast until LEITURA_CONCLUIDA or CANCELAR arrives. If the packet for the
     * current block is invalid, no counter moves, so the next call retries the same setorI and
     * bloco.
     */
    public static void lerMM() {

        // When andamento reaches the area's block count, or the count is 0 or negative, the else
        // branch reports completion instead of reading.
        if (AuxMemoriaMassa.andamento < AuxMemoriaMassa.qntdBlocosNaAreaSelecionada) {

            // Cancellation is checked before each read, so at most one more record is read after
            // the user cancels.
            if (Globais.TELA_MEMORIA_MASSA_PARTICIONADA_CANCELAR_LEITURA) {
                Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO = false;
                Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_CANCELAR");
                Globais.contextoAtual.sendBroadcast(intent);
            } else {
                // With no known limit, this call only loads blocoCount for the current sector and
                // reads nothing. The next call then takes the normal path.
                if (AuxMemoriaMassa.blocoCount == 0) {
                    lerLimiteBloco();
                } else {
                    // The current sector is used up, so reading moves to block 0 of the next
                    // sector and reloads its limit. As in preAjusteLeituraPart, setorI wraps to
                    // 0 past the last sector.
                    if (AuxMemoriaMassa.bloco >= AuxMemoriaMassa.blocoCount) {
                        AuxMemoriaMassa.setorI++;
                        AuxMemoriaMassa.bloco = 0;
                        if (AuxMemoriaMassa.setorI > (AuxMemoriaMassa.qntdSetoresNaMemoria - 1))
                            AuxMemoriaMassa.setorI = 0;
                        lerLimiteBloco();
                    }

                    // registros, computed in lerBlocoControle, is the record length in 16-bit
                    // registers. It grows with gCount, so the response holds the clock plus three
                    // 3-byte values per quantity.
                    AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadFileRecord(AuxMemoriaMassa.setorI, AuxMemoriaMassa.bloco, AuxMemoriaMassa.registros);

                    // An invalid packet leaves the lists and counters unchanged and sends no
                    // progress broadcast.
                    if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {


                        // Fills AuxMemoriaMassa.bufHora from response bytes 1 to 5 before any
                        // value is decoded, so each record's date and time are stored even if
                        // decoding a value throws.
                        unzipClockMM(AuxMemoriaMassa.bufResp);
                        // %02x prints each clock byte as two hex digits, so a byte 0x09 in
                        // bufHora[2] becomes "09" and 0x25 becomes "25". The date is ordered
                        // day/month/year from bufHora[3], [4] and [5].
                        String hora = String.format("%02x:%02x:%02x", AuxMemoriaMassa.bufHora[2], AuxMemoriaMassa.bufHora[1], AuxMemoriaMassa.bufHora[0]);
                        String data = String.format("%02x/%02x/%02x", AuxMemoriaMassa.bufHora[3], AuxMemoriaMassa.bufHora[4], AuxMemoriaMassa.bufHora[5]);
                        // iData grows by exactly one per successful packet. Its size is the record
                        // count that the NaN padding below and the export loop in exportar both
                        // rely on.
                        AuxMemoriaMassa.iData.add(data);
                        AuxMemoriaMassa.iHora.add(hora);

                        try {
                            // Quantity k (1-based) starts at byte 6 + 9·(k−1) of the response:
                            // value, minimum average and maximum average at +0, +3 and +6. For
                            // quantity 1 that gives offsets 6, 9 and 12.
                            if (AuxMemoriaMassa.gCount >= 1) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG1, AuxMemoriaMassa.bufResp, 6);
                                // Locale.US forces a dot, which is then swapped for a comma, so
                                // the stored text has a comma decimal whatever the device locale:
                                // 12.3456 becomes "12,346".
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_um.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG1, AuxMemoriaMassa.bufResp, 9);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_um_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG1, AuxMemoriaMassa.bufResp, 12);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_um_mediaMax.add(aux.replace('.', ','));
                            }

                            // Quantity 2 starts at 6 + 9 = 15, so its three values come from
                            // offsets 15, 18 and 21.
                            if (AuxMemoriaMassa.gCount >= 2) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG2, AuxMemoriaMassa.bufResp, 15);
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_dois.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG2, AuxMemoriaMassa.bufResp, 18);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_dois_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG2, AuxMemoriaMassa.bufResp, 21);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_dois_mediaMax.add(aux.replace('.', ','));
                            }

                            // Quantity 3 starts at 6 + 18 = 24.
                            if (AuxMemoriaMassa.gCount >= 3) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG3, AuxMemoriaMassa.bufResp, 24);
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_tres.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG3, AuxMemoriaMassa.bufResp, 27);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_tres_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG3, AuxMemoriaMassa.bufResp, 30);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_tres_mediaMax.add(aux.replace('.', ','));
                            }

                            if (AuxMemoriaMassa.gCount >= 4) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG4, AuxMemoriaMassa.bufResp, 33);
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_quatro.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG4, AuxMemoriaMassa.bufResp, 36);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_quatro_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG4, AuxMemoriaMassa.bufResp, 39);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_quatro_mediaMax.add(aux.replace('.', ','));
                            }

                            if (AuxMemoriaMassa.gCount >= 5) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG5, AuxMemoriaMassa.bufResp, 42);
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_cinco.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG5, AuxMemoriaMassa.bufResp, 45);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_cinco_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG5, AuxMemoriaMassa.bufResp, 48);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_cinco_mediaMax.add(aux.replace('.', ','));
                            }

                            if (AuxMemoriaMassa.gCount >= 6) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG6, AuxMemoriaMassa.bufResp, 51);
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_seis.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG6, AuxMemoriaMassa.bufResp, 54);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_seis_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG6, AuxMemoriaMassa.bufResp, 57);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_seis_mediaMax.add(aux.replace('.', ','));
                            }

                            if (AuxMemoriaMassa.gCount >= 7) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG7, AuxMemoriaMassa.bufResp, 60);
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_sete.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG7, AuxMemoriaMassa.bufResp, 63);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_sete_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG7, AuxMemoriaMassa.bufResp, 66);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_sete_mediaMax.add(aux.replace('.', ','));
                            }

                            if (AuxMemoriaMassa.gCount >= 8) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG8, AuxMemoriaMassa.bufResp, 69);
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_oito.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG8, AuxMemoriaMassa.bufResp, 72);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_oito_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG8, AuxMemoriaMassa.bufResp, 75);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_oito_mediaMax.add(aux.replace('.', ','));
                            }

                            if (AuxMemoriaMassa.gCount >= 9) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG9, AuxMemoriaMassa.bufResp, 78);
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_nove.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG9, AuxMemoriaMassa.bufResp, 81);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_nove_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG9, AuxMemoriaMassa.bufResp, 84);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_nove_mediaMax.add(aux.replace('.', ','));
                            }

                            // Quantity 10 starts at 6 + 81 = 87, so its last value spans bytes 93
                            // to 95. This matches the registros size computed for gCount 10.
                            if (AuxMemoriaMassa.gCount >= 10) {
                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG10, AuxMemoriaMassa.bufResp, 87);
                                String aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_dez.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG10, AuxMemoriaMassa.bufResp, 90);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_dez_mediaMin.add(aux.replace('.', ','));

                                AuxMemoriaMassa.value = extrairMemoria(AuxMemoriaMassa.byG10, AuxMemoriaMassa.bufResp, 93);
                                aux = String.format(Locale.US, "%.3f", AuxMemoriaMassa.value);
                                AuxMemoriaMassa.grandeza_dez_mediaMax.add(aux.replace('.', ','));
                            }
                        } catch (Exception ex) {
                            // On any exception, every list still missing this record gets a
                            // "NaN" entry. This lets the export's remove(0) still find exactly one
                            // entry per record for the active quantities.
                            if (AuxMemoriaMassa.grandeza_um.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_um.add("NaN");
                            if (AuxMemoriaMassa.grandeza_um_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_um_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_um_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_um_mediaMax.add("NaN");
                            if (AuxMemoriaMassa.grandeza_dois.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dois.add("NaN");
                            if (AuxMemoriaMassa.grandeza_dois_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dois_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_dois_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dois_mediaMax.add("NaN");
                            if (AuxMemoriaMassa.grandeza_tres.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_tres.add("NaN");
                            if (AuxMemoriaMassa.grandeza_tres_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_tres_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_tres_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_tres_mediaMax.add("NaN");
                            if (AuxMemoriaMassa.grandeza_quatro.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_quatro.add("NaN");
                            if (AuxMemoriaMassa.grandeza_quatro_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_quatro_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_quatro_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_quatro_mediaMax.add("NaN");
                            if (AuxMemoriaMassa.grandeza_cinco.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_cinco.add("NaN");
                            if (AuxMemoriaMassa.grandeza_cinco_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_cinco_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_cinco_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_cinco_mediaMax.add("NaN");
                            if (AuxMemoriaMassa.grandeza_seis.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_seis.add("NaN");
                            if (AuxMemoriaMassa.grandeza_seis_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_seis_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_seis_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_seis_mediaMax.add("NaN");
                            if (AuxMemoriaMassa.grandeza_sete.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_sete.add("NaN");
                            if (AuxMemoriaMassa.grandeza_sete_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_sete_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_sete_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_sete_mediaMax.add("NaN");
                            if (AuxMemoriaMassa.grandeza_oito.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_oito.add("NaN");
                            if (AuxMemoriaMassa.grandeza_oito_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_oito_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_oito_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_oito_mediaMax.add("NaN");
                            if (AuxMemoriaMassa.grandeza_nove.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_nove.add("NaN");
                            if (AuxMemoriaMassa.grandeza_nove_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_nove_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_nove_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_nove_mediaMax.add("NaN");
                            if (AuxMemoriaMassa.grandeza_dez.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dez.add("NaN");
                            if (AuxMemoriaMassa.grandeza_dez_mediaMin.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dez_mediaMin.add("NaN");
                            if (AuxMemoriaMassa.grandeza_dez_mediaMax.size() < AuxMemoriaMassa.iData.size()) AuxMemoriaMassa.grandeza_dez_mediaMax.add("NaN");
                            KLog.e(TAG + "lerMM()", ex.getMessage());
                        }
                        // Both counters move only after a valid packet: andamento toward the area
                        // total, and bloco toward blocoCount, where the next call switches sector.
                        AuxMemoriaMassa.andamento++;
                        AuxMemoriaMassa.bloco++;
                        KLog.i(TAG, "Andamento " + AuxMemoriaMassa.andamento);
                        Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_PROGRESSO");
                        Globais.contextoAtual.sendBroadcast(intent);
                    }
                }
            }
        } else {
            // The LEITURA_ANDAMENTO flag is cleared first, so a receiver of the final PROGRESSO
            // broadcast already sees the read as finished.
            Globais.TELA_MEMORIA_MASSA_PARTICIONADA_LEITURA_ANDAMENTO = false;
            Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_PROGRESSO");
            Globais.contextoAtual.sendBroadcast(intent);

            // Completion is signalled by this second broadcast, after the final progress update.
            Intent intent2 = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_LEITURA_CONCLUIDA");
            Globais.contextoAtual.sendBroadcast(intent2);
        }

    }

    /**
     * Reads the storage interval and the ten quantity codes into AuxMemoriaMassa. It returns
     * false, and leaves the previous codes in place, when the packet is invalid or indexing the
     * response throws.
     */
    public static boolean identificarGrandezas() {
        boolean sucesso = true;
        // 11 registers give 22 data bytes, taken here from index 1 on: the value stored as valorIA
        // first, then byG1 to byG10. alterarGrandezas writes the same layout back.
        AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadHoldingRegister(42101, 11);
        try {
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {

                // Each register is assembled big-endian from two unsigned bytes: bytes 0x01 and
                // 0x2C give 0x012C = 300.
                AuxMemoriaMassa.valorIA = ((AuxMemoriaMassa.bufResp[1] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[2] & 0xFF);
                AuxMemoriaMassa.byG1 = ((AuxMemoriaMassa.bufResp[3] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[4] & 0xFF);
                AuxMemoriaMassa.byG2 = ((AuxMemoriaMassa.bufResp[5] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[6] & 0xFF);
                AuxMemoriaMassa.byG3 = ((AuxMemoriaMassa.bufResp[7] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[8] & 0xFF);
                AuxMemoriaMassa.byG4 = ((AuxMemoriaMassa.bufResp[9] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[10] & 0xFF);
                AuxMemoriaMassa.byG5 = ((AuxMemoriaMassa.bufResp[11] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[12] & 0xFF);
                AuxMemoriaMassa.byG6 = ((AuxMemoriaMassa.bufResp[13] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[14] & 0xFF);
                AuxMemoriaMassa.byG7 = ((AuxMemoriaMassa.bufResp[15] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[16] & 0xFF);
                AuxMemoriaMassa.byG8 = ((AuxMemoriaMassa.bufResp[17] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[18] & 0xFF);
                AuxMemoriaMassa.byG9 = ((AuxMemoriaMassa.bufResp[19] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[20] & 0xFF);
                // byG10 uses bytes 21 and 22, the last pair of the 11-register response.
                AuxMemoriaMassa.byG10 = ((AuxMemoriaMassa.bufResp[21] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[22] & 0xFF);
            } else {
                sucesso = false;
                KLog.e(TAG + "identificarGrandezas()", "Pacote recebido inválido!");
            }
        } catch (Exception e) {
            sucesso = false;
            KLog.e(TAG + "identificarGrandezas()", e.getMessage());
        }
        return sucesso;
    }

    /**
     * Writes the storage interval and ten quantity codes from Globais.valorIA and
     * Globais.mmGrandezas to the same registers identificarGrandezas reads. The write is split
     * into two requests, 6 registers and then 5. AuxMemoriaMassa is updated only when both writes
     * return a valid packet. If the first write is valid and the second is not, the device may
     * hold the new first half while AuxMemoriaMassa keeps the old values.
     */
    public static boolean alterarGrandezas() {
        boolean ok = false;
        byte[] bOut = new byte[6 * 2]; // (Short)
        byte pbyModbusBuffer[] = null;
        String tag = "MemoriaMassaParticionadaCB alterarGrandezas()";

        // Twelve bytes, big-endian per register: valorIA followed by mmGrandezas[0] to [4],
        // matching bytes 1 to 12 of the identificarGrandezas response.
        bOut[0] = (byte) ((Globais.valorIA >> 8) & 0xFF);
        bOut[1] = (byte) (Globais.valorIA & 0xFF);
        bOut[2] = (byte) ((Globais.mmGrandezas[0] >> 8) & 0xFF);
        bOut[3] = (byte) (Globais.mmGrandezas[0] & 0xFF);
        bOut[4] = (byte) ((Globais.mmGrandezas[1] >> 8) & 0xFF);
        bOut[5] = (byte) (Globais.mmGrandezas[1] & 0xFF);
        bOut[6] = (byte) ((Globais.mmGrandezas[2] >> 8) & 0xFF);
        bOut[7] = (byte) (Globais.mmGrandezas[2] & 0xFF);
        bOut[8] = (byte) ((Globais.mmGrandezas[3] >> 8) & 0xFF);
        bOut[9] = (byte) (Globais.mmGrandezas[3] & 0xFF);
        bOut[10] = (byte) ((Globais.mmGrandezas[4] >> 8) & 0xFF);
        bOut[11] = (byte) (Globais.mmGrandezas[4] & 0xFF);

        try {
            // Any exception leaves pbyModbusBuffer null, and the validity check below then decides
            // whether the second write is attempted.
            pbyModbusBuffer = Globais.modbus.MB_PresetMultipleRegister(42101, 6, bOut);
        } catch (CancellationException e) {
            KLog.e(TAG + tag, "CancellationException");
        } catch (InterruptedException e) {
            KLog.e(TAG + tag, "InterruptedException");
        } catch (ExecutionException e) {
            KLog.e(TAG + tag, "ExecutionException");
        } catch (TimeoutException e) {
            KLog.e(TAG + tag, "TimeoutException");
        } catch (Exception ex) {
            KLog.e(TAG + tag, ex.getMessage());
        }

        // The second block is written only after the first was accepted, so a failed first write
        // leaves the upper five registers unchanged.
        if (Funcoes.pacoteValido(pbyModbusBuffer)) {


            // Casting to byte keeps the low 8 bits, so (byte)(x >> 8) and (byte)x give the same
            // high and low bytes as the masked form above.
            bOut = new byte[]{(byte) (Globais.mmGrandezas[5] >> 8), (byte) Globais.mmGrandezas[5], (byte) (Globais.mmGrandezas[6] >> 8), (byte) Globais.mmGrandezas[6], (byte) (Globais.mmGrandezas[7] >> 8), (byte) Globais.mmGrandezas[7], (byte) (Globais.mmGrandezas[8] >> 8), (byte) Globais.mmGrandezas[8], (byte) (Globais.mmGrandezas[9] >> 8), (byte) Globais.mmGrandezas[9]};

            try {
                // 42107 is 42101 + 6, the register right after the first block, so the two writes
                // together cover 11 consecutive registers.
                pbyModbusBuffer = Globais.modbus.MB_PresetMultipleRegister(42107, 5, bOut);
            } catch (CancellationException e) {
                KLog.e(TAG + tag, "CancellationException");
            } catch (InterruptedException e) {
                KLog.e(TAG + tag, "InterruptedException");
            } catch (ExecutionException e) {
                KLog.e(TAG + tag, "ExecutionException");
            } catch (TimeoutException e) {
                KLog.e(TAG + tag, "TimeoutException");
            } catch (Exception ex) {
                KLog.e(TAG + tag, ex.getMessage());
            }
            // Copying into AuxMemoriaMassa here lets later reads and exports use the new codes
            // without another identificarGrandezas call.
            if (Funcoes.pacoteValido(pbyModbusBuffer)) {
                AuxMemoriaMassa.valorIA = Globais.valorIA;
                AuxMemoriaMassa.byG1 = Globais.mmGrandezas[0];
                AuxMemoriaMassa.byG2 = Globais.mmGrandezas[1];
                AuxMemoriaMassa.byG3 = Globais.mmGrandezas[2];
                AuxMemoriaMassa.byG4 = Globais.mmGrandezas[3];
                AuxMemoriaMassa.byG5 = Globais.mmGrandezas[4];
                AuxMemoriaMassa.byG6 = Globais.mmGrandezas[5];
                AuxMemoriaMassa.byG7 = Globais.mmGrandezas[6];
                AuxMemoriaMassa.byG8 = Globais.mmGrandezas[7];
                AuxMemoriaMassa.byG9 = Globais.mmGrandezas[8];
                AuxMemoriaMassa.byG10 = Globais.mmGrandezas[9];
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Writes the records gathered by lerMM to a file under the Storage path for "MMParticionada",
     * in the format chosen by AuxMemoriaMassa.extension. The row builders remove each record from
     * the head of the shared lists, so after a full export the date, time and active quantity
     * lists are empty and a second export writes no rows.
     */
    public static void exportar() {
        String caminho = "";
        String ext;
        File file;
        String sufixo = "MMParticionada";
        boolean ok = false;
        Writer out;

        // The request flag is cleared before any work, so a failed export is not retried
        // automatically.
        Globais.TELA_MEMORIA_MASSA_PARTICIONADA_EXPORTAR = false;

        // The file name comes from Globais.getDiaHoraForMedia applied to AuxMemoriaMassa.fileName;
        // the extension is added below.
        String fName = Globais.getDiaHoraForMedia(AuxMemoriaMassa.fileName);

        // When storage is unavailable no file is created and ok stays false for the result
        // broadcast.
        if (Storage.checkState()) {
            caminho = Storage.getKrondroidPath(sufixo);

            ext = AuxMemoriaMassa.extension;

            file = new File(caminho, fName + ext);

            try {

                if (Storage.checkPath(caminho)) {
                    // .csv and .txt files are encoded as UTF-16, and .krn files as ISO-8859-1.
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-16"));
                    if (ext.equals(".krn"))
                        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1"));

                    // The record count is taken once up front because each prepararArquivo* call
                    // removes one entry from iData; reading size() inside the loop would stop
                    // halfway.
                    int size = AuxMemoriaMassa.iData.size();

                    // Row index 0 also produces the header, and i + 1 becomes the block number
                    // written in each row.
                    for (int i = 0; i < size; i++) {
                        if (ext.equals(".csv")) {
                            out.write(prepararArquivoCsv(i));
                            out.flush();
                        } else if (ext.equals(".txt")) {
                            out.write(prepararArquivoTxt(i));
                            out.flush();
                        } else if (ext.equals(".krn")) {
                            out.write(prepararArquivoKrn(i));
                            out.flush();
                        }
                    }

                    // An extension other than .csv, .txt or .krn writes no rows but still reaches
                    // this point, leaving an empty file and reporting success.
                    out.close();
                    ok = true;
                }

            } catch (IOException ex) {
                ok = false;
                KLog.e(TAG + "Exportar()", "Erro ao escrever " + file, ex);
            } catch (Exception ex) {
                ok = false;
                KLog.e(TAG + "Exportar()", ex.getMessage());
            }

        }

        // The result is broadcast in every outcome, with the "sucesso" extra carrying whether the
        // file was written.
        Intent intent = new Intent("br.com.pelnovel.krondroid.VISUALIZACAO_MM_PARTICIONADA_EXPORTAR_RESULTADO");
        intent.putExtra("sucesso", ok);
        Globais.contextoAtual.sendBroadcast(intent);

    }

    /**
     * Asks the device to erase the memory and returns true only when the coil write reports 1. The
     * calling thread is blocked for two extra seconds after success.
     */
    public static boolean apagarMemoria() {

        boolean sucesso = false;
        int erro;

        try {
            // Coil 80 is forced with value 0; the method treats only a return of 1 as acceptance.
            erro = Globais.modbus.MB_ForceSingleCoil(80, 0);

            if (erro == 1) {
                // The two-second wait happens only on success, before true is returned; an
                // InterruptedException during it is caught below and yields false.
                Thread.sleep(1000 * 2); // Tempo 2 segundos
                sucesso = true;
            }
        } catch (Exception e) {
            KLog.e(TAG + "apagarMemoria()", e.getMessage());
        }
        return sucesso;
    }

    /**
     * Loads blocoCount, the number of blocks in sector setorI. This is the limit lerMM and
     * preAjusteLeituraPart use to decide when to move to the next sector. On failure blocoCount
     * keeps its previous value and false is returned.
     */
    private static boolean lerLimiteBloco() {
        boolean sucesso = true;
        try {
            // One input register per sector, addressed by offset from 33935: sector 0 reads 33935
            // and sector 2 reads 33937.
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadInputRegister(33935 + AuxMemoriaMassa.setorI, 1);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                // The count starts at response byte 1, where the register data begins.
                AuxMemoriaMassa.blocoCount = Funcoes.byteArrayToShort(AuxMemoriaMassa.bufResp, 1);
            } else {
                sucesso = false;
                KLog.e(TAG + "lerLimiteBloco()", "Pacote recebido inválido!");
            }
        } catch (Exception ex) {
            sucesso = false;
            KLog.e(TAG + "lerLimiteBloco()", ex.getMessage());
        }
        return sucesso;
    }

    /**
     * Reads 4 input registers (8 data bytes) and derives the sector count, gCount, the total
     * quantity, the current sector and the per-record register length. Every later step depends on
     * these values, so lerQuantidade and realizarPreLeitura stop when this fails.
     */
    private static boolean lerBlocoControle() {
        boolean sucesso = true;
        try {
            // Bloco de controle da memória
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadInputRegister(33931, 4);

            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                // Qntd de setores na Memória
                AuxMemoriaMassa.qntdSetoresNaMemoria = AuxMemoriaMassa.bufResp[1] & 0xFF;

                // GCount
                AuxMemoriaMassa.gCount = AuxMemoriaMassa.bufResp[2];

                // Quantidade Total
                AuxMemoriaMassa.quantidadeTotal = ((AuxMemoriaMassa.bufResp[3] & 0xFF) << 24);
                // The total is rebuilt big-endian from bytes 3 to 6: 00 00 01 F4 gives 500.
                AuxMemoriaMassa.quantidadeTotal |= ((AuxMemoriaMassa.bufResp[4] & 0xFF) << 16);
                AuxMemoriaMassa.quantidadeTotal |= ((AuxMemoriaMassa.bufResp[5] & 0xFF) << 8);
                AuxMemoriaMassa.quantidadeTotal |= (AuxMemoriaMassa.bufResp[6] & 0xFF);
                // setorI takes the sector from bytes 7 and 8, which makes it the starting point
                // for the walk in preAjusteLeituraPart.
                AuxMemoriaMassa.setorI = ((AuxMemoriaMassa.bufResp[7] & 0xFF) << 8) | (AuxMemoriaMassa.bufResp[8] & 0xFF);
                // The record holds 6 header bytes plus 9 bytes per quantity, rounded up to whole
                // 16-bit registers. For gCount = 3: 27 is odd, so (6 + 27 + 1) / 2 = 17 registers;
                // for gCount = 10: (6 + 90 + 0) / 2 = 48.
                AuxMemoriaMassa.registros = (6 + AuxMemoriaMassa.gCount * 9 + ((AuxMemoriaMassa.gCount * 9) % 2)) / 2;
            } else {
                sucesso = false;
                KLog.e(TAG + "lerBlocoControle()", "Pacote recebido inválido!");
            }
        } catch (Exception ex) {
            sucesso = false;
            KLog.e(TAG + "lerBlocoControle()", ex.getMessage());
        }
        return sucesso;

    }

    /**
     * Sets the status text statusMMPart from one input register. Only the byte at index 2 is
     * examined; a value outside 0 to 3 leaves the previous text unchanged while still returning
     * true.
     */
    private static boolean lerFourStatusMM() {
        boolean sucesso = true;
        try {
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadInputRegister(39303, 1);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                // Codes 0 to 3 map to the fixed Portuguese texts; only code 3 triggers a second
                // read for the area number.
                if (AuxMemoriaMassa.bufResp[2] == 0) {
                    AuxMemoriaMassa.statusMMPart = "Erro";
                } else if (AuxMemoriaMassa.bufResp[2] == 1) {
                    AuxMemoriaMassa.statusMMPart = "Parada";
                } else if (AuxMemoriaMassa.bufResp[2] == 2) {
                    AuxMemoriaMassa.statusMMPart = "Sincronizando";
                } else if (AuxMemoriaMassa.bufResp[2] == 3) {
                    // This reuses bufResp. If the area read is invalid, the text becomes "Gravando
                    // " with no area, and the method still returns true because only the first
                    // packet's validity sets sucesso.
                    AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadInputRegister(39301, 1);
                    String area = "";
                    if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                        area = "Área ";
                        area = area + AuxMemoriaMassa.bufResp[2];
                    }

                    AuxMemoriaMassa.statusMMPart = "Gravando " + area;
                }
            } else {
                sucesso = false;
                KLog.e(TAG + "lerFourStatusMM()", "Pacote recebido inválido!");
            }
        } catch (Exception ex) {
            sucesso = false;
            KLog.e(TAG + "lerFourStatusMM()", ex.getMessage());
        }
        return sucesso;
    }

    /**
     * Returns true only when byte 2 of the register read equals 2. An invalid packet or an
     * exception returns false, so the start-stop label becomes null.
     */
    private static boolean ModoDeInicioManual() {
        boolean manual = true;
        try {
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadHoldingRegister(44102, 1);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                if (AuxMemoriaMassa.bufResp[2] == 2)
                    manual = true;
                else
                    manual = false;
            } else {
                manual = false;
                KLog.e(TAG + "ModoDeInicioManual()", "Pacote recebido inválido!");
            }
        } catch (Exception ex) {
            manual = false;
            KLog.e(TAG + "ModoDeInicioManual()", ex.getMessage());
        }
        return manual;
    }

    /**
     * Returns true when recording is stopped, meaning byte 2 is 0. An invalid packet or an
     * exception returns false, which callers treat the same as "running".
     */
    private static boolean LerStatusGravacao() {
        boolean parado = true;
        try {
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadInputRegister(39302, 1);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                // Any non-zero byte counts as running.
                if (AuxMemoriaMassa.bufResp[2] != 0) parado = false;
            } else {
                parado = false;
                KLog.e(TAG + "LerStatusGravacao()", "Pacote recebido inválido!");
            }
        } catch (Exception ex) {
            parado = false;
            KLog.e(TAG + "LerStatusGravacao()", ex.getMessage());
        }
        return parado;
    }

    /**
     * The return value reports only whether the register was read. The mode itself goes to
     * AuxMemoriaMassa.MMParticionada, true only when byte 2 equals 1.
     */
    private static boolean MemoriaParticionada() {
        boolean sucesso = true;
        try {
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadHoldingRegister(44101, 1);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                if (AuxMemoriaMassa.bufResp[2] == 1)
                    AuxMemoriaMassa.MMParticionada = true;
                else
                    AuxMemoriaMassa.MMParticionada = false;
            } else {
                sucesso = false;
                KLog.e(TAG + "MemoriaParticionada()", "Pacote recebido inválido!");
            }
        } catch (Exception ex) {
            sucesso = false;
            KLog.e(TAG + "MemoriaParticionada()", ex.getMessage());
        }
        return sucesso;
    }

    /**
     * Used in single-area mode. It stores the total block count of the one area in
     * qntdBlocoPorArea[0]. The return value, −1 on failure, is not used by the callers in this
     * class.
     */
    private static int LeQntdBlocoUnico() {
        int qntdBlocos = -1;
        try {
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadInputRegister(33931, 4);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                // This reads the same 4-register control block as lerBlocoControle, and offset 3
                // is where that method takes quantidadeTotal, so the single area's block count
                // equals that total.
                qntdBlocos = Funcoes.byteArrayToInt(AuxMemoriaMassa.bufResp, 3);
                AuxMemoriaMassa.qntdBlocoPorArea[0] = qntdBlocos;
            } else {
                KLog.e(TAG + "LeQntdBlocoUnico()", "Pacote recebido inválido!");
            }
        } catch (Exception ex) {
            qntdBlocos = -1;
            KLog.e(TAG + "LeQntdBlocoUnico()", ex.getMessage());
        }
        return qntdBlocos;
    }

    /**
     * Builds the one-element TAGS array for single-area mode from 3 holding registers: a type byte
     * followed by five serial bytes.
     */
    private static void LeTAG_um() {
        // Tipo da área (0: CT, 1: ET, 2: EP) seguido do número de série
        try {
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadHoldingRegister(44001, 3);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                // TAGS is replaced only after a valid packet, so a failed read keeps the previous
                // labels.
                AuxMemoriaMassa.TAGS = new String[1];
                String auxTag = "";

                if (AuxMemoriaMassa.bufResp[1] == 0)
                    auxTag = "CT";
                if (AuxMemoriaMassa.bufResp[1] == 1)
                    auxTag = "ET";
                if (AuxMemoriaMassa.bufResp[1] == 2)
                    auxTag = "EP";

                // %X prints each byte without padding, so 0x0A gives "A" and 0x10 gives "10". A
                // negative byte prints as its unsigned value, so 0xF0 gives "F0". The joined text
                // has no separators between bytes.
                String modelo = (String.format("%X%X%X%X%X", AuxMemoriaMassa.bufResp[2],
                        AuxMemoriaMassa.bufResp[3],
                        AuxMemoriaMassa.bufResp[4],
                        AuxMemoriaMassa.bufResp[5],
                        AuxMemoriaMassa.bufResp[6]));
                auxTag += " - ";
                auxTag += modelo;
                AuxMemoriaMassa.TAGS[0] = "Área 1 TAG: " + auxTag;

            } else {
                KLog.e(TAG + "LeTAG_um()", "Pacote recebido inválido!");
            }

        } catch (Exception ex) {
            KLog.e(TAG + "LeTAG_um()", ex.getMessage());
        }
    }

    /**
     * Fills qntdBlocoPorArea[0..9] with the block count of each of the ten areas. The result feeds
     * the tag labels in LeTAGs and the skip and limit computed in preAjusteLeituraPart.
     */
    private static boolean LeQntdTodosBlocos() {
        boolean sucesso = false;
        int indiceByte;
        try {
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadInputRegister(39201, 10);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                indiceByte = 1;
                for (int ii = 0; ii < 10; ii++) {
                    // Two bytes per area, big-endian: area i uses bytes 1 + 2i and 2 + 2i, so area
                    // 0 has 0x00 0x78 = 120 blocks.
                    AuxMemoriaMassa.qntdBlocoPorArea[ii] = (AuxMemoriaMassa.bufResp[indiceByte] & 0xFF) << 8 | (AuxMemoriaMassa.bufResp[indiceByte + 1] & 0xFF);
                    indiceByte += 2;
                }
                sucesso = true;
            } else {
                KLog.e(TAG + "LeQntdTodosBlocos()", "Pacote recebido inválido!");
            }
        } catch (Exception ex) {
            sucesso = false;
            KLog.e(TAG + "LeQntdTodosBlocos()", ex.getMessage());
        }
        return sucesso;
    }

    /**
     * Builds ten area labels combining the block count already read by LeQntdTodosBlocos with a
     * type and serial from the holding registers.
     */
    private static void LeTAGs() {
        // Para cada área: tipo (0: CT, 1: ET, 2: EP) seguido do número de série

        try {
            // 30 registers give 60 bytes, six per area: one type byte, then five serial bytes.
            AuxMemoriaMassa.bufResp = Globais.modbus.MB_ReadHoldingRegister(44001, 30);
            if (Funcoes.pacoteValido(AuxMemoriaMassa.bufResp)) {
                AuxMemoriaMassa.TAGS = new String[10];
                int indiceByte = 1;
                for (int i = 0; i < 10; i++) {
                    String auxTag = "";
                    if (AuxMemoriaMassa.bufResp[indiceByte] == 0)
                        auxTag = "CT";
                    if (AuxMemoriaMassa.bufResp[indiceByte] == 1)
                        auxTag = "ET";
                    if (AuxMemoriaMassa.bufResp[indiceByte] == 2)
                        auxTag = "EP";

                    // A type byte other than 0, 1 or 2 leaves auxTag empty, so the label shows
                    // only " - " followed by the serial.
                    String modelo = (String.format("%X%X%X%X%X", AuxMemoriaMassa.bufResp[indiceByte + 1],
                            AuxMemoriaMassa.bufResp[indiceByte + 2],
                            AuxMemoriaMassa.bufResp[indiceByte + 3],
                            AuxMemoriaMassa.bufResp[indiceByte + 4],
                            AuxMemoriaMassa.bufResp[indiceByte + 5]));
                    auxTag += " - ";
                    auxTag += modelo;
                    // For area index 2 with 120 blocks, the label reads "Área 3 - 120 Blocos -
                    // TAG: ET - …".
                    AuxMemoriaMassa.TAGS[i] = "Área " + (i + 1) + " - ";
                    AuxMemoriaMassa.TAGS[i] += AuxMemoriaMassa.qntdBlocoPorArea[i];
                    AuxMemoriaMassa.TAGS[i] += " Blocos - TAG: " + auxTag;
                    indiceByte += 6;
                }
            } else {
                KLog.e(TAG + "LeTAGs()", "Pacote recebido inválido!");
            }
        } catch (Exception ex) {
            KLog.e(TAG + "LeTAGs()", ex.getMessage());
        }

    }

    /**
     * Positions setorI and bloco on the first block of the selected area. It adds up the block
     * counts of the earlier areas, then steps through sectors from the current setorI, using each
     * sector's blocoCount as the limit. It also stores the selected area's count as the stop value
     * for lerMM.
     */
    public static void preAjusteLeituraPart() {
        int qntdBlocoAteAreaSelecionada = 0; //Acumular nr de blocos das áreas anteriores para realizar contagem

        // areaSelecionadaMMPart must be a valid index into qntdBlocoPorArea; it is set outside
        // this class.
        AuxMemoriaMassa.qntdBlocosNaAreaSelecionada = AuxMemoriaMassa.qntdBlocoPorArea[AuxMemoriaMassa.areaSelecionadaMMPart];

        for (int i = 0; i < AuxMemoriaMassa.areaSelecionadaMMPart; i++)
            qntdBlocoAteAreaSelecionada += AuxMemoriaMassa.qntdBlocoPorArea[i];
        AuxMemoriaMassa.bloco = 0;

        // Example with earlier areas holding 5 blocks and sectors holding 3 and 4. Pass 1 moves
        // bloco to 3 with i = 3, then wraps to the next sector at bloco 0. Pass 2 reloads the
        // limit (4) and moves bloco to 2 with i = 5, so reading starts at block 2 of that sector.
        for (int i = 0; i < qntdBlocoAteAreaSelecionada; ) {
            lerLimiteBloco();
            while (AuxMemoriaMassa.bloco < AuxMemoriaMassa.blocoCount && i != qntdBlocoAteAreaSelecionada) {
                AuxMemoriaMassa.bloco++;
                i++;
            }
            // A sector switch happens only when bloco reached the limit. If the skip ran out
            // mid-sector, the loop ends with bloco inside that sector.
            if (AuxMemoriaMassa.bloco == AuxMemoriaMassa.blocoCount) {
                AuxMemoriaMassa.setorI++;
                AuxMemoriaMassa.bloco = 0;
                if (AuxMemoriaMassa.setorI > (AuxMemoriaMassa.qntdSetoresNaMemoria - 1))
                    AuxMemoriaMassa.setorI = 0;
            }
        }

    }

    /**
     * Toggles recording with a single coil write and returns true when the write reports 1. The
     * request flag is cleared first, so the toggle is not repeated on failure.
     */
    public static boolean iniciarPararGravavao() {
        Globais.TELA_MEMORIA_MASSA_PARTICIONADA_INICIAR_PARAR_GRAVACAO = false;

        boolean sucesso = false;
        int erro;

        final int MB_CODE_DESLIGA_FUNCAO = 82;
        final int MB_CODE_LIGA_FUNCAO = 81;
        try {
            // When the status read fails, LerStatusGravacao returns false and the stop coil (82)
            // is sent, just as for a running recording.
            if (LerStatusGravacao()) {
                erro = Globais.modbus.MB_ForceSingleCoil(MB_CODE_LIGA_FUNCAO, 1);
            } else {
                erro = Globais.modbus.MB_ForceSingleCoil(MB_CODE_DESLIGA_FUNCAO, 1);
            }

            // Only a return of 1 counts as success; any other code, or an exception, leaves false.
            if (erro == 1) {
                sucesso = true;
            }

        } catch (Exception e) {
            KLog.e(TAG, e.getMessage());
        }
        return sucesso;
    }

    /**
     * Fills colunaTitulo[0..gCount−1] with one title per quantity from
     * GrandezasMemoriaMassa.ConfigTitulo. The three file writers later read these as their header
     * labels.
     */
    private static void configurarColunas() {
        GrandezasMemoriaMassa aux = new GrandezasMemoriaMassa();

        // Three leading identifiers for block, date and time, then one per quantity, so gCount = 4
        // needs 7 slots, indices 3 to 6 for titles.
        String[] identificadores = new String[AuxMemoriaMassa.gCount + 3];

        identificadores[0] = Globais.contextoAtual.getString(R.string.bloco);
        identificadores[1] = Globais.contextoAtual.getString(R.string.data);
        identificadores[2] = Globais.contextoAtual.getString(R.string.hora);

        if (AuxMemoriaMassa.gCount >= 1) {
            // Titles are produced from the quantity codes that identificarGrandezas (or
            // alterarGrandezas) stored in byG1 to byG10.
            AuxMemoriaMassa.colunaTitulo[0] = aux.ConfigTitulo(AuxMemoriaMassa.byG1);
            identificadores[3] = AuxMemoriaMassa.colunaTitulo[0];
        }

        if (AuxMemoriaMassa.gCount >= 2) {
            AuxMemoriaMassa.colunaTitulo[1] = aux.ConfigTitulo(AuxMemoriaMassa.byG2);
            identificadores[4] = AuxMemoriaMassa.colunaTitulo[1];
        }

        if (AuxMemoriaMassa.gCount >= 3) {
            AuxMemoriaMassa.colunaTitulo[2] = aux.ConfigTitulo(AuxMemoriaMassa.byG3);
            identificadores[5] = AuxMemoriaMassa.colunaTitulo[2];
        }

        if (AuxMemoriaMassa.gCount >= 4) {
            AuxMemoriaMassa.colunaTitulo[3] = aux.ConfigTitulo(AuxMemoriaMassa.byG4);
            identificadores[6] = AuxMemoriaMassa.colunaTitulo[3];
        }

        if (AuxMemoriaMassa.gCount >= 5) {
            AuxMemoriaMassa.colunaTitulo[4] = aux.ConfigTitulo(AuxMemoriaMassa.byG5);
            identificadores[7] = AuxMemoriaMassa.colunaTitulo[4];
        }

        if (AuxMemoriaMassa.gCount >= 6) {
            AuxMemoriaMassa.colunaTitulo[5] = aux.ConfigTitulo(AuxMemoriaMassa.byG6);
            identificadores[8] = AuxMemoriaMassa.colunaTitulo[5];
        }

        if (AuxMemoriaMassa.gCount >= 7) {
            AuxMemoriaMassa.colunaTitulo[6] = aux.ConfigTitulo(AuxMemoriaMassa.byG7);
            identificadores[9] = AuxMemoriaMassa.colunaTitulo[6];
        }

        if (AuxMemoriaMassa.gCount >= 8) {
            AuxMemoriaMassa.colunaTitulo[7] = aux.ConfigTitulo(AuxMemoriaMassa.byG8);
            identificadores[10] = AuxMemoriaMassa.colunaTitulo[7];
        }

        if (AuxMemoriaMassa.gCount >= 9) {
            AuxMemoriaMassa.colunaTitulo[8] = aux.ConfigTitulo(AuxMemoriaMassa.byG9);
            identificadores[11] = AuxMemoriaMassa.colunaTitulo[8];
        }

        if (AuxMemoriaMassa.gCount >= 10) {
            AuxMemoriaMassa.colunaTitulo[9] = aux.ConfigTitulo(AuxMemoriaMassa.byG10);
            identificadores[12] = AuxMemoriaMassa.colunaTitulo[9];
        }

    }

    /*******************************************************************************************************************
     **************************            INÍCIO DOS MÉTODOS PARA GERAR ARQUIVOS               ************************
     *******************************************************************************************************************/

    private static String prepararArquivoTxt(int ler) {
        // Builds one line of the .txt export for record number ler, plus the header when ler is 0.
        // Each call removes the head entry from iData, iHora and the three lists of every active
        // quantity. Calls must therefore come in order from 0, one per stored record.
        StringBuffer temp = new StringBuffer();
        Formatter formatter = new Formatter(temp);

        String aux, auxTag;
        String format = "%-16s;";
        String jumpLine = "%n";
        Context c = Globais.contextoAtual;

        // The first row also carries the file header: date, time, serial, interval and mode, each
        // padded to 30 characters, then three blank lines and the column titles.
        if (ler == 0) {

            // Header lines are left-aligned to 30 characters and end with ";" and the platform
            // line separator.
            format = "%-30s;" + jumpLine;
            aux = Globais.getDia();
            auxTag = c.getString(R.string.data_);
            formatter.format(format, auxTag + aux);

            aux = Globais.getHora();
            auxTag = c.getString(R.string.hora_);
            formatter.format(format, auxTag + aux);

            aux = Medidor.serieString;
            auxTag = c.getString(R.string.serie_);
            formatter.format(format, auxTag + aux);

            aux = String.valueOf(AuxMemoriaMassa.valorIA);
            auxTag = c.getString(R.string.intervalo_armazenamento);
            formatter.format(format, auxTag + aux);

            aux = String.valueOf(AuxMemoriaMassa.MA);
            auxTag = c.getString(R.string.modo_armazenamento);
            formatter.format(format, auxTag + aux);

            // Three blank lines separate the header block from the column titles.
            formatter.format(jumpLine);
            formatter.format(jumpLine);
            formatter.format(jumpLine);


            // Column titles and data cells share this 16-character left-aligned width, so the ";"
            // separators line up in a plain text viewer.
            format = "%-16s;";
            aux = c.getString(R.string.bloco);
            formatter.format(format, aux);

            aux = c.getString(R.string.data);
            formatter.format(format, aux);

            aux = c.getString(R.string.hora);
            formatter.format(format, aux);

            if (AuxMemoriaMassa.gCount >= 1) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[0]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[0] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[0] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 2) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[1]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[1] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[1] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 3) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[2]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[2] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[2] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 4) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[3]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[3] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[3] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 5) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[4]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[4] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[4] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 6) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[5]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[5] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[5] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 7) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[6]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[6] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[6] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 8) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[7]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[7] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[7] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 9) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[8]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[8] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[8] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 10) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[9]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[9] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[9] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            formatter.format(jumpLine);
        }

        // ler + 1 is the block number shown, so the first record is labelled 1.
        formatter.format(format, ler + 1);

        formatter.format(format, AuxMemoriaMassa.iData.get(0));
        formatter.format(format, AuxMemoriaMassa.iHora.get(0));
        // Removing the head keeps index 0 pointing at the next record for the following call; this
        // is why exportar captures the size before its loop.
        AuxMemoriaMassa.iData.remove(0);
        AuxMemoriaMassa.iHora.remove(0);

        if (AuxMemoriaMassa.gCount >= 1) {
            formatter.format(format, AuxMemoriaMassa.grandeza_um.get(0));
            AuxMemoriaMassa.grandeza_um.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_um_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_um_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_um_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_um_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 2) {
            formatter.format(format, AuxMemoriaMassa.grandeza_dois.get(0));
            AuxMemoriaMassa.grandeza_dois.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_dois_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_dois_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_dois_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_dois_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 3) {
            formatter.format(format, AuxMemoriaMassa.grandeza_tres.get(0));
            AuxMemoriaMassa.grandeza_tres.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_tres_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_tres_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_tres_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_tres_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 4) {
            formatter.format(format, AuxMemoriaMassa.grandeza_quatro.get(0));
            AuxMemoriaMassa.grandeza_quatro.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_quatro_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_quatro_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_quatro_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_quatro_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 5) {
            formatter.format(format, AuxMemoriaMassa.grandeza_cinco.get(0));
            AuxMemoriaMassa.grandeza_cinco.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_cinco_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_cinco_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_cinco_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_cinco_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 6) {
            formatter.format(format, AuxMemoriaMassa.grandeza_seis.get(0));
            AuxMemoriaMassa.grandeza_seis.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_seis_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_seis_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_seis_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_seis_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 7) {
            formatter.format(format, AuxMemoriaMassa.grandeza_sete.get(0));
            AuxMemoriaMassa.grandeza_sete.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_sete_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_sete_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_sete_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_sete_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 8) {
            formatter.format(format, AuxMemoriaMassa.grandeza_oito.get(0));
            AuxMemoriaMassa.grandeza_oito.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_oito_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_oito_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_oito_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_oito_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 9) {
            formatter.format(format, AuxMemoriaMassa.grandeza_nove.get(0));
            AuxMemoriaMassa.grandeza_nove.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_nove_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_nove_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_nove_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_nove_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 10) {
            formatter.format(format, AuxMemoriaMassa.grandeza_dez.get(0));
            AuxMemoriaMassa.grandeza_dez.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_dez_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_dez_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_dez_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_dez_mediaMax.remove(0);
        }
        // Each record ends its own line, so the file holds one line per record after the header.
        formatter.format(jumpLine);

        formatter.close();

        return temp.toString();
    }

    /**
     * Builds one line of the .csv export with ";" as separator, plus the header when ler is 0.
     * Like the .txt builder, it removes each record from the head of the shared lists.
     */
    private static String prepararArquivoCsv(int ler) {

        StringBuffer temp = new StringBuffer();
        Formatter formatter = new Formatter(temp);

        String aux;
        Context c = Globais.contextoAtual;
        // The header uses the system line separator and the row ends with %n; both give the
        // platform line ending.
        String newline = System.getProperty("line.separator");
        String dia, hora;
        final String sep = "sep=;";
        final String space = ";";

        if (ler == 0) {
            // The "sep=;" first line tells spreadsheet programs which separator the file uses.
            formatter.format("%s", sep + newline);

            // Wrapping the date as ="…" makes spreadsheet programs keep it as text, so a value
            // like 05/03/24 is not converted into a date.
            dia = "=\"" + Globais.getDia() + "\"";
            formatter.format("%s", c.getString(R.string.data_) + space + dia + newline);

            hora = Globais.getHora();
            formatter.format("%s", c.getString(R.string.hora_) + space + hora + newline);

            aux = Medidor.serieString;
            formatter.format("%s", c.getString(R.string.serie_) + space + aux + newline);

            aux = String.valueOf(AuxMemoriaMassa.valorIA);
            formatter.format("%s", c.getString(R.string.intervalo_armazenamento) + space + aux + newline);

            aux = String.valueOf(AuxMemoriaMassa.MA);
            formatter.format("%s", c.getString(R.string.modo_armazenamento) + space + aux + newline);

            formatter.format("%n");

            aux = c.getString(R.string.bloco);
            formatter.format("%s", aux + space);

            aux = c.getString(R.string.data);
            formatter.format("%s", aux + space);

            aux = c.getString(R.string.hora);
            formatter.format("%s", aux + space);

            if (AuxMemoriaMassa.gCount >= 1) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[0] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[0] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[0] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }
            if (AuxMemoriaMassa.gCount >= 2) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[1] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[1] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[1] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }
            if (AuxMemoriaMassa.gCount >= 3) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[2] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[2] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[2] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }
            if (AuxMemoriaMassa.gCount >= 4) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[3] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[3] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[3] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }
            if (AuxMemoriaMassa.gCount >= 5) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[4] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[4] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[4] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }
            if (AuxMemoriaMassa.gCount >= 6) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[5] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[5] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[5] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }
            if (AuxMemoriaMassa.gCount >= 7) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[6] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[6] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[6] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }
            if (AuxMemoriaMassa.gCount >= 8) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[7] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[7] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[7] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }
            if (AuxMemoriaMassa.gCount >= 9) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[8] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[8] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[8] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }
            if (AuxMemoriaMassa.gCount >= 10) {
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[9] + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[9] + c.getString(R.string.memoria_massa_particionada_media_min) + space);
                formatter.format("%s", AuxMemoriaMassa.colunaTitulo[9] + c.getString(R.string.memoria_massa_particionada_media_max) + space);
            }

            formatter.format("%n");

        }


        // String concatenation runs left to right, so ler + 1 is computed before ";" is appended:
        // record 0 writes "1;".
        formatter.format("%s", ler + 1 + space);


        // Record dates get the same ="…" wrapping as the header date; times are written as they
        // are.
        aux = "=\"" + AuxMemoriaMassa.iData.get(0) + "\"" + space;
        formatter.format("%s", aux);
        aux = AuxMemoriaMassa.iHora.get(0) + space;
        formatter.format("%s", aux);
        AuxMemoriaMassa.iData.remove(0);
        AuxMemoriaMassa.iHora.remove(0);

        if (AuxMemoriaMassa.gCount >= 1) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_um.get(0) + space);
            AuxMemoriaMassa.grandeza_um.remove(0);

            formatter.format("%s", AuxMemoriaMassa.grandeza_um_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_um_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_um_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_um_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 2) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_dois.get(0) + space);
            AuxMemoriaMassa.grandeza_dois.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_dois_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_dois_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_dois_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_dois_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 3) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_tres.get(0) + space);
            AuxMemoriaMassa.grandeza_tres.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_tres_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_tres_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_tres_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_tres_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 4) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_quatro.get(0) + space);
            AuxMemoriaMassa.grandeza_quatro.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_quatro_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_quatro_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_quatro_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_quatro_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 5) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_cinco.get(0) + space);
            AuxMemoriaMassa.grandeza_cinco.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_cinco_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_cinco_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_cinco_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_cinco_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 6) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_seis.get(0) + space);
            AuxMemoriaMassa.grandeza_seis.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_seis_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_seis_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_seis_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_seis_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 7) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_sete.get(0) + space);
            AuxMemoriaMassa.grandeza_sete.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_sete_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_sete_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_sete_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_sete_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 8) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_oito.get(0) + space);
            AuxMemoriaMassa.grandeza_oito.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_oito_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_oito_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_oito_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_oito_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 9) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_nove.get(0) + space);
            AuxMemoriaMassa.grandeza_nove.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_nove_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_nove_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_nove_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_nove_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 10) {
            formatter.format("%s", AuxMemoriaMassa.grandeza_dez.get(0) + space);
            AuxMemoriaMassa.grandeza_dez.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_dez_mediaMin.get(0) + space);
            AuxMemoriaMassa.grandeza_dez_mediaMin.remove(0);
            formatter.format("%s", AuxMemoriaMassa.grandeza_dez_mediaMax.get(0) + space);
            AuxMemoriaMassa.grandeza_dez_mediaMax.remove(0);
        }

        formatter.format("%n");

        formatter.close();

        return temp.toString();
    }

    /**
     * Builds one chunk of the .krn export: a CRLF-terminated header when ler is 0, then the record
     * line with 15-character columns. The chunk goes through Funcoes.criptografar before it is
     * returned. Each record is passed through separately, so the file is a sequence of separately
     * processed chunks.
     */
    private static String prepararArquivoKrn(int ler) {

        StringBuffer temp = new StringBuffer();
        Formatter formatter = new Formatter(temp);

        String aux, auxTag;
        Context c = Globais.contextoAtual;
        final String jumpLine = "\r\n";
        String format;

        if (ler == 0) {

            // Header lines end with CRLF explicitly, whatever the platform line separator is.
            format = "%s" + jumpLine;
            aux = Medidor.serieString;
            auxTag = c.getString(R.string.serie_) + " ";
            formatter.format(format, auxTag + aux);

            // The address and description lines carry fixed literal values, not values read from
            // the device.
            aux = "2";
            formatter.format(format, "Endereço: " + aux);

            aux = "nge";
            formatter.format(format, "Descrição: " + aux);


            aux = String.valueOf(AuxMemoriaMassa.valorIA);
            auxTag = "IA: ";
            formatter.format(format, auxTag + aux);

            aux = String.valueOf(AuxMemoriaMassa.MA);
            auxTag = "MA: ";
            formatter.format(format, auxTag + aux);

            formatter.format(jumpLine);

            format = "%s" + jumpLine;
            // After the key lines comes one full quantity title per active quantity, from
            // GrandezasMemoriaMassa.GetTituloCompleto.
            GrandezasMemoriaMassa auxGrandeza = new GrandezasMemoriaMassa();

            if (AuxMemoriaMassa.gCount >= 1)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG1));
            if (AuxMemoriaMassa.gCount >= 2)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG2));
            if (AuxMemoriaMassa.gCount >= 3)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG3));
            if (AuxMemoriaMassa.gCount >= 4)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG4));
            if (AuxMemoriaMassa.gCount >= 5)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG5));
            if (AuxMemoriaMassa.gCount >= 6)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG6));
            if (AuxMemoriaMassa.gCount >= 7)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG7));
            if (AuxMemoriaMassa.gCount >= 8)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG8));
            if (AuxMemoriaMassa.gCount >= 9)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG9));
            if (AuxMemoriaMassa.gCount >= 10)
                formatter.format(format, auxGrandeza.GetTituloCompleto(AuxMemoriaMassa.byG10));

            formatter.format(jumpLine);

            // Column cells here are 15 characters wide, one less than in the .txt export.
            format = "%-15s;";
            aux = c.getString(R.string.bloco);
            formatter.format(format, aux);

            aux = c.getString(R.string.data);
            formatter.format(format, aux);

            aux = c.getString(R.string.hora);
            formatter.format(format, aux);

            if (AuxMemoriaMassa.gCount >= 1) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[0]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[0] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[0] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 2) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[1]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[1] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[1] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 3) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[2]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[2] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[2] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 4) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[3]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[3] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[3] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 5) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[4]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[4] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[4] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 6) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[5]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[5] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[5] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 7) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[6]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[6] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[6] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 8) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[7]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[7] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[7] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 9) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[8]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[8] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[8] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            if (AuxMemoriaMassa.gCount >= 10) {
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[9]);
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[9] + c.getString(R.string.memoria_massa_particionada_media_min));
                formatter.format(format, AuxMemoriaMassa.colunaTitulo[9] + c.getString(R.string.memoria_massa_particionada_media_max));
            }

            formatter.format(jumpLine);
        }

        // format is set again because it is still unset when ler is not 0.
        format = "%-15s;";

        formatter.format(format, ler + 1 + "");

        formatter.format(format, AuxMemoriaMassa.iData.get(0));
        formatter.format(format, AuxMemoriaMassa.iHora.get(0));
        AuxMemoriaMassa.iData.remove(0);
        AuxMemoriaMassa.iHora.remove(0);

        if (AuxMemoriaMassa.gCount >= 1) {
            formatter.format(format, AuxMemoriaMassa.grandeza_um.get(0));
            AuxMemoriaMassa.grandeza_um.remove(0);

            formatter.format(format, AuxMemoriaMassa.grandeza_um_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_um_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_um_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_um_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 2) {
            formatter.format(format, AuxMemoriaMassa.grandeza_dois.get(0));
            AuxMemoriaMassa.grandeza_dois.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_dois_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_dois_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_dois_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_dois_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 3) {
            formatter.format(format, AuxMemoriaMassa.grandeza_tres.get(0));
            AuxMemoriaMassa.grandeza_tres.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_tres_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_tres_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_tres_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_tres_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 4) {
            formatter.format(format, AuxMemoriaMassa.grandeza_quatro.get(0));
            AuxMemoriaMassa.grandeza_quatro.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_quatro_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_quatro_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_quatro_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_quatro_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 5) {
            formatter.format(format, AuxMemoriaMassa.grandeza_cinco.get(0));
            AuxMemoriaMassa.grandeza_cinco.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_cinco_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_cinco_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_cinco_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_cinco_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 6) {
            formatter.format(format, AuxMemoriaMassa.grandeza_seis.get(0));
            AuxMemoriaMassa.grandeza_seis.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_seis_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_seis_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_seis_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_seis_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 7) {
            formatter.format(format, AuxMemoriaMassa.grandeza_sete.get(0));
            AuxMemoriaMassa.grandeza_sete.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_sete_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_sete_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_sete_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_sete_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 8) {
            formatter.format(format, AuxMemoriaMassa.grandeza_oito.get(0));
            AuxMemoriaMassa.grandeza_oito.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_oito_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_oito_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_oito_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_oito_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 9) {
            formatter.format(format, AuxMemoriaMassa.grandeza_nove.get(0));
            AuxMemoriaMassa.grandeza_nove.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_nove_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_nove_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_nove_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_nove_mediaMax.remove(0);
        }
        if (AuxMemoriaMassa.gCount >= 10) {
            formatter.format(format, AuxMemoriaMassa.grandeza_dez.get(0));
            AuxMemoriaMassa.grandeza_dez.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_dez_mediaMin.get(0));
            AuxMemoriaMassa.grandeza_dez_mediaMin.remove(0);
            formatter.format(format, AuxMemoriaMassa.grandeza_dez_mediaMax.get(0));
            AuxMemoriaMassa.grandeza_dez_mediaMax.remove(0);
        }

        formatter.format(jumpLine);

        formatter.close();

        // The header and row text is passed through Funcoes.criptografar, so the .krn file holds
        // its result and not this plain text.
        return Funcoes.criptografar(temp.toString());
    }

    /*******************************************************************************************************************
     **************************            FIM DOS MÉTODOS PARA GERAR ARQUIVOS                  ************************
     *******************************************************************************************************************/

    private static void unzipClockMM(byte[] pbyFonte) //pbyFonte = AuxMemoriaMassa.bufResp
    {
        // bufHora is zeroed first, so a short buffer that throws midway leaves the remaining
        // fields at 0 instead of values from the previous record.
        AuxMemoriaMassa.bufHora[0] = 0;
        AuxMemoriaMassa.bufHora[1] = 0;
        AuxMemoriaMassa.bufHora[2] = 0;
        AuxMemoriaMassa.bufHora[3] = 0;
        AuxMemoriaMassa.bufHora[4] = 0;
        AuxMemoriaMassa.bufHora[5] = 0;

        try {
            // Seconds and minutes use the low 7 bits of bytes 1 and 2; the top bit of byte 2 is
            // kept for the hour.
            AuxMemoriaMassa.bufHora[0] = (byte) (pbyFonte[1] & 0x7F);        // Segundos

            AuxMemoriaMassa.bufHora[1] = (byte) (pbyFonte[2] & 0x7F);        // Minutos

            // Bit 7 of byte 2, shifted right by 2, becomes 0x20 in the hour, joined with the low 5
            // bits of byte 3. Bytes 0x80 and 0x03 give 0x23.
            AuxMemoriaMassa.bufHora[2] = (byte) (((pbyFonte[2] & 0x80) >> 2 | (pbyFonte[3] & 0x1F)) & 0xFF);    // Hora

            // Bits 5–7 of byte 3 shifted right by 2 fill bits 3–5 of the day, and the low 3 bits
            // of byte 4 fill bits 0–2. Bytes 0x40 and 0x02 give 0x12.
            AuxMemoriaMassa.bufHora[3] = (byte) (((pbyFonte[3] & 0xE0) >> 2) | (pbyFonte[4] & 0x07));        // Nr.  Do Dia do mês

            // The month is the top 5 bits of byte 4: 0x4A >> 3 gives 0x09 once masked with 0xF8.
            AuxMemoriaMassa.bufHora[4] = (byte) ((pbyFonte[4] & 0xF8) >> 3);    // Nr. do mês

            AuxMemoriaMassa.bufHora[5] = (byte) (pbyFonte[5] & 0xFF);        // Ano
        } catch (Exception e) {
            KLog.e(TAG + "unzipClockMM()", e.getMessage());
        }

    }

    /**
     * Decodes one 3-byte stored value at posicao. A zero byte is put in front of the three bytes
     * and the result goes to Funcoes.byteArrayToFloat. The float is then scaled by the range the
     * quantity code falls in; codes outside all listed ranges are returned unscaled.
     */
    private static float extrairMemoria(int grandeza, byte[] Buffer, int posicao) {
        float f; // Valor da variável
        // Only the first four bytes of bufCalc are set and handed to the conversion at offset 0.
        byte[] bufCalc = new byte[14];
        bufCalc[0] = 0x00;
        bufCalc[1] = Buffer[posicao];
        bufCalc[2] = Buffer[posicao + 1];
        bufCalc[3] = Buffer[posicao + 2];
        // A posicao within 2 bytes of the buffer end throws ArrayIndexOutOfBoundsException, which
        // lerMM catches and turns into NaN entries.
        f = Funcoes.byteArrayToFloat(bufCalc, 0);

        // For codes 2 to 74 the value is left as decoded.
        if (grandeza >= 2 && grandeza <= 74) {
            f *= 1.0;
        } else if (grandeza >= 200 && grandeza <= 214) {
            {
                int multi;
                if (f > 0)
                    multi = 1;
                else
                    multi = 1;
                f *= multi;
                // For codes 200 to 214, a value below 1 is multiplied by 1000: 0.25 becomes 250.
                // Negative values also fall below 1 and are scaled the same way.
                if (f < 1)
                    f *= 1000;
                else
                    f *= multi;
            }
        } else if (grandeza >= 3000 && grandeza <= 3011) {
            // Codes 3000 to 3011 are divided by 100 (1234 becomes 12.34), and codes 4000 to 4478
            // are multiplied by 100.
            f /= 100.0;
        } else if (grandeza >= 4000 && grandeza <= 4478) {
            f *= 100.0;
        }
        return f;
    }

}
