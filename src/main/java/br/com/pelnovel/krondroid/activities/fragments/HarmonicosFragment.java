package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxHarmonicos;
import br.com.pelnovel.krondroid.components.BarGraphView;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Globais;

/**
 * Shows the 40 harmonic orders of one channel as a bar chart, one ViewFlipper page per channel:
 * VA, VB, VC, IA, IB, IC. The page shown is AuxHarmonicos.posicaoAtual, which is also the channel
 * that HarmonicosCB reads on each poll (live or demo), so only the shown page is redrawn.
 */
public class HarmonicosFragment extends KFragment {

	private static final String TAG = "HarmonicosFragment ";
	private static final int LAYOUT = R.layout.fragment_harmonicos;

	private Activity activity;

	private ViewFlipper vfGraficos;
	private TextView tvExtrapolacao;
	private RelativeLayout[] rlGrafico = new RelativeLayout[6];
	private LinearLayout[] llGrafico = new LinearLayout[6];
	private TextView[] tvGrafico = new TextView[6];

	private MenuItem miFundamental;

	private GestureDetector gestureDetector;

	private final int[] cores = {
			Globais.CORES_VERMELHO, Globais.CORES_AZUL, Globais.CORES_VERDE,
			Globais.CORES_VERMELHO, Globais.CORES_AZUL, Globais.CORES_VERDE };

	public static HarmonicosFragment newInstance() {
		HarmonicosFragment fragment = new HarmonicosFragment();
		Bundle args = new Bundle();
		args.putString("ArgumentTag", TAG);
		args.putInt("ArgumentLayout", LAYOUT);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.clear();
		inflater.inflate(R.menu.menu_harmonicos, menu);
		miFundamental = menu.findItem(R.id.harmonicos_fundamental);
		setFundamentalTitle();
	}

	@Override
	protected void init() {
		// Set here and cleared only in destroy(), so Comunicacao and Demonstracao keep calling
		// HarmonicosCB while the screen exists.
		Globais.TELA_HARMONICOS = true;

		activity = getActivity();
		setHasOptionsMenu(true);

		gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Must take the down event, or the detector never sees the rest of the gesture.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a mostly horizontal fling flips; dragging to the left shows the next
				// channel, to the right the previous one.
				if (Math.abs(velocityX) <= Math.abs(velocityY))
					return false;

				if (velocityX < 0)
					mostrarProximo();
				else
					mostrarAnterior();
				return true;
			}
		});
	}

	@Override
	protected void instanceViews(View v) {
		vfGraficos = (ViewFlipper) v.findViewById(R.id.vf_graficos);
		tvExtrapolacao = (TextView) v.findViewById(R.id.tv_extrapolacao);

		rlGrafico[0] = (RelativeLayout) v.findViewById(R.id.rl_grafico1);
		rlGrafico[1] = (RelativeLayout) v.findViewById(R.id.rl_grafico2);
		rlGrafico[2] = (RelativeLayout) v.findViewById(R.id.rl_grafico3);
		rlGrafico[3] = (RelativeLayout) v.findViewById(R.id.rl_grafico4);
		rlGrafico[4] = (RelativeLayout) v.findViewById(R.id.rl_grafico5);
		rlGrafico[5] = (RelativeLayout) v.findViewById(R.id.rl_grafico6);

		llGrafico[0] = (LinearLayout) v.findViewById(R.id.ll_grafico1);
		llGrafico[1] = (LinearLayout) v.findViewById(R.id.ll_grafico2);
		llGrafico[2] = (LinearLayout) v.findViewById(R.id.ll_grafico3);
		llGrafico[3] = (LinearLayout) v.findViewById(R.id.ll_grafico4);
		llGrafico[4] = (LinearLayout) v.findViewById(R.id.ll_grafico5);
		llGrafico[5] = (LinearLayout) v.findViewById(R.id.ll_grafico6);

		tvGrafico[0] = (TextView) v.findViewById(R.id.tv_grafico1);
		tvGrafico[1] = (TextView) v.findViewById(R.id.tv_grafico2);
		tvGrafico[2] = (TextView) v.findViewById(R.id.tv_grafico3);
		tvGrafico[3] = (TextView) v.findViewById(R.id.tv_grafico4);
		tvGrafico[4] = (TextView) v.findViewById(R.id.tv_grafico5);
		tvGrafico[5] = (TextView) v.findViewById(R.id.tv_grafico6);

		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		// Texts start as a single space until the first broadcast arrives.
		for (int i = 0; i < 6; i++) {
			rlGrafico[i].setOnTouchListener(touchListener);
			tvGrafico[i].setText(" ");
		}

		tvExtrapolacao.setText(R.string.harmonicas_extrapolacao_escala);
		tvExtrapolacao.setVisibility(View.INVISIBLE);

		// posicaoAtual is static, so coming back to the screen shows the channel that is read.
		vfGraficos.setDisplayedChild(AuxHarmonicos.posicaoAtual);
	}

	@Override
	protected void resume() {
		registerBroadcasts();
	}

	@Override
	protected void pause() {
		// Pairs with the registration in resume().
		activity.unregisterReceiver(mReceiver);
	}

	@Override
	protected void destroy() {
		Globais.TELA_HARMONICOS = false;
	}

	/**
	 * left_in/left_out move the pages to the left (the next page comes in from the right),
	 * right_in/right_out move them to the right.
	 */
	private void mostrarProximo() {
		vfGraficos.setInAnimation(activity, R.anim.left_in);
		vfGraficos.setOutAnimation(activity, R.anim.left_out);
		vfGraficos.showNext();
		AuxHarmonicos.posicaoAtual = vfGraficos.getDisplayedChild();
	}

	private void mostrarAnterior() {
		vfGraficos.setInAnimation(activity, R.anim.right_in);
		vfGraficos.setOutAnimation(activity, R.anim.right_out);
		vfGraficos.showPrevious();
		AuxHarmonicos.posicaoAtual = vfGraficos.getDisplayedChild();
	}

	private void setFundamentalTitle() {
		// The item names the action it performs, so it reads "hide" while the fundamental is shown.
		if (AuxHarmonicos.mostrarFundamental) {
			miFundamental.setTitle(R.string.ocultar_fundamental);
			miFundamental.setIcon(R.drawable.ic_action_ocultar_fundamental);
		} else {
			miFundamental.setTitle(R.string.exibir_fundamental);
			miFundamental.setIcon(R.drawable.ic_action_exibir_fundamental);
		}
	}

	private void setEscala(double valor) {
		AuxHarmonicos.rangeMax = valor;
	}

	/**
	 * The chart is rebuilt on the next poll, which reads the new scale and fundamental setting.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.harmonicos_fundamental:
				AuxHarmonicos.mostrarFundamental = !AuxHarmonicos.mostrarFundamental;
				setFundamentalTitle();
				break;
			case R.id.harmonicos_10:
				setEscala(10);
				break;
			case R.id.harmonicos_20:
				setEscala(20);
				break;
			case R.id.harmonicos_30:
				setEscala(30);
				break;
			case R.id.harmonicos_40:
				setEscala(40);
				break;
			case R.id.harmonicos_50:
				setEscala(50);
				break;
			case R.id.harmonicos_60:
				setEscala(60);
				break;
			case R.id.harmonicos_70:
				setEscala(70);
				break;
			case R.id.harmonicos_80:
				setEscala(80);
				break;
			case R.id.harmonicos_90:
				setEscala(90);
				break;
			case R.id.harmonicos_100:
				setEscala(100);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private String getTitulo(int canal) {
		// Demo mode always uses TL 0. With TL 48 or 49 the voltage channels are line-to-line.
		int tl = Globais.demo ? 0 : Medidor.TL;
		boolean linha = tl == 48 || tl == 49;

		switch (canal) {
			case 0:
				return getString(linha ? R.string.leg_tensao_vab : R.string.leg_tensao_va);
			case 1:
				return getString(linha ? R.string.leg_tensao_vbc : R.string.leg_tensao_vb);
			case 2:
				return getString(linha ? R.string.leg_tensao_vca : R.string.leg_tensao_vc);
			case 3:
				return getString(R.string.leg_corrente_ia);
			case 4:
				return getString(R.string.leg_corrente_ib);
			default:
				return getString(R.string.leg_corrente_ic);
		}
	}

	/**
	 * Rebuilds the chart and the text of the page shown, from what HarmonicosCB has just put in
	 * AuxHarmonicos. BarGraphView sets AuxHarmonicos.extrapolation when a bar is above the scale.
	 */
	private void atualizarGrafico() {
		int canal = AuxHarmonicos.posicaoAtual;

		float[][] fases = {
				AuxHarmonicos.faseVA, AuxHarmonicos.faseVB, AuxHarmonicos.faseVC,
				AuxHarmonicos.faseIA, AuxHarmonicos.faseIB, AuxHarmonicos.faseIC };

		BarGraphView mView = new BarGraphView(activity, getTitulo(canal), cores[canal], fases[canal]);

		llGrafico[canal].removeAllViews();
		llGrafico[canal].addView(mView);

		// The bar view is drawn with a software layer, as in the PRODIST histogram.
		mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		tvGrafico[canal].setText(getString(R.string.amplitude_sinal) + ": " + AuxHarmonicos.inst[canal]
				+ "   " + getString(R.string.thd) + ": " + AuxHarmonicos.thd[canal]
				+ "   " + getString(R.string.thd_agrup) + ": " + AuxHarmonicos.thdAgrup[canal]);

		tvExtrapolacao.setVisibility(AuxHarmonicos.extrapolation ? View.VISIBLE : View.INVISIBLE);
	}

	private void registerBroadcasts() {
		IntentFilter filter = new IntentFilter(Globais.VISUALIZACAO_HARMONICOS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(mReceiver, filter);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Globais.VISUALIZACAO_HARMONICOS)) {
				atualizarGrafico();
			}
		}
	};
}
