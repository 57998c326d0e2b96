// A stand-in for the power-quality meter, a device that is not rebuilt here: it answers the app's
// Modbus RTU requests from tables its caller fills.
package br.com.pelnovel.krondroid.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The meter at the other end of the RFCOMM link, inside Robolectric's Bluetooth.
 *
 * instalar() turns the default adapter on, bonds one device (NOME, MAC) and starts one daemon
 * thread that serves whatever socket the app holds in Globais.mBluetoothSocket: it reads each
 * request from the socket's output pipe, drops it when its CRC-16/Modbus is wrong, and writes the
 * reply into the socket's input pipe. When the app opens a new socket the thread moves to it.
 *
 * Every table starts empty. A request that touches anything the caller did not set gets no reply,
 * so the app times out as it does with a real meter; setSilencioso(true) answers nothing.
 *
 * Numbering: the tables use the numbers the app's code passes to ModBus. Input register n
 * (30001, 38102, ...) is wire address n - 30001 of function 4; holding register n (40001, 42101,
 * 42901, ...) is wire address n - 40001 of functions 3 and 16; coil n is wire address n - 1 of
 * function 5. A register holds one 16-bit word, sent high byte first.
 *
 * Floats: setFloatEntrada/setFloatRetencao put a float at registers n and n + 1 in the byte order
 * the app reads with the meter's default sequence (holding 42901 = 0x3210), least significant
 * byte first. For any other sequence the caller writes the raw words.
 */
public class MedidorSimulado implements Runnable {

	private static final String TAG = "MedidorSimulado ";

	/** Bonded name; it starts with "MULTK", ListaDispositivos' default keyword. */
	public static final String NOME = "MULTK-SIMULADO";
	public static final String MAC = "00:13:43:00:00:01";

	private static final int ENTRADA = 30001;
	private static final int RETENCAO = 40001;

	/** The stand-in whose thread is serving; a new instalar() stops it. */
	private static MedidorSimulado atual;

	private final Map<Integer, Integer> entrada = new ConcurrentHashMap<>();
	private final Map<Integer, Integer> retencao = new ConcurrentHashMap<>();
	private final Map<Integer, Boolean> bobinas = new ConcurrentHashMap<>();
	private final Map<String, byte[]> arquivos = new ConcurrentHashMap<>();
	private final Map<String, byte[]> memoriaMassa = new ConcurrentHashMap<>();
	private volatile byte[] relatorio;
	private volatile boolean silencioso = false;
	private volatile boolean ativo = true;

	private final Thread thread = new Thread(this, "MedidorSimulado");

	/**
	 * Puts the meter into Robolectric's Bluetooth and starts serving. Runs on the test's main
	 * thread, inside a Robolectric test (or the start command).
	 */
	public static MedidorSimulado instalar() {
		if (atual != null)
			atual.parar();

		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adaptador).setEnabled(true);
		// getRemoteDevice caches its devices, so the name set here is the one ListaDispositivos
		// reads back when it saves the chosen MAC.
		BluetoothDevice dispositivo = adaptador.getRemoteDevice(MAC);
		shadowOf(dispositivo).setName(NOME);
		shadowOf(adaptador).setBondedDevices(new HashSet<>(Collections.singleton(dispositivo)));

		atual = new MedidorSimulado();
		atual.thread.setDaemon(true);
		atual.thread.start();
		return atual;
	}

	/** Stops the serving thread; the tables stay readable. */
	private void parar() {
		ativo = false;
		thread.interrupt();
	}

	/**
	 * true: requests are read and dropped, writes included, as by a meter out of reach; the app
	 * times out on each one.
	 */
	public void setSilencioso(boolean silencioso) {
		this.silencioso = silencioso;
	}

	public void setRegistroEntrada(int registro, int valor) {
		entrada.put(registro, valor & 0xFFFF);
	}

	public void setFloatEntrada(int registro, float valor) {
		byte[] b = floatParaBytes(valor);
		setRegistroEntrada(registro, palavra(b, 0));
		setRegistroEntrada(registro + 1, palavra(b, 2));
	}

	public void setRegistroRetencao(int registro, int valor) {
		retencao.put(registro, valor & 0xFFFF);
	}

	public void setFloatRetencao(int registro, float valor) {
		byte[] b = floatParaBytes(valor);
		setRegistroRetencao(registro, palavra(b, 0));
		setRegistroRetencao(registro + 1, palavra(b, 2));
	}

	/** The word at a holding register (function 16 stores there), or null if it was never set. */
	public Integer getRegistroRetencao(int registro) {
		return retencao.get(registro);
	}

	/** Makes coil n exist with this state; function 5 answers only for coils that exist. */
	public void setBobina(int bobina, boolean estado) {
		bobinas.put(bobina, estado);
	}

	/** The last state written to coil n, or null if the coil does not exist. */
	public Boolean getBobina(int bobina) {
		return bobinas.get(bobina);
	}

	/** Function 17: model, version and firmware, as Funcoes.registrarMedidor takes them. */
	public void setRelatorio(int modelo, int versao, int firmware) {
		relatorio = new byte[] { (byte) modelo, (byte) versao, (byte) firmware };
	}

	/**
	 * Function 20: the bytes of record `registro` of file `arquivo` (EventosCB's sector,
	 * MemoriaMassaCB's setorI, 28/29 for the aggregation weeks, ...). A read of n registers is
	 * answered with the first 2n bytes, so the record must hold at least that many.
	 */
	public void setRegistroArquivo(int arquivo, int registro, byte[] dados) {
		arquivos.put(arquivo + "/" + registro, dados.clone());
	}

	/**
	 * Function 100 (ModBus.MB_Read_MM): the bytes of part `parte` of block `bloco` in mass-memory
	 * sector `setor`. A read of q values is answered with the first 3q bytes, plus 5 clock bytes in
	 * front for part 0.
	 */
	public void setBlocoMemoriaMassa(int setor, int bloco, int parte, byte[] dados) {
		memoriaMassa.put(setor + "/" + bloco + "/" + parte, dados.clone());
	}

	/** The 4 bytes of a float in the order the app reads them by default (least significant first). */
	public static byte[] floatParaBytes(float valor) {
		int bits = Float.floatToIntBits(valor);
		return new byte[] { (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24) };
	}

	@Override
	public void run() {
		BluetoothSocket socket = null;
		InputStream pedidos = null;
		OutputStream respostas = null;

		while (ativo) {
			try {
				BluetoothSocket s = Globais.mBluetoothSocket;
				if (s != null && s != socket) {
					socket = s;
					pedidos = shadowOf(s).getOutputStreamSink();
					respostas = shadowOf(s).getInputStreamFeeder();
				}
				// Polling available() instead of blocking in read() lets the thread notice a new
				// socket, and never reads a pipe whose writer thread has ended.
				if (pedidos == null || pedidos.available() == 0) {
					Thread.sleep(5);
					continue;
				}

				// A silent meter neither answers nor applies writes.
				byte[] pedido = lerPedido(pedidos);
				if (pedido == null || silencioso)
					continue;

				byte[] resposta = responder(pedido);
				if (resposta != null)
					enviar(respostas, resposta);

			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				// "Pipe broken" / "Write end dead": the app thread that wrote has ended; the next
				// request comes from another thread.
				KLog.w(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Reads one request framed as ModBus builds it, or returns null for a frame that is unknown or
	 * whose CRC is wrong (the rest of what is waiting is dropped with it).
	 */
	private byte[] lerPedido(InputStream in) throws IOException {
		byte[] cabecalho = ler(in, 2);
		int tamanho;
		switch (cabecalho[1]) {
			case 3: case 4: case 5:
				tamanho = 8;
				break;
			case 16:
				cabecalho = juntar(cabecalho, ler(in, 4));
				// The frame length comes from the register count alone, and the byte-count field
				// is never compared with it as Modbus requires.
				tamanho = 9 + 2 * palavra(cabecalho, 4);
				break;
			case 17:
				tamanho = 4;
				break;
			case 20: case 100:
				tamanho = 12;
				break;
			default:
				tamanho = 0;
		}

		byte[] pedido = (tamanho > 0) ? juntar(cabecalho, ler(in, tamanho - cabecalho.length)) : null;
		if (pedido == null || crc(pedido, pedido.length - 2) != palavraInvertida(pedido, pedido.length - 2)) {
			KLog.w(TAG, "pedido descartado");
			in.skip(in.available());
			return null;
		}
		return pedido;
	}

	/** The reply to a well-formed request, or null when the tables have nothing for it. */
	private byte[] responder(byte[] p) {
		byte endereco = p[0];
		byte funcao = p[1];

		switch (funcao) {
			case 3:
			case 4: {
				Map<Integer, Integer> tabela = (funcao == 4) ? entrada : retencao;
				int inicio = ((funcao == 4) ? ENTRADA : RETENCAO) + palavra(p, 2);
				// No limit on the count here, whereas Modbus allows 1 to 125 registers and answers
				// any other count with an exception.
				int quantidade = palavra(p, 4);
				byte[] r = new byte[3 + 2 * quantidade];
				r[0] = endereco;
				r[1] = funcao;
				r[2] = (byte) (2 * quantidade);
				for (int i = 0; i < quantidade; i++) {
					Integer v = tabela.get(inicio + i);
					if (v == null)
						return null;
					r[3 + 2 * i] = (byte) (v >> 8);
					r[4 + 2 * i] = (byte) (int) v;
				}
				return comCrc(r);
			}
			case 5: {
				int bobina = palavra(p, 2) + 1;
				if (!bobinas.containsKey(bobina))
					return null;
				// Any value but 0xFF00 turns the coil off, whereas Modbus answers values other
				// than 0xFF00 and 0x0000 with an exception.
				bobinas.put(bobina, palavra(p, 4) == 0xFF00);
				// The reply echoes the request.
				return comCrc(Arrays.copyOf(p, 6));
			}
			case 16: {
				int inicio = RETENCAO + palavra(p, 2);
				int quantidade = palavra(p, 4);
				for (int i = 0; i < quantidade; i++) {
					if (!retencao.containsKey(inicio + i))
						return null;
				}
				for (int i = 0; i < quantidade; i++)
					retencao.put(inicio + i, palavra(p, 7 + 2 * i));
				return comCrc(Arrays.copyOf(p, 6));
			}
			case 17: {
				byte[] rel = relatorio;
				if (rel == null)
					return null;
				// Byte count 4: model, version, firmware and the run indicator (0xFF = running).
				return comCrc(new byte[] { endereco, funcao, 4, rel[0], rel[1], rel[2], (byte) 0xFF });
			}
			case 20: {
				byte[] dados = arquivos.get(palavra(p, 4) + "/" + palavra(p, 6));
				return registros(endereco, funcao, dados, 2 * palavra(p, 8));
			}
			case 100: {
				int parte = p[7] & 0xFF;
				byte[] dados = memoriaMassa.get((p[4] & 0xFF) + "/" + palavra(p, 5) + "/" + parte);
				return registros(endereco, funcao, dados, 3 * palavra(p, 8) + ((parte == 0) ? 5 : 0));
			}
		}
		return null;
	}

	/**
	 * Functions 20 and 100 share one reply: response length, sub-response length (reference type
	 * plus data), reference type 6, then the data.
	 */
	private static byte[] registros(byte endereco, byte funcao, byte[] dados, int tamanho) {
		if (dados == null || dados.length < tamanho)
			return null;
		byte[] r = new byte[5 + tamanho];
		r[0] = endereco;
		r[1] = funcao;
		r[2] = (byte) (tamanho + 2);
		r[3] = (byte) (tamanho + 1);
		r[4] = 6;
		System.arraycopy(dados, 0, r, 5, tamanho);
		return comCrc(r);
	}

	/**
	 * Writes a reply. The app reads each reply on a new executor thread, and a pipe refuses writes
	 * while its last reader thread is dead ("Read end dead"): the write is retried until the new
	 * reader has started, for at most half a second.
	 */
	private static void enviar(OutputStream out, byte[] resposta) throws IOException, InterruptedException {
		long limite = System.currentTimeMillis() + 500;
		while (true) {
			try {
				out.write(resposta);
				// flush wakes the reader at once; without it the reader waits up to a second.
				out.flush();
				return;
			} catch (IOException e) {
				if (!"Read end dead".equals(e.getMessage()) || System.currentTimeMillis() > limite)
					throw e;
				Thread.sleep(2);
			}
		}
	}

	private static byte[] ler(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int lidos = 0;
		while (lidos < n) {
			int r = in.read(b, lidos, n - lidos);
			if (r < 0)
				throw new IOException("fim do fluxo");
			lidos += r;
		}
		return b;
	}

	private static byte[] juntar(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** Appends the CRC, low byte first. */
	private static byte[] comCrc(byte[] quadro) {
		int c = crc(quadro, quadro.length);
		byte[] r = Arrays.copyOf(quadro, quadro.length + 2);
		r[quadro.length] = (byte) c;
		r[quadro.length + 1] = (byte) (c >> 8);
		return r;
	}

	/** CRC-16/Modbus: initial 0xFFFF, reflected polynomial 0xA001. */
	private static int crc(byte[] b, int n) {
		int c = 0xFFFF;
		for (int i = 0; i < n; i++) {
			c ^= b[i] & 0xFF;
			for (int k = 0; k < 8; k++)
				c = ((c & 1) != 0) ? (c >>> 1) ^ 0xA001 : c >>> 1;
		}
		return c;
	}

	private static int palavra(byte[] b, int i) {
		return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
	}

	private static int palavraInvertida(byte[] b, int i) {
		return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
	}
}
