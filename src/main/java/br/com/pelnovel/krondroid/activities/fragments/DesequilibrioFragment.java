/*
 * Shows one imbalance reading three ways: as a gauge angle, as a text value, and as a background
 * colour that runs from green toward red. The reading arrives by broadcast as an angle and a pair
 * of name strings. init raises the global TELA_DESEQUILIBRIO flag and destroy lowers it. resume
 * registers the receiver and pause unregisters it, so updates reach the views only between those
 * two calls. An options-menu entry opens a dialog whose seek bar edits a full-scale percentage,
 * kept both in shared preferences and in the fundoEscala field.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.components.ModernGauge;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;

public class DesequilibrioFragment extends KFragment {
    private final static String TAG = "DesequilibrioFragment ";
    private final static int LAYOUT = R.layout.fragment_desequilibrio;

    private ModernGauge modernGauge;
    private FrameLayout bgGauge;
    private TextView tvValorDesequilibrio;
    /**
     * Holds the last full-scale percentage confirmed with OK in the dialog, from 0 to 100. It
     * starts at 10 and is not loaded from the saved preference.
     */
    public float fundoEscala = 10;

    private Activity activity;

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment DesequilibrioFragment.
     */
    public static DesequilibrioFragment newInstance() {
        // Android keeps fragment arguments when it recreates a fragment, which it does not do for
        // constructor parameters, so the tag and layout id are stored here.
        DesequilibrioFragment fragment = new DesequilibrioFragment();
        Bundle args = new Bundle();
        args.putString("ArgumentTag", TAG);
        args.putInt("ArgumentLayout", LAYOUT);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {
        Globais.TELA_DESEQUILIBRIO = true;

        // The cached activity is used later by the dialog, by receiver registration and by the
        // preference write, so init must run before any of them.
        activity = getActivity();

        this.setHasOptionsMenu(true);
    }

    @Override
    protected void instanceViews(View v) {
        modernGauge = v.findViewById(R.id.modern_gauge);
        bgGauge = v.findViewById(R.id.frame_layout);

        tvValorDesequilibrio = v.findViewById(R.id.tv_desequilibrio_valor);
        tvValorDesequilibrio.setText("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu, so only the entries from
        // menu_desequilibrio appear while this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.menu_desequilibrio, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.desequilibrio_parametros:
                escalaParametro();
                break;
            default:
                // Unhandled items go to the base class, and its return value decides whether the
                // click is consumed.
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Builds the full-scale dialog: a seek bar from 0 to 100, preset to the saved "Fundo de
     * Escala" value (10 when none is saved), with a label below it showing that value as a
     * percentage. For example, a saved 25 opens the bar at 25, and the label reads the
     * fundo_escala_valor text followed by 25%.
     */
    private void escalaParametro() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        final SeekBar seekBar = new SeekBar(activity);
        final TextView textView = new TextView(activity);

        // Pega a preferencia salva
        SharedPreferences prefs = Globais.contextoAtual.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        int fundoEscalaAtual = prefs.getInt("Fundo de Escala", 10);

        seekBar.setMax(100);
        seekBar.setProgress(fundoEscalaAtual);

        textView.setTextSize(20);

        alertDialog.setTitle(R.string.fundo_escala_dialog1);
        alertDialog.setMessage(R.string.fundo_escala_dialog2);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(seekBar);
        linearLayout.addView(textView);

        alertDialog.setView(linearLayout);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String fundoEscalaValor = getString(R.string.fundo_escala_valor);
                String progresso = String.valueOf(seekBar.getProgress());
                String fundoDeEscala = fundoEscalaValor + " " + progresso + "%";

                textView.setText("       " + fundoDeEscala + " \n");
            }
        });

        // The listener was attached after setProgress ran, so it never saw the initial value; the
        // label gets its first text here by hand.
        String fundoEscalaValor = getString(R.string.fundo_escala_valor);
        String progresso = String.valueOf(seekBar.getProgress());
        String fundoDeEscala = fundoEscalaValor + " " + progresso + "%";

        textView.setText("       " + fundoDeEscala + "  \n");

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The value is applied to the field and saved only when OK is pressed; closing the
                // dialog any other way leaves both unchanged. commit writes synchronously and its
                // boolean result is ignored.
                int temp = seekBar.getProgress();
                fundoEscala = temp;

                SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("Fundo de Escala", temp);
                editor.commit();
            }
        });

        alertDialog.show();
    }


    @Override
    protected void resume() {
        registerBroadcasts();
    }

    @Override
    protected void pause() {
        // Must follow a matching resume, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        activity.unregisterReceiver(mReceiver);
    }

    @Override
    protected void destroy() {
        Globais.TELA_DESEQUILIBRIO = false;
    }


    /**
     * Blue is fixed at 0, and red and green swap roles at 90 degrees. Below 90, green is 255 and
     * red comes from Funcoes.doubleRegraTres(angle, 90, 255). From 90 up, red is 255 and green
     * comes from Funcoes.doubleRegraTres(180 - angle, 90, 255).
     */
    private int colorInGreenToRedRange(float angle){
        boolean isAcuteAngle = angle < 90.00;

        int g = isAcuteAngle?255:(int) Funcoes.doubleRegraTres(180 - angle, 90, 255);
        int r = isAcuteAngle?(int) Funcoes.doubleRegraTres(angle, 90, 255):255;

        return Color.rgb(r, g, 0);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("br.com.pelnovel.krondroid.activities.Desequilibrio")) {
                // A missing angle extra becomes NaN, which is still passed on to the gauge and to
                // the colour calculation.
                float angulo = intent.getFloatExtra("atualizaDesequilibrioAux", Float.NaN);
                String[] arr = intent.getStringArrayExtra("atualizaDesequilibrioNames");
                if (arr == null || arr.length < 2) {
                    return;
                }

                atualizarTela(angulo, arr);
            }
        }
    };

    private void registerBroadcasts() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("br.com.pelnovel.krondroid.activities.Desequilibrio");

        // From API 33, a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED stops it from receiving broadcasts sent by other apps. Older
        // versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Applies one reading to the text, the gauge and the background, in that order. It is called
     * only from the receiver, which runs on the main thread.
     */
    private void atualizarTela(float angulo, String[] arr) {
        // Expects the names array to have at least two entries; onReceive drops any other.
        tvValorDesequilibrio.setText(arr[0] + arr[1]);
        modernGauge.setAngle(angulo);

        bgGauge.setBackgroundColor(colorInGreenToRedRange(angulo));
    }
}
