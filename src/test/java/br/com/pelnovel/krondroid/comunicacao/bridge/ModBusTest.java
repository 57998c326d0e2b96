package br.com.pelnovel.krondroid.comunicacao.bridge;

import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.conexao.Port;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The Modbus rules the link rests on: the CRC of what ModBus sends, and what it refuses or
 * reorders in what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ModBusTest {

	/** A port that records the request and hands back a fixed reply. */
	private static class PortaGravada extends Port {
		byte[] enviado;
		private final byte[] resposta;

		PortaGravada(byte[] resposta) {
			super(null);
			this.resposta = resposta;
		}

		@Override
		public boolean enviar(byte[] buffer) {
			enviado = buffer;
			return true;
		}

		@Override
		public byte[] receber(int number) {
			return resposta;
		}
	}

	private final ModBus modbus = new ModBus();

	@Before
	public void reiniciar() {
		AuxTeste.reiniciarEstado();
	}

	private byte[] lerEntrada(byte[] resposta, int registro, int quantidade) {
		PortaGravada porta = new PortaGravada(resposta);
		// ModBus reads the port from Globais.porta, so each read swaps in a fresh recording port.
		Globais.porta = porta;
		return modbus.MB_ReadInputRegister(registro, quantidade);
	}

	/** The frame with its CRC, low byte first. */
	private byte[] comCrc(int... bytes) {
		byte[] r = new byte[bytes.length + 2];
		for (int i = 0; i < bytes.length; i++)
			r[i] = (byte) bytes[i];
		// The CRC covers only the given bytes and not the two zero slots at the end; for example,
		// comCrc(1, 4) gives four bytes.
		int crc = modbus.MB_CalcCRC(bytes.length, r);
		r[bytes.length] = (byte) crc;
		r[bytes.length + 1] = (byte) (crc >> 8);
		return r;
	}

	@Test
	public void crcModbusDoPedido() {
		// This is the standard CRC-16/MODBUS check value: "123456789" gives 0x4B37.
		assertEquals(0x4B37, modbus.MB_CalcCRC(9, "123456789".getBytes(StandardCharsets.US_ASCII)));

		PortaGravada porta = new PortaGravada(null);
		Globais.porta = porta;
		modbus.MB_ReadInputRegister(30001, 2);
		// Register 30001 is wire address 0; the CRC 0xCB71 goes low byte first.
		assertArrayEquals(new byte[] { 1, 4, 0, 0, 0, 2, 0x71, (byte) 0xCB }, porta.enviado);
	}

	@Test
	public void respostaComCrcErradoOuCurtaRecusada() {
		byte[] boa = comCrc(1, 4, 4, 0x00, 0x12, 0xD6, 0x87);
		// The four data bytes 00 12 D6 87 are read back from offset 1 of the returned array.
		assertEquals(0x0012D687, Funcoes.byteArrayToInt(lerEntrada(boa, 30001, 2), 1));

		byte[] crcErrado = boa.clone();
		// Flipping one bit of the CRC high byte must make the packet invalid.
		crcErrado[crcErrado.length - 1] ^= 0x01;
		assertFalse(Funcoes.pacoteValido(lerEntrada(crcErrado, 30001, 2)));

		// A reply cut to 6 bytes, with the CRC partly gone, is refused, and so is a bare 2-byte
		// header.
		assertFalse(Funcoes.pacoteValido(lerEntrada(Arrays.copyOf(boa, 6), 30001, 2)));
		assertFalse(Funcoes.pacoteValido(lerEntrada(new byte[] { 1, 4 }, 30001, 2)));
	}

	@Test
	public void floatsNaOrdemProgramadaNoMedidor() {
		// 42901 = 0x0123: the meter sends each float most significant byte first.
		Medidor.spfProg0 = 0;
		Medidor.spfProg1 = 1;
		Medidor.spfProg2 = 2;
		Medidor.spfProg3 = 3;
		Medidor.SeqPFPadrao = (byte) 0xAA;

		int a = Float.floatToIntBits(127.3f);
		int b = Float.floatToIntBits(220.1f);
		byte[] resposta = comCrc(1, 4, 8,
				a >>> 24, (a >> 16) & 0xFF, (a >> 8) & 0xFF, a & 0xFF,
				b >>> 24, (b >> 16) & 0xFF, (b >> 8) & 0xFF, b & 0xFF);

		// Four registers make two floats of two registers each, 8 data bytes, read at offsets 1
		// and 5.
		byte[] r = lerEntrada(resposta, 30005, 4);
		assertEquals(127.3f, Funcoes.byteArrayToFloat(r, 1), 0f);
		assertEquals(220.1f, Funcoes.byteArrayToFloat(r, 5), 0f);
	}
}
