/*
 * Pairs a panel name with a configuration array that starts as ten null slots; the getter and
 * setter pass the same array reference, not a copy.
 */
package br.com.pelnovel.krondroid.model;

public class Painel {
	private String[] panelConfig;
	private String panelName;
 
	public Painel()
	{
		panelConfig = new String[10];
	}
 
	public String getPanelName() { return panelName; }
	public void setPanelName(String pName) { panelName = pName; }
 
	public String[] getPanelConfig() { return panelConfig; }
	public void setPanelConfig(String pConfig[]) { panelConfig = pConfig; }
 
}
