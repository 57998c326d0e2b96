/*
 * Decodes phasor angles and magnitudes into a 4x3 float matrix and broadcasts them for a
 * three-phase diagram. doInBackground always calls tratarBuffer on Globais.buffDiagrama and
 * Globais.buffDiagramaAmplitudes, then publishes the matrix once. Row 0 holds the voltage angles,
 * row 1 the current angles, row 2 the voltage magnitudes and row 3 the current magnitudes.
 * onProgressUpdate runs on the UI thread and either takes those rows or replaces them with random
 * demo values. It then sends twelve float extras. Globais.camadaVisualizacao stays true from
 * construction until the task finishes or is cancelled.
 */
package br.com.pelnovel.krondroid.comunicacao.tratamento;

import android.content.Intent;
import android.os.AsyncTask;

import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;

import java.lang.reflect.Array;

public class DiagramaTratamentoBridge {

	public void trataBufferDiagrama() {
		new DiagramaTask().execute("");
	}

	public class DiagramaTask extends AsyncTask<String, float[], String>{

		public DiagramaTask (){
			Globais.camadaVisualizacao = true;
		}
		
		@Override
		protected String doInBackground(String... arg0) {

			// The buffers are parsed even in demo mode; the demo values are swapped in later, in
			// onProgressUpdate.
			float[][] response = tratarBuffer(Globais.buffDiagrama, Globais.buffDiagramaAmplitudes);
			
			publishProgress(response);
			 
			return null;
		}

		@Override
		protected void onProgressUpdate(float[]... values) {

			float angV1;
			float angV2;
			float angV3;
			
			float angI1;
			float angI2;
			float angI3;
			
			float v1;
			float v2;
			float v3;
			
			float i1;
			float i2;
			float i3;
			
			// Demo values fall in fixed bands; for example, angV2 lies between -119.2 and -116.8,
			// and angV1 is fixed at 0.
			if (Globais.demo)
			{
				angV1 = 0;
				angV2 = (float) (-119.2f + Math.random() * 2.4);
				angV3 = (float) (120.8f + Math.random() * 0.4);
			
				angI1 = (float) (-25.4f + Math.random() * 0.8);
				angI2 = (float) (-140.4f + Math.random() * 0.8);
				angI3 = (float) (89.4f + Math.random() * 1.2);
				
				v1 = (float) (219.2f + Math.random() * 1.6);
				v2 = (float) (214.2f + Math.random() * 1.6);
				v3 = (float) (221.2f + Math.random() * 1.6);
				
				i1 = (float) (4.92f + Math.random() * 0.16);
				i2 = (float) (4.72f + Math.random() * 0.16);
				i3 = (float) (5.02f + Math.random() * 0.16);
			}
			else
			{
				// publishProgress received the whole matrix as varargs, so values[r] is row r of
				// the result of tratarBuffer.
				angV1 = values[0][0];
				angV2 = values[0][1];
				angV3 = values[0][2];
				
				angI1 = values[1][0];
				angI2 = values[1][1];
				angI3 = values[1][2];
				
				v1 = values[2][0];
				v2 = values[2][1];
				v3 = values[2][2];
				
				i1 = values[3][0];
				i2 = values[3][1];
				i3 = values[3][2];
			}
			
			
			Intent intent = new Intent("br.com.pelnovel.krondroid.activities.DiagramaFasorial");
			
			intent.putExtra("AngV1", angV1);
			intent.putExtra("AngV2", angV2);
			intent.putExtra("AngV3", angV3);
			
			intent.putExtra("AngI1", angI1);
			intent.putExtra("AngI2", angI2);	
			intent.putExtra("AngI3", angI3);
			
			intent.putExtra("V1", v1);
			intent.putExtra("V2", v2);
			intent.putExtra("V3", v3);
			
			intent.putExtra("I1", i1);
			intent.putExtra("I2", i2);
			intent.putExtra("I3", i3);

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
		
		private float[][] tratarBuffer (byte[] b, byte[] bAmp) {
			
			int[] dimensoes = {4,3};
			// Gives a rectangular float[4][3] filled with zeros.
			float[][] res = (float[][]) Array.newInstance(Float.TYPE, dimensoes);

			int TL = Medidor.TL;
			int contador = 1;
			
			// In b, the voltage angles sit at offsets 1, 5 and 9, and the current angles 12 bytes
			// later at 13, 17 and 21; byte 0 is skipped.
			for (int i = 0; i < 3; i++){
				res[0][i] = Funcoes.byteArrayToFloat(b, contador);
				res[1][i] = Funcoes.byteArrayToFloat(b, contador+12);

				contador += 4;
			}

			int contadorAmp = 0;
			// The current magnitudes in bAmp are always read at offsets 33, 37 and 41.
			contador = 33;

			// The voltage magnitude offset depends on Medidor.TL. It is 13 for TL 0, 1 or 2, and 1
			// for TL 48 or 49. Any other TL leaves it at 0, so offsets 0, 4 and 8 are read.
			if (TL == 0 || TL == 1 || TL == 2)
			{
				contadorAmp = 13;
			}
			else if (TL == 48 || TL == 49)
			{
				contadorAmp = 1;
			}

			for(int i = 0; i < 3; i++){
				res[2][i] = Funcoes.byteArrayToFloat(bAmp, contadorAmp);
				res[3][i] = Funcoes.byteArrayToFloat(bAmp, contador);
				
				contadorAmp += 4;
				contador += 4;
			}
			
			return res;
		}
	}
}
