/*
 * Turns the imbalance reading into an animated needle angle and sends it to the screen through
 * broadcasts. trataBufferDesequilibrio starts a DesequilibrioTask. In the background, the task
 * gets a text value (the buffer, or a simulated one in demo mode) and scales it to 0..180 with the
 * "Fundo de Escala" preference. It then moves the static anguloAtual toward the new angle,
 * publishing each step. Each published step becomes an Intent, sent on the UI thread, that carries
 * the angle and the text pair. Globais.camadaVisualizacao is true from construction until the task
 * finishes or is cancelled.
 */
package br.com.pelnovel.krondroid.comunicacao.tratamento;

import android.content.Intent;
import android.os.AsyncTask;

import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.Calendar;

public class DesequilibrioTratamentoBridge {

    /**
     * Static, so the needle keeps its position between tasks and each new task starts its
     * animation from where the last one stopped.
     */
    public static float anguloAtual = 0;
	/**
	 * Demo state shared by all tasks; 0 means it has not been seeded yet.
	 */
	private static float demoAngle;
	private static int segundo;
	public void trataBufferDesequilibrio() {
		new DesequilibrioTask().execute("");
	}

	public class DesequilibrioTask extends AsyncTask<String, Float, String>{

		String[] arr;
		float anguloNovo;
		DesequilibrioTask (){
			// Set in the constructor, so the flag is already true before execute runs the
			// background work.
			Globais.camadaVisualizacao = true;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			arr = tratarBuffer(Globais.buffDesequilibrio);

			// "NaN" is the marker tratarBuffer returns when the bytes match the no-reading
			// pattern; the needle then returns to 0.
			if (arr[0].equals("NaN")){
				anguloNovo = 0;
			}
			else{
				int fundoEscala = Globais.contextoAtual.getSharedPreferences("MyPrefsFile", 0).getInt("Fundo de Escala", 10);
				
				// Float.parseFloat only accepts '.', so a comma decimal separator is swapped
				// first.
				arr[0] = arr[0].replace(',','.');

				anguloNovo = Float.parseFloat(arr[0]);
				anguloNovo = Funcoes.floatRegraTres(anguloNovo, fundoEscala, 180);

				// Results outside 0..180 are clamped, so the needle never leaves the dial.
				if (anguloNovo > 180)
					anguloNovo = 180;
				else if (anguloNovo < 0)
					anguloNovo = 0;
			}

			// Avança no máximo 1 grau por passo, sem ultrapassar o ângulo novo
			while (anguloAtual != anguloNovo){
				if (anguloAtual > anguloNovo){
					// Math.min makes the last step land exactly on the target, so the != test ends
					// the loop instead of overshooting. For example, going from 0 to 2.5 publishes
					// 1, 2 and then 2.5.
					anguloAtual -= Math.min(1.0F, anguloAtual - anguloNovo);
				}
				else if (anguloAtual < anguloNovo){
					anguloAtual += Math.min(1.0F, anguloNovo - anguloAtual);
				}
				// Copied so the published value is this step's angle, not a later one.
				float aux = anguloAtual;
				publishProgress(aux);

				try {
					Thread.sleep(3);
				} catch (InterruptedException e) {
					KLog.e("DesequilibrioTratamentoBridge doInBackground()", e.getMessage());
				}
			}
			// A final publish guarantees at least one broadcast even when the angle did not change
			// and the loop never ran.
			float aux = anguloAtual;
			publishProgress(aux);

			return "";
		}

		@Override
		protected void onProgressUpdate(Float...values) {
			
			// arr is shared with the background thread. The comma is restored for display;
			// repeating this on later updates changes nothing.
			arr[0] = arr[0].replace('.',',');
			
			Intent intent = new Intent("br.com.pelnovel.krondroid.activities.Desequilibrio");
			intent.putExtra("atualizaDesequilibrioAux", values[0]);
			intent.putExtra("atualizaDesequilibrioNames", arr);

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
		
		private String[] tratarBuffer(byte[] b) {

			String retorno[] = new String[2];
			
			// Demo mode simulates a value between 0.5 and 6 that drifts by up to ±0.7 when the
			// current second is a multiple of 20 and differs from the seeded second.
			if (Globais.demo)
			{
				int s = Calendar.getInstance().get(Calendar.SECOND);
				
				if (demoAngle == 0)
				{
					segundo = s;
					demoAngle = (float) (0.5 + Math.random() * 5.5);
				}
				else
				{
					if (s%20 == 0 && s != segundo)
					{
						demoAngle += 0.7 - (Math.random() * 1.4);
						
						if (demoAngle < 0.5f)
						{
							demoAngle = 0.5f;
						}
						else if (demoAngle > 6)
						{
							demoAngle = 6;
						}
					}
				}
				
				retorno[0] = Funcoes.formatDecimalDefault(demoAngle);
				retorno[1] = " %";
			}
			else
			{
				//Essa verificação é feita checando os valores padronizados de não leitura dos bytes.
				if (b[1] != -1 || b[2] != -1 || b[3] != -1 || b[4] != 127){
					
					float valor = Funcoes.byteArrayToFloat(b, 1);
	
					retorno[0] = Funcoes.formatDecimalDefault(valor);
					retorno[1] = " %";
				
				}else{
					retorno[0] = "NaN";
					retorno[1] = "";
				}
			}
			
			return retorno;
		}

	}

}
