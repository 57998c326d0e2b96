package br.com.pelnovel.krondroid.model;

/**
 * Negative values keep these codes apart from valid non-negative results. The fields are instance
 * fields and not final, so each instance carries its own copy.
 */
public class ErrorCodes {

	///////////////////MODBUS ERROR Codes///////////////////////////

	public byte		ERRO_COMUNICACAO = -1;
	
	public byte		ERRO_MENSAGEM = -2;

	public byte		ILEGAL_FUNCTION = -3;	//código de função MODBUS ilegal

	public byte		ILEGAL_DATA_ADDRESS = -4; //erro na comunicação MODBUS, enviando um endereço ilegal para leitura

	public byte		ILEGAL_DATA_VALUE = -5; //erro na comunicação MODBUS enviando um valor para escrita sendo inválido

	public byte		ERRO_NUMERO_DE_SERIE = -6; //erro no número de série do aparelho conectado sendo inválido
	
	public byte		ERRO_MODELO = -7;
	
	public byte		ERRO_PROGRAMACAO = -8;

	/**
	 * Covers exception responses whose code is not 2, 3 or 4.
	 */
	public byte		ILEGAL_OPERATION = -9; //erro na comunicação MODBUS enviou a exceção não de negação(4) nem de endereço ilegal(2) nem de valor ilegal(3)
	
	public byte		NO_CONNECTION = -10; //sem conexão
}
