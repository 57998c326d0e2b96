/*
 * Scroll view, built from XML attributes, that turns off over-scroll effects when it is created.
 */
package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOverScrollMode(OVER_SCROLL_NEVER);
	}
}
