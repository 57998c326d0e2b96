package br.com.pelnovel.krondroid.model;

/**
 * Dados do ultimo dispositivo bluetooth conectado (nome e endereco MAC), como gravados na tabela
 * ihmParameter por DispBluetoothBD.
 */
public class DispBluetooth {
	/**
	 * Both fields stay null until set; nothing here checks the name or the address format.
	 */
	private String deviceName;
	private String macAddress;

	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String dName) { deviceName = dName; }

	public String getMacAddress() { return macAddress; }
	public void setMacAddress(String mac) { macAddress = mac; }

}
