package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner que informa se a sua lista esta aberta pelo usuario. A lista abre em performClick e,
 * como ela tira o foco da janela, fica aberta ate a janela recuperar o foco (item escolhido ou
 * lista cancelada).
 */
public class CustomSpinner extends Spinner {

	private boolean aberto = false;

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		aberto = true;
		return super.performClick();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			aberto = false;
		}
	}

	/**
	 * @return true enquanto a lista do spinner estiver aberta pelo usuario
	 */
	public boolean hasBeenOpened() {
		return aberto;
	}
}
