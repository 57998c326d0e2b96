/*
 * Reads the stored Bluetooth device parameters through DispBluetoothBD once, in the constructor,
 * and keeps the device name and MAC address; the getters return those values without reading
 * storage again.
 */
package br.com.pelnovel.krondroid.model;

import android.content.Context;

import br.com.pelnovel.krondroid.controle.DispBluetoothBD;

public class DispInfo {
	
	private DispBluetooth ihmParameterTO;
	private DispBluetoothBD ihmBusiness;

	private String nomeDispositivo;
	private String macDispositivo;
	
	public DispInfo(Context c) {
		ihmBusiness = new DispBluetoothBD(c);
		ihmParameterTO = ihmBusiness.getWSParameter();
		nomeDispositivo = ihmParameterTO.getDeviceName();
		macDispositivo = ihmParameterTO.getMacAddress();
	}
	
	public String getMacDispositivo() {
		return macDispositivo;
	}
	
	public String getNomeDispositivo() {
		return nomeDispositivo;
	}
	
	
}
