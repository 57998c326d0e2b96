/*
 * Builds a power factor table and broadcasts it from the background thread as one String[2][2][4]
 * extra. For each block i, [i][0] holds the formatted factors and [i][1] holds "Cap", "Ind" or a
 * blank label for each slot. In demo mode, only the [i][0][*] value rows are filled, from a random
 * offset, and the label rows stay null. Globais.camadaVisualizacao stays true from construction
 * until the task finishes or is cancelled.
 */
package br.com.pelnovel.krondroid.comunicacao.tratamento;

import android.content.Intent;
import android.os.AsyncTask;

import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;

import java.lang.reflect.Array;

public class FatorPotenciaTratamentoBridge {

	public void trataBufferFP() {
		new FatorPotenciaTask().execute("");
	}

	public class FatorPotenciaTask extends AsyncTask<String, String[], String>{

		FatorPotenciaTask (){
			Globais.camadaVisualizacao = true;
		}
		
		@Override
		protected String doInBackground(String... params) {

			// The broadcast is sent straight from doInBackground; this task never calls
			// publishProgress.
			Intent intent = new Intent("br.com.pelnovel.krondroid.activities.FatorPotencia");
			
			int[] dimensoes = {2, 2, 4};
			String[][][] fp = (String[][][]) Array.newInstance(String.class, dimensoes);
			
			if (Globais.demo)
			{
				// One random offset in 0..0.1 is shared by all eight demo values, so they rise and
				// fall together.
				float random = (float) (Math.random() * 0.1d);
				
				fp[0][0][0] = Funcoes.formatDecimalDefault(0.856d + random);
				fp[0][0][1] = Funcoes.formatDecimalDefault(0.877d + random);
				fp[0][0][2] = Funcoes.formatDecimalDefault(0.807d + random);
				fp[0][0][3] = Funcoes.formatDecimalDefault(0.669d + random);
				
				fp[1][0][0] = Funcoes.formatDecimalDefault(0.339d + random);
				fp[1][0][1] = Funcoes.formatDecimalDefault(0.857d + random);
				fp[1][0][2] = Funcoes.formatDecimalDefault(0.877d + random);
				fp[1][0][3] = Funcoes.formatDecimalDefault(0.807d + random);
			}
			else
			{
				fp = tratarBuffer(Globais.buffFatorPotencia);
			}
			
			intent.putExtra("valores em matriz[2][2][4] do fator de potência", fp);
			
			Globais.contextoAtual.sendBroadcast(intent);
			
			return "";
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
		 * Block i reads four floats 16 bytes apart per block: i=0 uses offsets 33, 37, 41 and 45,
		 * and i=1 uses 49, 53, 57 and 61.
		 */
		private String[][][] tratarBuffer (byte[] b) {
			
			int[] dimensoes = {2, 2, 4};
			String[][][] response = (String[][][]) Array.newInstance(String.class, dimensoes);

			int leitura = 0;
			
			int indicador = 1;

			int potReativaTrifasica = 1;
			int potReativaLinha1 = 5;

			
			for (int i = 0; i < 2; i++){

					//pos2 = índice do buffer, pulando 4 bytes
					int pos2 = 33;

					for (int j = 0; j < 4; j++){

					int index;

					// The first float of each block goes to slot 3, and the next three fill slots
					// 0..2.
					if (j == 0){
						index = 3;
					}
					else {
						index = j-1;
					}

					float temp = Funcoes.byteArrayToFloat(b, (pos2 + (i * 16))); //captura valor individual
					String aux = Funcoes.formatDecimalDefault(temp);
					// A leading space is added when temp is not negative.
					response[i][leitura][index] = ((temp >= 0)? " ":"") + aux;
					// The label sign comes from one reading shared by all slots: offset 5 when TL
					// is 2, otherwise offset 1.
					if (Medidor.TL == 2){//Com TL 2, lê a potência reativa da linha 1 (pos 5)
							temp = Funcoes.byteArrayToFloat(b, potReativaLinha1);
					}
					else
					{
						temp = Funcoes.byteArrayToFloat(b, potReativaTrifasica);
					}

					// A negative reading gives "Cap", a positive one "Ind" and zero "". A value
					// shown as "-1,000" gets "", and "1,000" is turned into " " just below. For
					// example, with aux "0,920" and a reading of -3.2, the label is "Cap".
					response[i][indicador][index] = ((temp < 0) && (!aux.equals("-1,000"))) ? "Cap" : ((temp > 0 && (!aux.equals("1,000"))) ? "Ind" : "");

					if(aux.equals("1,000")){ 
						response[i][indicador][index] = " ";
					}
					
					pos2 += 4;
				}
			}
			return response;
		}
	}

}
