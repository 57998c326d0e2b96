/*
 * Table widget with a centred title row above three value rows, all in one stretched column on a
 * grey button background. The constructor builds every view up front. setRowsText then decides
 * which value rows show and sets their text. setMeasuresText appends to whatever each value view
 * already shows, so calling it after setRowsText adds to that text rather than replacing it.
 */
package br.com.pelnovel.krondroid.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.util.Globais;

public class CustomTable extends TableLayout {

	/**
	 * Applied to the title after setTextViewDefault, in scaled-pixel units (the default unit of
	 * setTextSize(float)), so it overrides the pixel size set there.
	 */
	float titleSize = 20; // Title size
	/**
	 * Stays NaN until the constructor reads the dimension; setTextViewDefault must only run after
	 * that.
	 */
	float size = Float.NaN; // Text size

	TextView tvTitle;
	TextView tv1;
	TextView tv2;
	TextView tv3;

	TableRow rowTitle;
	TableRow row1;
	TableRow row2;
	TableRow row3;

	public CustomTable(Context context, String title, int id) {
		super(context);

		// The dimension is in pixels, so setTextViewDefault applies it as a pixel size.
		size = context.getResources().getDimensionPixelSize(R.dimen.screen_text_medidor);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.screen_margin_medidor);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 1, 0, 1);

		TableRow.LayoutParams lpCol1Row1 = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT);
		// One parameter object shared by the three value rows, with the resource margin on the
		// left and right.
		lpCol1Row1.setMargins(margin, 1, margin, 1);

		this.setId(id);
		this.setBackgroundResource(R.drawable.btn_grey);
		this.setGravity(Gravity.CENTER);

		tvTitle = new TextView(context);
		tvTitle.setGravity(Gravity.CENTER);
		setTextViewDefault(tvTitle);
		tvTitle.setText(title);
		tvTitle.setTextSize(titleSize);
		tvTitle.setTextColor(Globais.CORES_AMARELO_KRON);

		tv1 = new TextView(context);
		tv1.setBackgroundResource(R.drawable.shape_extra_round);
		setTextViewDefault(tv1);

		tv2 = new TextView(context);
		tv2.setBackgroundResource(R.drawable.shape_extra_round);
		setTextViewDefault(tv2);

		tv3 = new TextView(context);
		tv3.setBackgroundResource(R.drawable.shape_extra_round);
		setTextViewDefault(tv3);

		rowTitle = new TableRow(context);
		rowTitle.setGravity(Gravity.CENTER);
		rowTitle.addView(tvTitle);

		row1 = new TableRow(context);
		row1.setGravity(Gravity.CENTER);
		row1.addView(tv1, lpCol1Row1);

		row2 = new TableRow(context);
		row2.setGravity(Gravity.CENTER);
		row2.addView(tv2, lpCol1Row1);

		row3 = new TableRow(context);
		row3.setGravity(Gravity.CENTER);
		row3.addView(tv3, lpCol1Row1);


		this.addView(rowTitle);
		this.addView(row1, p);
		this.addView(row2, p);
		this.addView(row3, p);

		// Column 0 is the only column and stretches to fill the table width.
		this.setColumnStretchable(0, true);
	}

	private void setTextViewDefault(TextView tv) {
		tv.setText("");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Globais.CORES_BRANCO);
	}

	public void setTitle(String value) {
		tvTitle.setText(value);
	}

	/**
	 * A row is hidden with GONE, taking no space, when its text is exactly "" or " "; a hidden row
	 * keeps its previous text. Each argument must be non-null, since equals is called on it.
	 */
	public void setRowsText(String tv1Text, String tv2Text, String tv3Text) {
		if ((tv1Text.equals("")) || (tv1Text.equals(" "))) {
			row1.setVisibility(View.GONE);
		}
		else {
			tv1.setText(tv1Text);
			row1.setVisibility(View.VISIBLE);
		}

		if ((tv2Text.equals("")) || (tv2Text.equals(" "))) {
			row2.setVisibility(View.GONE);
		}
		else {
			tv2.setText(tv2Text);
			row2.setVisibility(View.VISIBLE);
		}

		if ((tv3Text.equals("")) || (tv3Text.equals(" "))) {
			row3.setVisibility(View.GONE);
		}
		else {
			tv3.setText(tv3Text);
			row3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends rather than replaces: if tv1 shows "220" and tv1Text is " V", it then shows "220 V".
	 * Hidden rows are appended to as well, and repeated calls keep adding.
	 */
	public void setMeasuresText(String tv1Text, String tv2Text, String tv3Text) {

		tv1.setText(tv1.getText() + tv1Text);

		tv2.setText(tv2.getText() + tv2Text);

		tv3.setText(tv3.getText() + tv3Text);
	}

}
