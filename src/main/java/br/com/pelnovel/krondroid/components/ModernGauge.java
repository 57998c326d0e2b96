/*
 * Image view that draws its picture rotated by a stored angle in degrees about the view centre;
 * setAngle stores the angle and requests a redraw. The canvas is saved before drawing and restored
 * after, so the rotation does not carry over to anything drawn later. Exceptions in either method
 * are logged, not thrown.
 */
package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.com.pelnovel.krondroid.util.KLog;

public class ModernGauge extends ImageView {

	private float angulo;
	private final String TAG = "ModernGauge ";

	public ModernGauge(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try
		{
			canvas.save();
			canvas.rotate(angulo, getWidth() / 2, getHeight() / 2);
			super.onDraw(canvas);
			canvas.restore();
		} catch (Exception e) {
			KLog.e("ModernGauge onDraw()", e.getMessage());
		}
	}

	/**
	 * Seta o angulo dos ponteiros do ModernGauge e forço renderizacao
	 */
    public void setAngle(float angulo) {
    	try
    	{
    		this.angulo = angulo;

            invalidate();
    	}
    	catch (Exception e) {
			KLog.e("ModernGauge setAngle()", e.getMessage());
		}

    }

    public float getAngle() {
    	return angulo;
    }

}
