/*
 * Turns meter readings into display rows and broadcasts them to the meter screen.
 * trataBufferMedidor starts a MedidorTask whose background step walks
 * MedidorFragment.botoesEnabled and, for each enabled index, builds a four-string row. In demo
 * mode the row holds simulated values; otherwise it is decoded from Globais.buffInst, or from
 * Globais.buffTHD for indices 9 to 12. Each row is published as progress, and onProgressUpdate,
 * which AsyncTask runs on the UI thread, sends it as an Intent broadcast through
 * Globais.contextoAtual. Element 0 of a row is the index as text, elements 1 to 3 are phase lines
 * rearranged according to Medidor.TL.
 */
package br.com.pelnovel.krondroid.comunicacao.tratamento;

import android.content.Intent;
import android.os.AsyncTask;

import br.com.pelnovel.krondroid.activities.fragments.MedidorFragment;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.InstantaneosTexts;
import br.com.pelnovel.krondroid.util.KLog;

/**
 * Holds no state of its own; each refresh is one call to trataBufferMedidor.
 */
public class MedidorTratamentoBridge {

    /**
     * An AsyncTask instance can be executed only once, so every refresh needs a new task; the ""
     * argument is ignored by doInBackground.
     */
    public void trataBufferMedidor(){
    	new MedidorTask().execute("");
    }      

    /**
     * Non-static inner class, so each task is tied to the MedidorTratamentoBridge that created it.
     */
    public class MedidorTask extends AsyncTask<String, String, String> {
    	@Override
    	protected String doInBackground(String... params) {
    		
    		// The mode is read once per run, so a change to Globais.demo takes effect on the next
    		// call.
    		if (Globais.demo){//trata e posta dados por numero

    			// Rows are published in index order, one broadcast per enabled index; if no index
    			// is enabled, nothing is broadcast.
    			for (int i = 0; i < MedidorFragment.botoesEnabled.length; i++) {
    				if (MedidorFragment.botoesEnabled[i]){//se esse botao eh para ler
    					String[] data = tratamentoDemo(i);//trata o demo, recebe os dados
    					publishProgress(data);//posta
    				}
    			}

			}else {//se o kron nao esta em modo DEMO

				for (int i = 0; i < MedidorFragment.botoesEnabled.length; i++) {

					if (MedidorFragment.botoesEnabled[i]){//se esse botao esta ativo (para ler )

						// The buffer references are read from the shared Globais fields while the
						// background step runs, not captured when the task starts.
						byte []b= Globais.buffInst;

						// The THD indices 9 to 12 are decoded with THDToFloatString, whose offsets
						// step by 2, while every other index uses the instantaneous buffer with
						// offsets that step by 4.
						if (i==9 || i==10 ||i==11 || i==12) b = Globais.buffTHD;

						String[] data = tratarBuffer(b, i);//trata e recebe os dados
						publishProgress(data);//posta os dados
					}
				}
			}

    		return "";
    	}
    	
    	@Override
    	protected void onProgressUpdate(String... values) {
    		KLog.i("Comunicação lerInstantaneos()", "lido com sucesso");
    		// A receiver must register for this exact action string and read the String[] under
    		// the key "dadoParaAtualizacao"; element 0 tells it which index the row belongs to.
    		Intent intent = new Intent("br.com.pelnovel.krondroid.activities.Medidor");
    		intent.putExtra("dadoParaAtualizacao", values);
    		Globais.contextoAtual.sendBroadcast(intent);
    	}
    	

		/**
		 * Each case picks three byte offsets, and each Funcoes call returns three strings that are
		 * joined below as [0] + [1] + " " + [2] + unit text. An index with no case keeps the empty
		 * defaults, so its lines contain only the space and the unit texts.
		 */
		private String[] tratarBuffer(byte[] buff, int iNum) {//recebe dados do kron e retorna os textos para exibir
			
			String[] dadosFase0 = new String[] {"", "", ""},
					 dadosFase1 = new String[] {"", "", ""}, 
					 dadosFase2 = new String[] {"", "", ""}, 
					 retorno = new String[4];
			
			switch (iNum) {
				case 0://TENSÃO F-F
					KLog.i("TensãoF-F", "lendo");
					dadosFase0 = Funcoes.instToStringArray(buff, 9);
					dadosFase1 = Funcoes.instToStringArray(buff, 13);
					dadosFase2 = Funcoes.instToStringArray(buff, 17);
					
					break;
				case 1://TENSÃO F-N
					KLog.i("TensãoF-N", "lendo");
					dadosFase0 = Funcoes.instToStringArray(buff, 21);
					dadosFase1 = Funcoes.instToStringArray(buff, 25);
					dadosFase2 = Funcoes.instToStringArray(buff, 29);
					
					break;
				// Offsets here are not contiguous (5, 33, 69), so this row combines three
				// different quantities rather than one quantity per phase; case 3 does the same
				// with 117, 85 and 101.
				case 2://TRIFASICO
					KLog.i("Trifásico1", "lendo");
					dadosFase0 = Funcoes.instToStringArray(buff, 5);
					dadosFase1 = Funcoes.instToStringArray(buff, 33);
					dadosFase2 = Funcoes.instToStringArray(buff, 69);
					
					break;
				case 3://TRIFASICO2
					KLog.i("Trifásico2", "lendo");
					dadosFase0 = Funcoes.instToStringArray(buff, 117);
					dadosFase1 = Funcoes.instToStringArray(buff, 85);
					dadosFase2 = Funcoes.instToStringArray(buff, 101);
					
					break;
				case 4://CORRENTE
					KLog.i("Corrente", "lendo");
					dadosFase0 = Funcoes.instToStringArray(buff, 41);
					dadosFase1 = Funcoes.instToStringArray(buff, 45);
					dadosFase2 = Funcoes.instToStringArray(buff, 49);
					
					break;
				case 5:
					KLog.i("PotAtiva", "lendo");
					dadosFase0 = Funcoes.instToStringArray(buff, 73);
					dadosFase1 = Funcoes.instToStringArray(buff,77);
					dadosFase2 = Funcoes.instToStringArray(buff,81);
					
					break;
				case 6:
					KLog.i("PotReativa", "lendo");
					dadosFase0 = Funcoes.instToStringArray(buff, 89);
					dadosFase1 = Funcoes.instToStringArray(buff, 93);
					dadosFase2 = Funcoes.instToStringArray(buff, 97);
					
					break;
				case 7:
					KLog.i("PotAparente", "lendo");
					
					dadosFase0 = Funcoes.instToStringArray(buff, 105);
					dadosFase1 = Funcoes.instToStringArray(buff, 109);
					dadosFase2 = Funcoes.instToStringArray(buff, 113);
					
					break;
				case 8:
					KLog.i("Frequência", "lendo");
					dadosFase0 = Funcoes.instToStringArray(buff, 53);
					dadosFase1 = Funcoes.instToStringArray(buff, 65);
					
					break;
				case 9:
					KLog.i("THD-Tensão", "lendo");
					dadosFase0 = Funcoes.THDToFloatString(buff, 1);
					dadosFase1 = Funcoes.THDToFloatString(buff, 3);
					dadosFase2 = Funcoes.THDToFloatString(buff, 5);

					break;
				case 10:
					KLog.i("THD-Corrente", "lendo");
					dadosFase0 = Funcoes.THDToFloatString(buff, 7);
					dadosFase1 = Funcoes.THDToFloatString(buff, 9);
					dadosFase2 = Funcoes.THDToFloatString(buff, 11);
					
					break;
				case 11:
					KLog.i("THD-Grupo-Tensão", "lendo");
					dadosFase0 = Funcoes.THDToFloatString(buff, 13);
					dadosFase1 = Funcoes.THDToFloatString(buff, 15);
					dadosFase2 = Funcoes.THDToFloatString(buff, 17);

					break;
				case 12:
					KLog.i("THD-Grupo-Corrente", "lendo");
					dadosFase0 = Funcoes.THDToFloatString(buff, 19);
					dadosFase1 = Funcoes.THDToFloatString(buff, 21);
					dadosFase2 = Funcoes.THDToFloatString(buff, 23);
					
					break;
				case 13:
					KLog.i("FatPotencia", "lendo");
					dadosFase0 = Funcoes.instToStringArray(buff, 121);
					dadosFase1 = Funcoes.instToStringArray(buff, 125);
					dadosFase2 = Funcoes.instToStringArray(buff, 129);
					
					break;

			}
			
			// The index travels with the row as text, for example "4" for the current row.
			retorno[0] = iNum + "";
			
			//aqui atualiza os valores dados pelo Kron para valores mostrados no aplicativo
			retorno[1] = dadosFase0[0] + dadosFase0[1] + " " + dadosFase0[2] + InstantaneosTexts.umA(iNum);
			retorno[2] = dadosFase1[0] + dadosFase1[1] + " " + dadosFase1[2] + InstantaneosTexts.umB(iNum);
			retorno[3] = dadosFase2[0] + dadosFase2[1] + " " + dadosFase2[2] + InstantaneosTexts.umC(iNum);
			// Frequency lines get fixed labels: the first becomes "L1:  " followed by its value
			// and the third is blanked.
			if (iNum==8) {//frequência é um caso especial
				retorno[1] = "L1:  " + retorno[1];
				retorno[2] = "IEC: " + retorno[2];
				retorno[3] = "";
			}
			
			// For index 3 the first line gets a Cap/Ind suffix. The value at offset 117, formatted
			// with format_3, decides the "1,000" case, and the sign of the float at offset 89
			// (two-line meter, TL == 2) or 85 (otherwise) decides between Ind and Cap.
			if (iNum == 3) {
				{

					float fatPot = Funcoes.byteArrayToFloat(buff, 117);
					String fatPotS = Funcoes.format_3.format(fatPot);
					
					float potReat = Funcoes.byteArrayToFloat(buff,  Medidor.TL == 2 ? 89 : 85);
					
					retorno[1] = retorno[1] + indicadorCapInd(potReat, fatPotS);
				}
			}
			if (iNum == 13) {
				{

					float[] fatPot = new float[] 
							{Funcoes.byteArrayToFloat(buff, 121), 
							Funcoes.byteArrayToFloat(buff, 125), 
							Funcoes.byteArrayToFloat(buff, 129)};
					
					float potReat = Funcoes.byteArrayToFloat(buff,  Medidor.TL == 2 ? 89 : 85);
				}
			}
			
			
			// Layout by meter type. Indices 2, 3 and 8 keep their three lines when TL == 1; for
			// other indices the third line moves into the second slot, so {"0", A, B, C} becomes
			// {"0", A, C, ""}. With TL == 2 every index except 8 shows only the first value, in
			// the middle slot: {"0", A, B, C} becomes {"0", "", A, ""}.
			if ((iNum!=2 && iNum!=3 && iNum!=8)&&(Medidor.TL==1)) {//se é monofasico
				retorno[2] = retorno[3];
				retorno[3] = "";
			}else if (iNum!=8 && Medidor.TL==2) {//se o kron é de 2 linhas
				retorno[2] = retorno[1];
				retorno[1] = "";
				retorno[3] = "";
			}
			
			
			return retorno;
		}
    	
    	/**
    	 * Builds the same row shape as tratarBuffer from random values, so the screen can run
    	 * without a meter. Each value is a base plus Math.random() times a spread; for index 0 the
    	 * first line is drawn from [372.2, 373.8) before formatDecimalDefault.
    	 */
    	private String[] tratamentoDemo(int i) {

			String retorno[] = new String[4];
			String dadosFase0[] = new String[]{"", "", ""}, dadosFase1[] = new String[]{"", "", ""}, dadosFase2[] = new String[]{"", "", ""};

			switch (i) {
				case 0:
					KLog.i("TensãoF-F", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(372.2 + (Math.random() * 1.6));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(379.6 + (Math.random() * 1.6));	dadosFase1[2] = "";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(383.9 + (Math.random() * 1.6));	dadosFase2[2] = "";

					break;
				case 1:
					KLog.i("TensãoF-N", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(219.2 + (Math.random() * 1.6));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(214.4 + (Math.random() * 1.6));	dadosFase1[2] = "";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(221.2 + (Math.random() * 1.6));	dadosFase2[2] = "";
					
					break;
				case 2:
					KLog.i("Trifásico1", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(378.6 + (Math.random() * 1.6));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(4.88 + (Math.random() * 0.16));	dadosFase1[2] = "";
					// The "k" in slot [2] is placed before the unit text, the same position the
					// decoded rows use for a prefix.
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(2.916 + (Math.random() * 0.02));	dadosFase2[2] = "k";
					
					break;
				case 3://TRIFASICO2
					KLog.i("Trifásico2", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(0.897 + (Math.random() * 0.002));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(1.425 + (Math.random() * 0.02));	dadosFase1[2] = "k";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(3.249 + (Math.random() * 0.02));	dadosFase2[2] = "k";
					
					break;
				case 4://CORRENTE
					KLog.i("Corrente", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(4.922 + (Math.random() * 0.16));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(4.723 + (Math.random() * 0.16));	dadosFase1[2] = "";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(5.022 + (Math.random() * 0.16));	dadosFase2[2] = "";
					
					break;
				case 5:
					KLog.i("PotAtiva", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(990.5 + (Math.random() * 14));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(950.5 + (Math.random() * 14));	dadosFase1[2] = "";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(963.9 + (Math.random() * 14));	dadosFase2[2] = "";
					
					break;
				case 6:
					KLog.i("PotReativa", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(458.1 + (Math.random() * 14));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(379.7 + (Math.random() * 14));	dadosFase1[2] = "";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(576.2 + (Math.random() * 14));	dadosFase2[2] = "";
					
					break;
				case 7:
					KLog.i("PotAparente", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(1.03 + (Math.random() * 0.14));	dadosFase0[2] = "k";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(0.962 + (Math.random() * 0.14));	dadosFase1[2] = "k";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(1.063 + (Math.random() * 0.14));	dadosFase2[2] = "k";
					
					break;
				case 8:
					KLog.i("Frequência", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(59.998 + (Math.random() * 0.004));	dadosFase0[2] = "";
					// Fixed text with a comma decimal separator, unlike the computed lines, which
					// go through formatDecimalDefault.
					dadosFase1[0] = "";	dadosFase1[1] = "60,00";	dadosFase1[2] = "";
					
					break;
				case 9:
					KLog.i("THD-Tensão", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(0.18 + (Math.random() * 0.04));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(0.08 + (Math.random() * 0.04));	dadosFase1[2] = "";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(0 + (Math.random() * 0.02));	dadosFase2[2] = "";

					break;
				case 10:
					KLog.i("THD-Corrente", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(1.18 + (Math.random() * 0.04));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(0.78 + (Math.random() * 0.04));	dadosFase1[2] = "";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(0.98 + (Math.random() * 0.04));	dadosFase2[2] = "";
					
					break;
				case 11:
					KLog.i("THD-Grupo-Tensão", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(0.48 + (Math.random() * 0.04));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(0.18 + (Math.random() * 0.04));	dadosFase1[2] = "";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(0 + (Math.random() * 0.02));	dadosFase2[2] = "";
					
					break;
				case 12:
					KLog.i("THD-Grupo-Corrente", "simulando");
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(1.48 + (Math.random() * 0.04));	dadosFase0[2] = "";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(0.98 + (Math.random() * 0.04));	dadosFase1[2] = "";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(1.18 + (Math.random() * 0.04));	dadosFase2[2] = "";
					
					break;
				case 13:
					KLog.i("PotAtiva", "simulando");
					// Slot [2] carries "Cap" here, so it appears between the number and the unit
					// text instead of being computed by indicadorCapInd.
					dadosFase0[0] = "";	dadosFase0[1] = Funcoes.formatDecimalDefault(22.5 + (Math.random() * 14));  dadosFase0[2] = "Cap";
					dadosFase1[0] = "";	dadosFase1[1] = Funcoes.formatDecimalDefault(30.5 + (Math.random() * 14));  dadosFase1[2] = "Cap";
					dadosFase2[0] = "";	dadosFase2[1] = Funcoes.formatDecimalDefault(13.9 + (Math.random() * 14));  dadosFase2[2] = "Cap";

					break;
			}

			// This post-processing repeats the one in tratarBuffer (frequency labels, then TL
			// layout), so demo and real rows stay in the same shape only while both copies match.
			retorno[0] = i + "";
			retorno[1] = dadosFase0[0] + dadosFase0[1] + " " + dadosFase0[2] + InstantaneosTexts.umA(i);
			retorno[2] = dadosFase1[0] + dadosFase1[1] + " " + dadosFase1[2] + InstantaneosTexts.umB(i);
			retorno[3] = dadosFase2[0] + dadosFase2[1] + " " + dadosFase2[2] + InstantaneosTexts.umC(i);
			if (i==8) {//frequência é um caso especial
				retorno[1] = "L1:  " + retorno[1];
				retorno[2] = "IEC: " + retorno[2];
				retorno[3] = "";
			}


			if ((i!=2 && i!=3 && i!=8)&&(Medidor.TL==1)) {//se é monofasico
				retorno[2] = retorno[3];
				retorno[3] = "";
			}else if (i!=8 && Medidor.TL==2) {//se o kron é de 2 linhas
				retorno[2] = retorno[1];
				retorno[1] = "";
				retorno[3] = "";
			}


			return retorno;
		}
		/**
		 * Example: fatP "0,950" with potReativa 12.5 gives "Ind", and with -12.5 gives "Cap". A
		 * reactive power of exactly 0 also falls to "Cap" because the test is strictly greater
		 * than zero.
		 */
		private String indicadorCapInd(float potReativa, String fatP) {
			// retorna o indicador capacitivo/indutivo conforme o sinal da potência reativa
			String retorno;

			// Only the exact text "1,000" counts as unity, so the result depends on format_3
			// producing a comma decimal separator and three decimals.
			if (fatP.equals("1,000")) retorno = "";
			else if (potReativa>0 && fatP!="1,000 Ind") retorno = "Ind";
			else					retorno = "Cap";
			
			return retorno;
		}
	}   

}
