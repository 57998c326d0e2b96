/*
 * Decodes eight energy and demand readings into display strings and broadcasts them.
 * doInBackground parses Globais.buffEnergiasDemandas into a 2x8 array of formatted numbers and
 * scale prefixes and publishes it once. onProgressUpdate either uses that array or, in demo mode,
 * static counters that grow over time. It then sends sixteen string extras to the EnergiasDemandas
 * action. The demo arrays and the segundo and minuto fields are static, so the simulated totals
 * keep growing across tasks. Globais.camadaVisualizacao stays true from construction until the
 * task finishes or is cancelled.
 */
package br.com.pelnovel.krondroid.comunicacao.tratamento;

import android.content.Intent;
import android.os.AsyncTask;

import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;

import java.lang.reflect.Array;
import java.util.Calendar;

public class EnergiasDemandasTratamentoBridge {

	/**
	 * A value of 0 in energiasDemo[3] means the demo values have not been seeded yet.
	 */
	private static float[] energiasDemo = new float[4];
	private static float[] demandasDemo = new float[4];
	
	private static int segundo;
	private static int minuto;
	
	public void trataBufferEnergiasDemandas() {
		new EnergiasDemandasTask().execute("");
	}

	public class EnergiasDemandasTask extends AsyncTask<String, String[], String>{

		EnergiasDemandasTask (){
			Globais.camadaVisualizacao = true;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// The buffer is parsed even in demo mode; the demo values replace it in
			// onProgressUpdate.
			String[][] arr = tratarBuffer(Globais.buffEnergiasDemandas);
			publishProgress(arr);
			
			return "";
		}

		@Override
		protected void onProgressUpdate(String[]... values) {
			
			Intent intent = new Intent("br.com.pelnovel.krondroid.activities.EnergiasDemandas");
			
			String EApos;
			String ERpos;
			String EAneg;
			String ERneg;
			String MDA;
			String DA;
			String MDS;
			String DS;
			
			String descEApos;
			String descERpos;
			String descEAneg;
			String descERneg;
			String descMDA;
			String descDA;
			String descMDS;
			String descDS;
			
			if (Globais.demo)
			{
				int m = Calendar.getInstance().get(Calendar.MINUTE);
				int s = Calendar.getInstance().get(Calendar.SECOND);
				
				// The first demo call seeds fixed values and records the current minute and
				// second, so no increment happens in that same second or minute.
				if (energiasDemo[3] == 0)
				{
					minuto = m;
					segundo = s;
					
					energiasDemo[0] = 0;
					energiasDemo[1] = 0;
					energiasDemo[2] = 53.93f;
					energiasDemo[3] = 14.85f;
					
					demandasDemo[0] = 2.49f;
					demandasDemo[1] = 1.04f;
					demandasDemo[2] = 2.77f;
					demandasDemo[3] = 1.16f;
				}
				else
				{
					
					// Recording the second allows only one increment per matching second, even if
					// updates come several times within it. For example, two updates at second 15
					// add 10 only once, and the next increment waits for second 30.
					if (s%15 == 0 && s != segundo)
					{
						segundo = s;
						energiasDemo[0] += 10;
						energiasDemo[1] += 5;
					}
					// Demands step by 0.03 each time the minute is a new multiple of 15.
					if (m%15 == 0 && m != minuto)
					{
						minuto = m;
						demandasDemo[0] += 0.03f;
						demandasDemo[1] += 0.03f;
						demandasDemo[2] += 0.03f;
						demandasDemo[3] += 0.03f;	
					}
					
				}
				
				EApos = Funcoes.format_2.format(energiasDemo[0]);
				ERpos = Funcoes.format_2.format(energiasDemo[1]);
				EAneg = Funcoes.format_2.format(energiasDemo[2]); 
				ERneg = Funcoes.format_2.format(energiasDemo[3]); 
				MDA = Funcoes.format_2.format(demandasDemo[0]);
				DA = Funcoes.format_2.format(demandasDemo[1]);
				MDS = Funcoes.format_2.format(demandasDemo[2]);
				DS = Funcoes.format_2.format(demandasDemo[3]);
				
				// In demo mode the first two values have an empty prefix and the rest use "k".
				descEApos = "";
				descERpos = "";
				descEAneg = "k"; 
				descERneg = "k"; 
				descMDA = "k";
				descDA = "k";
				descMDS = "k";
				descDS = "k";
			}
			else
			{
				// Row 0 holds the numbers and row 1 their prefixes, both in the order EApos,
				// ERpos, EAneg, ERneg, MDA, DA, MDS, DS, which matches the extras below.
				EApos = values[0][0];
				ERpos = values[0][1];
				EAneg = values[0][2]; 
				ERneg = values[0][3]; 
				MDA = values[0][4];
				DA = values[0][5];
				MDS = values[0][6];
				DS = values[0][7];
				
				descEApos = values[1][0];
				descERpos = values[1][1];
				descEAneg = values[1][2]; 
				descERneg = values[1][3]; 
				descMDA = values[1][4];
				descDA = values[1][5];
				descMDS = values[1][6];
				descDS = values[1][7];
			}
			
			intent.putExtra("EApos", EApos);
			intent.putExtra("ERpos", ERpos);
			intent.putExtra("EAneg", EAneg); 
			intent.putExtra("ERneg", ERneg);
			intent.putExtra("MDA", MDA);
			intent.putExtra("DA", DA);
			intent.putExtra("MDS", MDS);
			intent.putExtra("DS", DS);
			
			intent.putExtra("descEApos", descEApos);
			intent.putExtra("descERpos", descERpos);
			intent.putExtra("descEAneg", descEAneg); 
			intent.putExtra("descERneg", descERneg); 
			intent.putExtra("descMDA", descMDA);
			intent.putExtra("descDA", descDA);
			intent.putExtra("descMDS", descMDS);
			intent.putExtra("descDS", descDS);

			Globais.contextoAtual.sendBroadcast(intent);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Globais.camadaVisualizacao = false;
		}

		@Override
		public void onCancelled(){
			Globais.camadaVisualizacao = false;
		}
		
		/**
		 * Reads eight 4-byte floats starting at byte 1 (offsets 1, 5, ..., 29) and drops their
		 * sign. Row 1 gets the prefix from validateScaleED and row 0 the value after scaleNumber.
		 */
		private String[][] tratarBuffer(byte[] b) {
			
			int[] dimensoes = {2, 8};
			String[][] res = (String[][]) Array.newInstance(String.class, dimensoes);

			//Tratando cada uma das 8 Energias e Demandas:
			for (int i = 0; i < 8; i++){

				//Sequencia de dados a ser lida:
				int pos = 1 + (i * 4);

				//Capturando no buffer de energiasDemandas o numero de energia ou demanda:
				double temp = Funcoes.byteArrayToFloat(b, pos);

				//Esse linha so sera lida se temp for um numero negativo.
				if (temp < 0)
					temp *= -1;

				// temp is never negative here, so only values above 999.99 take this branch.
				if (temp > 999.99 || temp < -999.99){
					res[1][i] = Funcoes.validateScaleED(temp);

					temp = (float) Funcoes.scaleNumber(temp);

					// This branch formats with format_3 and turns commas into dots; smaller values
					// use format_2 unchanged.
					res[0][i] = String.valueOf(Funcoes.format_3.format(temp).replace(",", "."));
				}
				else{
					res[1][i] = Funcoes.validateScaleED(temp);
					temp = (float) Funcoes.scaleNumber(temp);

					res[0][i] = Funcoes.format_2.format(temp);
				}
			}

			return res;
		}

	}

}
