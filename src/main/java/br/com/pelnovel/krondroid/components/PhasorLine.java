/*
 * Image view that draws an arrow-shaped pointer and a centre dot over its image, rotated about the
 * view centre by the angle passed to desenhar. The pointer length comes from the ratio ampl/base
 * and is rebuilt on every draw from the current view size. Because of that, setBase and
 * setAmplitude only show after the next redraw, for example one triggered by desenhar or setColor.
 * Line and arrow-head sizes are chosen once, in the constructor, from the screen size class.
 */
package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.com.pelnovel.krondroid.util.KLog;

public class PhasorLine extends ImageView{

	Paint paint;
	Path ponteiro;
	private float base;
	private float ampl;
	int radiusSize = 20;
	private float angulo = 0.0f;

	private final String TAG = "PhasorLine ";
	int arrowSize, lineSize;

	public PhasorLine(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		try {
			base = 110;
			ampl = 110;
			
			paint = new Paint();
			paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            
            setLineAndArrowSize();
		} catch (Exception e) {
			KLog.e(TAG, e.getMessage());
		}
	}

	@Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        super.onDraw(canvas);

        criaPath(base,ampl);
        
        canvas.rotate(angulo, getWidth() / 2, getHeight() / 2);
        // The dot radius is the height divided by radiusSize in integer arithmetic, e.g. height
        // 200 and radiusSize 20 give 10 pixels; radiusSize must not be 0.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / radiusSize, paint);
		canvas.drawPath(ponteiro, paint);
        canvas.restore();
    }

	/**
	 * Large, extra-large and unrecognised screens get a half-width of 4 and a 20-pixel arrow head;
	 * small and normal screens get 2 and no head, so their pointer ends flat.
	 */
	private void setLineAndArrowSize(){
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				lineSize = 4;
				arrowSize =  20;
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				lineSize = 2;
				arrowSize = 0;
				break;
			default:
				lineSize = 4;
				arrowSize =  20;
				break;
		}
	}

    public void desenhar(float angulo){
    	this.angulo = angulo;
    	invalidate();
    }
    
	public void setColor(int cor){
		paint.setColor(cor);
		invalidate();
	}
	public void setBase(float base){
		this.base = base;
	}
	public void setAmplitude(float ampl){
		this.ampl = ampl;
	}

	public void setRadiusSize(int rad){
		this.radiusSize = rad;
	}
	
	public void criaPath(float base, float ampl){
		ponteiro = null;
		ponteiro = new Path();

		// The pointer runs from the centre down to finalSize, scaled by ampl/base: with height
		// 200, ampl 55 and base 110 the ratio 0.5 gives 100 + 50 = 150. Ratios above 1 are capped
		// at the full height. The result is then raised to at least half the height plus 20, which
		// is 120 here.
		float baseSize = getHeight()/2;
		float amplSize = (ampl/base);
		float finalSize = (baseSize*amplSize)+baseSize;
		if (amplSize > 1)
			finalSize = getHeight();
		else
			if ((amplSize == 0) || (finalSize < 20))
				finalSize = 20;

		if (finalSize < ((getHeight() / 2) + 20))
			finalSize = getHeight() / 2 + 20;
		
		// Traces a bar 2 * lineSize wide from the centre to finalSize - arrowSize, then the tip at
		// finalSize; unrotated, it points down because y grows downward.
		ponteiro.moveTo(getWidth() / 2, getHeight() / 2);					// centro
		ponteiro.lineTo(getWidth() / 2 - lineSize, getHeight() / 2);	// centro para esquerda
		ponteiro.lineTo(getWidth() / 2 + lineSize, getHeight() / 2);	// esquerda para direita
		ponteiro.lineTo(getWidth() / 2 + lineSize, finalSize - arrowSize);	// para cima
		ponteiro.lineTo(getWidth() / 2, finalSize);						// para meio
		ponteiro.lineTo(getWidth() / 2 - lineSize, finalSize - arrowSize);
		ponteiro.lineTo(getWidth() / 2 - lineSize, getHeight() / 2);	// para esquerda
		ponteiro.close();
	}
	
}
