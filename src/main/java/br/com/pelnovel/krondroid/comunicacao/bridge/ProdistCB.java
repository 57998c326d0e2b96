package br.com.pelnovel.krondroid.comunicacao.bridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxProdist;
import br.com.pelnovel.krondroid.model.Mapa;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;
import br.com.pelnovel.krondroid.util.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;

/**
 * Reads the PRODIST data of the finished or running week: the control block with the counters,
 * DRP and DRC, the TRP records (one per call) and the 42-band histograms per phase. It also saves
 * what was read as text, CSV or a PDF report.
 */
public class ProdistCB {

	private static final String TAG = "ProdistCB ";

	/**
	 * Running-week count shown in the "ler andamento" menu title.
	 */
	public static int qtdleiturasAnd;

	/**
	 * File records of the TRP readings: 28 holds the finished week, 29 the running week.
	 */
	private static final int TRP_SEMANA_FINALIZADA = 28;
	private static final int TRP_SEMANA_ANDAMENTO = 29;

	/**
	 * Two 16-bit counters, readings in the precarious range (nlp) then in the critical range
	 * (nlc): wire 600-601 for the finished week, 1600-1601 for the running week. The block goes on
	 * to wire 607/1607, the reading count of Mapa.BLOCO_CONTROLE_PRODIST_* (so the 6xx block is
	 * the finished week). ModBus keeps wire 600-613 / 1600-1613 out of its float reordering, as it
	 * does the histograms below: all of these are 16-bit words.
	 */
	private static final int[] DRP_DRC_FINALIZADA = {30601, 2};
	private static final int[] DRP_DRC_ANDAMENTO = {31601, 2};

	/**
	 * One 16-bit count per band, 42 bands a phase, phases A, B and C: wire 700, 800 and 900 for the
	 * finished week, 1700, 1800 and 1900 for the running week.
	 */
	private static final int QUANTIDADE_FAIXAS = 42;
	private static final int[] HISTOGRAMA_FINALIZADA = {30701, 30801, 30901};
	private static final int[] HISTOGRAMA_ANDAMENTO = {31701, 31801, 31901};

	/**
	 * A4 page in PDF points, with the same margin on every side.
	 */
	private static final int PAGINA_LARGURA = 595;
	private static final int PAGINA_ALTURA = 842;
	private static final int MARGEM = 36;

	/**
	 * Reads the reading counts of both weeks and their nlp/nlc counters, and fills
	 * AuxProdist.DRP_DRC in the order finished count, DRP1, DRC1, running count, DRP2, DRC2. It is
	 * the first step of every read, also after a cancel, so it clears TELA_PRODIST_HISTOGRAMA: the
	 * next read then starts at the TRP records. Nothing changes unless all four reads are valid.
	 */
	public static boolean leituraBlocoControle() {
		Globais.TELA_PRODIST_HISTOGRAMA = false;

		final byte[] buffAndamento = Globais.modbus.MB_ReadInputRegister(Mapa.BLOCO_CONTROLE_PRODIST_ANDAMENTO);
		if (!Funcoes.pacoteValido(buffAndamento)) {
			return false;
		}
		final byte[] buffFinalizada = Globais.modbus.MB_ReadInputRegister(Mapa.BLOCO_CONTROLE_PRODIST_FINALIZADA);
		if (!Funcoes.pacoteValido(buffFinalizada)) {
			return false;
		}
		final byte[] buffDrpDrcAndamento = Globais.modbus.MB_ReadInputRegister(DRP_DRC_ANDAMENTO);
		if (!Funcoes.pacoteValido(buffDrpDrcAndamento)) {
			return false;
		}
		final byte[] buffDrpDrcFinalizada = Globais.modbus.MB_ReadInputRegister(DRP_DRC_FINALIZADA);
		if (!Funcoes.pacoteValido(buffDrpDrcFinalizada)) {
			return false;
		}

		AuxProdist.qtdAndamento = Funcoes.byteArrayToShort(buffAndamento, 1);
		AuxProdist.qtdFinalizada = Funcoes.byteArrayToShort(buffFinalizada, 1);
		qtdleiturasAnd = AuxProdist.qtdAndamento;

		AuxProdist.DRP_DRC[0] = String.valueOf(AuxProdist.qtdFinalizada);
		AuxProdist.DRP_DRC[1] = percentual(Funcoes.byteArrayToShort(buffDrpDrcFinalizada, 1), AuxProdist.qtdFinalizada);
		AuxProdist.DRP_DRC[2] = percentual(Funcoes.byteArrayToShort(buffDrpDrcFinalizada, 3), AuxProdist.qtdFinalizada);
		AuxProdist.DRP_DRC[3] = String.valueOf(AuxProdist.qtdAndamento);
		AuxProdist.DRP_DRC[4] = percentual(Funcoes.byteArrayToShort(buffDrpDrcAndamento, 1), AuxProdist.qtdAndamento);
		AuxProdist.DRP_DRC[5] = percentual(Funcoes.byteArrayToShort(buffDrpDrcAndamento, 3), AuxProdist.qtdAndamento);

		return true;
	}

	/**
	 * DRP = nlp / readings x 100 and DRC = nlc / readings x 100, as "0,000%"; no readings give 0.
	 */
	private static String percentual(int leituras, int total) {
		final double valor = (total > 0) ? (leituras * 100.0 / total) : 0;
		return Funcoes.formatDecimalDefault(valor).replace('.', ',') + "%";
	}

	/**
	 * Reads one TRP record of the week chosen by TELA_PRODIST_ANDAMENTO. The record number is the
	 * count already in AuxProdist.TRP_FaseA, which the screen empties before each read, so a failed
	 * read is retried at the same record. After the last record it sends PRODIST_FIM and sets
	 * TELA_PRODIST_HISTOGRAMA, which moves the read on to the histogram.
	 */
	public static boolean leituraProdist() {
		final boolean andamento = Globais.TELA_PRODIST_ANDAMENTO;
		final int quantidade = andamento ? AuxProdist.qtdAndamento : AuxProdist.qtdFinalizada;
		final int indice = AuxProdist.TRP_FaseA.size();

		AuxProdist.qtdLeituras = quantidade;

		if (indice >= quantidade) {
			Globais.TELA_PRODIST_HISTOGRAMA = true;
			Globais.contextoAtual.sendBroadcast(new Intent(Globais.VISUALIZACAO_PRODIST_FIM));
			return true;
		}

		// Three 4-byte floats after the 1-byte prefix, at offsets 1, 5 and 9, one per phase.
		final int arquivo = andamento ? TRP_SEMANA_ANDAMENTO : TRP_SEMANA_FINALIZADA;
		final byte[] buffTRP = Globais.modbus.MB_ReadFileRecord(arquivo, indice, 6);
		if (!Funcoes.pacoteValido(buffTRP)) {
			return false;
		}

		final float faseA = Funcoes.byteArrayToFloat(buffTRP, 1);
		final float faseB = Funcoes.byteArrayToFloat(buffTRP, 5);
		final float faseC = Funcoes.byteArrayToFloat(buffTRP, 9);

		AuxProdist.TRP_FaseA.add(faseA);
		AuxProdist.TRP_FaseB.add(faseB);
		AuxProdist.TRP_FaseC.add(faseC);

		// Row 0 of the list is the header that the screen adds, so record i sits at row i + 1.
		HashMap<String, String> linha = new HashMap<>();
		linha.put("counter", String.valueOf(indice + 1));
		linha.put("first", formatarTensao(faseA));
		linha.put("second", formatarTensao(faseB));
		linha.put("third", formatarTensao(faseC));
		AuxProdist.myListTRP.add(linha);

		AuxProdist.Progresso = indice;
		Globais.contextoAtual.sendBroadcast(new Intent(Globais.VISUALIZACAO_PRODIST_PROGRESSO));

		return true;
	}

	private static String formatarTensao(float valor) {
		return Funcoes.formatDecimalDefault(valor).replace('.', ',');
	}

	/**
	 * Reads the 42 bands of the three phases of the week chosen by TELA_PRODIST_ANDAMENTO and sends
	 * PRODIST_HIST_PROGRESSO. The bands replace AuxProdist.faseA/B/C only when all three reads are
	 * valid; then the read is over and its flags are cleared, so the next poll does not start it
	 * again.
	 */
	public static boolean leituraHistograma() {
		final int[] registros = Globais.TELA_PRODIST_ANDAMENTO ? HISTOGRAMA_ANDAMENTO : HISTOGRAMA_FINALIZADA;
		final byte[][] buffFases = new byte[3][];

		for (int fase = 0; fase < 3; fase++) {
			buffFases[fase] = Globais.modbus.MB_ReadInputRegister(registros[fase], QUANTIDADE_FAIXAS);
			if (!Funcoes.pacoteValido(buffFases[fase])) {
				return false;
			}
		}

		preencherFaixas(AuxProdist.faseA, buffFases[0]);
		preencherFaixas(AuxProdist.faseB, buffFases[1]);
		preencherFaixas(AuxProdist.faseC, buffFases[2]);

		Globais.TELA_PRODIST_HISTOGRAMA = false;
		Globais.TELA_PRODIST_ANDAMENTO = false;
		Globais.TELA_PRODIST_FINALIZADA = false;

		Globais.contextoAtual.sendBroadcast(new Intent(Globais.VISUALIZACAO_PRODIST_HIST_PROGRESSO));
		return true;
	}

	private static void preencherFaixas(ArrayList<Short> fase, byte[] buff) {
		fase.clear();
		for (int i = 0; i < QUANTIDADE_FAIXAS; i++) {
			fase.add(Funcoes.byteArrayToShort(buff, 1 + 2 * i));
		}
	}

	/**
	 * Saves the last read as AuxProdist.filename + AuxProdist.extension (.txt or .csv) in the
	 * Prodist folder and sends PRODIST_SALVAR with "sucesso".
	 */
	public static boolean salvarArquivo() {

		Globais.TELA_PRODIST_SALVAR = false;

		boolean resultado = false;

		if (Storage.checkState()) {
			final String extensao = AuxProdist.extension;
			final String caminho = Storage.getKrondroidPath("Prodist");
			File arquivoProdist = new File(caminho, AuxProdist.filename + extensao);

			if (Storage.checkPath(caminho)) {
				String conteudo = "";
				if (extensao.equals(".csv")) {
					conteudo = arquivo("sep=;", "%s");
				} else if (extensao.equals(".txt")) {
					conteudo = arquivo("", "%-16s");
				}
				resultado = Storage.saveAsText(arquivoProdist, conteudo, TAG + "salvarArquivo()");
			}
		}

		Intent intent = new Intent(Globais.VISUALIZACAO_PRODIST_SALVAR);
		intent.putExtra("sucesso", resultado);
		Globais.contextoAtual.sendBroadcast(intent);

		return resultado;
	}

	/**
	 * Shared by both formats: TXT passes an empty first line and 16-wide columns, CSV passes
	 * "sep=;" and plain fields. Header, DRP/DRC of the week read, the TRP list and the histogram.
	 */
	private static String arquivo(String separator, String formatSpecial) {

		StringBuffer temp = new StringBuffer();
		Formatter formatter = new Formatter(temp);

		Context c = Globais.contextoAtual;

		final String jumpLine = System.getProperty("line.separator");
		final String separator2 = ";";
		final String formatDefault = "%s";

		final String faseA = c.getString(R.string.fase_a);
		final String faseB = c.getString(R.string.fase_b);
		final String faseC = c.getString(R.string.fase_c);

		final boolean andamento = AuxProdist.ultimaLeituraRealizada.equals(AuxProdist.andamento);

		// Wrapping the date as ="..." keeps spreadsheet programs from turning it into a number.
		final String dia = "=\"" + Globais.getDia() + "\"";

		//SEP
		formatter.format(formatDefault, separator + jumpLine);
		//DATA
		formatter.format(formatDefault, c.getString(R.string.data_) + separator2 + dia + jumpLine);
		//HORA
		formatter.format(formatDefault, c.getString(R.string.hora_) + separator2 + Globais.getHora() + jumpLine);
		//SERIE
		formatter.format(formatDefault, c.getString(R.string.serie_) + separator2 + Medidor.serieString + jumpLine);

		formatter.format(jumpLine);

		//DRP E DRC
		formatter.format(formatDefault, c.getString(andamento ? R.string.semana_andamento : R.string.semana_finalizada) + jumpLine);
		formatter.format(formatSpecial, c.getString(R.string.qtd_leituras) + separator2);
		formatter.format(formatDefault, AuxProdist.DRP_DRC[andamento ? 3 : 0] + jumpLine);
		formatter.format(formatSpecial, c.getString(R.string.drp) + separator2);
		formatter.format(formatDefault, AuxProdist.DRP_DRC[andamento ? 4 : 1] + jumpLine);
		formatter.format(formatSpecial, c.getString(R.string.drc) + separator2);
		formatter.format(formatDefault, AuxProdist.DRP_DRC[andamento ? 5 : 2] + jumpLine);

		formatter.format(jumpLine);

		//TRP
		formatter.format(formatDefault, c.getString(R.string.tensao_regime_permanente) + jumpLine);
		formatter.format(formatSpecial, c.getString(R.string.indice) + separator2);
		formatter.format(formatSpecial, faseA + separator2);
		formatter.format(formatSpecial, faseB + separator2);
		formatter.format(formatDefault, faseC + jumpLine);

		for (int i = 0; i < AuxProdist.TRP_FaseA.size(); i++) {
			formatter.format(formatSpecial, String.valueOf(i + 1) + separator2);
			formatter.format(formatSpecial, formatarTensao(AuxProdist.TRP_FaseA.get(i)) + separator2);
			formatter.format(formatSpecial, formatarTensao(AuxProdist.TRP_FaseB.get(i)) + separator2);
			formatter.format(formatDefault, formatarTensao(AuxProdist.TRP_FaseC.get(i)) + jumpLine);
		}

		formatter.format(jumpLine);

		//HISTOGRAMA
		formatter.format(formatDefault, c.getString(R.string.hist) + jumpLine);
		formatter.format(formatSpecial, c.getString(R.string.faixa) + separator2);
		formatter.format(formatSpecial, faseA + separator2);
		formatter.format(formatSpecial, faseB + separator2);
		formatter.format(formatDefault, faseC + jumpLine);

		for (int i = 0; i < AuxProdist.faseA.size(); i++) {
			formatter.format(formatSpecial, AuxProdist.Faixa[i].trim() + separator2);
			formatter.format(formatSpecial, AuxProdist.faseA.get(i) + separator2);
			formatter.format(formatSpecial, AuxProdist.faseB.get(i) + separator2);
			formatter.format(formatDefault, AuxProdist.faseC.get(i) + jumpLine);
		}

		formatter.close();

		return temp.toString();
	}

	/**
	 * Writes the management report to the Prodist folder as AuxProdist.filename (which already
	 * ends in ".pdf") with PdfDocument: an A4 page with the header and the DRP/DRC of the week read,
	 * then one page for each picture that ProdistFragment saved (the TRP graph and the three
	 * histograms), scaled to fit the page. A missing picture fails the report. Sends
	 * PRODIST_SALVAR_PDF with "sucesso".
	 */
	public static boolean salvarPDF() {

		Globais.TELA_PRODIST_SALVAR_PDF = false;

		boolean resultado = false;

		final Context c = Globais.contextoAtual;
		final String caminho = Storage.getKrondroidPath("Prodist");

		if (Storage.checkState() && Storage.checkPath(caminho)) {

			// The same folder and names that ProdistFragment.SaveTempPrintTask gives to
			// Storage.saveScreenShot.
			final String pastaImagens = Environment.getExternalStorageDirectory().toString()
					+ c.getString(R.string.KronDroid);
			final int[] nomes = {R.string.tempProdistTensao, R.string.tempProdistHistA,
					R.string.tempProdistHistB, R.string.tempProdistHistC};
			final Bitmap[] imagens = new Bitmap[nomes.length];

			try {
				for (int i = 0; i < nomes.length; i++) {
					// Read through a stream this class opens and closes, which also works on the
					// JVM host, where BitmapFactory.decodeFile cannot close its file.
					FileInputStream entrada = new FileInputStream(pastaImagens + c.getString(nomes[i]) + ".png");
					imagens[i] = BitmapFactory.decodeStream(entrada);
					entrada.close();
				}
				FileOutputStream saida = new FileOutputStream(new File(caminho, AuxProdist.filename));
				escreverPDF(saida, linhasRelatorio(), imagens);
				saida.close();
				resultado = true;
			} catch (IOException e) {
				KLog.e(TAG + "salvarPDF()", "IOException: " + e.getMessage());
			} catch (Exception e) {
				KLog.e(TAG + "salvarPDF()", "Exception: " + e.getMessage());
			}

			for (Bitmap b : imagens) {
				if (b != null)
					b.recycle();
			}
		}

		Intent intent = new Intent(Globais.VISUALIZACAO_PRODIST_SALVAR_PDF);
		intent.putExtra("sucesso", resultado);
		c.sendBroadcast(intent);

		return resultado;
	}

	/**
	 * The report title, then the header and the DRP/DRC of the week read.
	 */
	private static String[] linhasRelatorio() {
		final Context c = Globais.contextoAtual;
		final boolean andamento = AuxProdist.ultimaLeituraRealizada.equals(AuxProdist.andamento);

		return new String[] {
				c.getString(R.string.avaliacao_qualidade_energia_pdf_title),
				c.getString(R.string.serie_) + " " + Medidor.serieString,
				c.getString(R.string.data_) + " " + Globais.getDia(),
				c.getString(R.string.hora_) + " " + Globais.getHora(),
				c.getString(andamento ? R.string.semana_andamento : R.string.semana_finalizada),
				c.getString(R.string.qtd_leituras) + " " + AuxProdist.DRP_DRC[andamento ? 3 : 0],
				c.getString(R.string.drp) + " " + AuxProdist.DRP_DRC[andamento ? 4 : 1],
				c.getString(R.string.drc) + " " + AuxProdist.DRP_DRC[andamento ? 5 : 2]
		};
	}

	/**
	 * The lines on the first page (the first one larger, as the title), then each picture on a
	 * page of its own. A picture's size is read before its page starts, so that one that could not be
	 * decoded (null) fails with no page open and close() does not throw over it.
	 */
	private static void escreverPDF(FileOutputStream saida, String[] linhas, Bitmap[] imagens) throws IOException {
		final int linha = 18;
		final PdfDocument documento = new PdfDocument();

		try {
			PdfDocument.Page pagina = documento.startPage(
					new PdfDocument.PageInfo.Builder(PAGINA_LARGURA, PAGINA_ALTURA, 1).create());
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			int y = MARGEM + linha;
			for (int i = 0; i < linhas.length; i++) {
				paint.setTextSize(i == 0 ? 16 : 12);
				pagina.getCanvas().drawText(linhas[i], MARGEM, y, paint);
				y += (i == 0) ? 2 * linha : linha;
			}
			documento.finishPage(pagina);

			for (int i = 0; i < imagens.length; i++) {
				// Scaled to the page width, or to the page height when the picture is tall.
				final float escala = Math.min((float) (PAGINA_LARGURA - 2 * MARGEM) / imagens[i].getWidth(),
						(float) (PAGINA_ALTURA - 2 * MARGEM) / imagens[i].getHeight());
				final Rect destino = new Rect(MARGEM, MARGEM, MARGEM + (int) (imagens[i].getWidth() * escala),
						MARGEM + (int) (imagens[i].getHeight() * escala));
				pagina = documento.startPage(
						new PdfDocument.PageInfo.Builder(PAGINA_LARGURA, PAGINA_ALTURA, i + 2).create());
				pagina.getCanvas().drawBitmap(imagens[i], null, destino, paint);
				documento.finishPage(pagina);
			}

			documento.writeTo(saida);
		} finally {
			documento.close();
		}
	}
}
