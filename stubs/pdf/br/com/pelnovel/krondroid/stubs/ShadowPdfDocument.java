// A stand-in for the host's missing native PDF renderer: Robolectric has no back end for
// android.graphics.pdf.PdfDocument, so this shadow draws each page into a bitmap and writes it out.
package br.com.pelnovel.krondroid.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * In the host, PdfDocument's native calls do nothing and return 0: the document handle 0 reads as
 * a closed document, startPage fails on a canvas with no native peer, and writeTo writes no byte.
 * Only those three are shadowed. The constructor, finishPage and close run as they are (their
 * other native calls are no-ops here), so the real checks on the document and its current page
 * still apply.
 *
 * startPage gives the page a Canvas that draws, in PDF points, into a white bitmap of ESCALA
 * pixels a point. writeTo writes a PDF 1.4 file with one page per finished page, each showing its
 * bitmap as a JPEG image over the whole page, so text comes out as pixels. Objects: 1 catalog,
 * 2 page tree, then a page, its content stream and its image for each page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	private static final int ESCALA = 2;

	@RealObject
	private PdfDocument documento;

	private final List<Bitmap> imagens = new ArrayList<>();

	/** Any handle but 0, which PdfDocument takes for a closed document. */
	@Implementation
	protected long nativeCreateDocument() {
		return 1;
	}

	/**
	 * Unlike Android's startPage, this does not check for a closed document, an unfinished
	 * previous page or a null info.
	 */
	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
		Bitmap imagem = Bitmap.createBitmap(info.getPageWidth() * ESCALA, info.getPageHeight() * ESCALA,
				Bitmap.Config.ARGB_8888);
		imagem.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(imagem);
		canvas.scale(ESCALA, ESCALA);
		PdfDocument.Page pagina = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
				ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
		ReflectionHelpers.setField(documento, "mCurrentPage", pagina);
		imagens.add(imagem);
		return pagina;
	}

	/**
	 * Unlike Android's writeTo, this does not reject a closed document or a null stream before it
	 * starts writing.
	 */
	@Implementation
	protected void writeTo(OutputStream saida) throws IOException {
		final List<PdfDocument.PageInfo> paginas = documento.getPages();
		final int total = 3 + 3 * paginas.size();
		final long[] posicoes = new long[total];
		final ByteArrayOutputStream pdf = new ByteArrayOutputStream();

		escrever(pdf, "%PDF-1.4\n");
		posicoes[1] = pdf.size();
		escrever(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		StringBuilder filhas = new StringBuilder();
		for (int p = 0; p < paginas.size(); p++)
			filhas.append(3 + 3 * p).append(" 0 R ");
		posicoes[2] = pdf.size();
		escrever(pdf, "2 0 obj\n<< /Type /Pages /Kids [ " + filhas + "] /Count " + paginas.size() + " >>\nendobj\n");

		for (int p = 0; p < paginas.size(); p++) {
			final int objeto = 3 + 3 * p;
			final int largura = paginas.get(p).getPageWidth();
			final int altura = paginas.get(p).getPageHeight();
			final Bitmap imagem = imagens.get(p);
			final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			imagem.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			final String conteudo = "q " + largura + " 0 0 " + altura + " 0 0 cm /Im0 Do Q";

			posicoes[objeto] = pdf.size();
			escrever(pdf, objeto + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + largura + " " + altura
					+ "] /Resources << /XObject << /Im0 " + (objeto + 2) + " 0 R >> >> /Contents " + (objeto + 1)
					+ " 0 R >>\nendobj\n");
			posicoes[objeto + 1] = pdf.size();
			escrever(pdf, (objeto + 1) + " 0 obj\n<< /Length " + conteudo.length() + " >>\nstream\n" + conteudo
					+ "\nendstream\nendobj\n");
			posicoes[objeto + 2] = pdf.size();
			escrever(pdf, (objeto + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + imagem.getWidth()
					+ " /Height " + imagem.getHeight() + " /ColorSpace /DeviceRGB /BitsPerComponent 8"
					+ " /Filter /DCTDecode /Length " + jpeg.size() + " >>\nstream\n");
			jpeg.writeTo(pdf);
			escrever(pdf, "\nendstream\nendobj\n");
		}

		final int xref = pdf.size();
		StringBuilder tabela = new StringBuilder("xref\n0 " + total + "\n0000000000 65535 f \n");
		for (int i = 1; i < total; i++)
			tabela.append(String.format(Locale.US, "%010d 00000 n \n", posicoes[i]));
		tabela.append("trailer\n<< /Size ").append(total).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		escrever(pdf, tabela.toString());
		pdf.writeTo(saida);
	}

	private static void escrever(ByteArrayOutputStream pdf, String s) throws IOException {
		pdf.write(s.getBytes(StandardCharsets.US_ASCII));
	}
}
