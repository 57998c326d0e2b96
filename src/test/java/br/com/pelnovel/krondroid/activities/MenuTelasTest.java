/*
 * Checks how the connected FragmentActivity switches screens. After connecting, grid position 12
 * opens the power factor screen. Drawer position 4 then replaces it with energies and demands and
 * sets the title. The activity is then rebuilt from its saved state. Drawer position 6 is refused
 * for a version 40 meter, and the current screen stays.
 */
package br.com.pelnovel.krondroid.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.AuxTeste;
import br.com.pelnovel.krondroid.activities.fragments.EnergiasDemandasFragment;
import br.com.pelnovel.krondroid.activities.fragments.FatorPotenciaFragment;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import static br.com.pelnovel.krondroid.AuxTeste.mensagem;
import static br.com.pelnovel.krondroid.AuxTeste.texto;
import static br.com.pelnovel.krondroid.AuxTeste.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: the home grid opens the screens and the drawer switches between them.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTelasTest {

	/**
	 * The fragment now in frame_layout, or null when none is attached.
	 */
	private static Fragment telaAtual(FragmentActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.frame_layout);
	}

	@Test
	public void gradeEGavetaAbremAsTelasDoModelo() {
		MedidorSimulado medidor = AuxTeste.instalarMedidor();
		// Version 40 has the aggregation memory but no mass memory.
		AuxTeste.preencherMedidor(medidor, 7654321, 0x62, 40, 1, 0);
		// conectar expects a filled meter; without preencherMedidor the link test fails.
		MenuActivity menu = AuxTeste.conectar();

		GridView grade = (GridView) menu.findViewById(R.id.gridView1);
		shadowOf(grade).performItemClick(12);
		FragmentActivity tela = AuxTeste.abrirIniciada(menu, FragmentActivity.class);
		assertTrue(telaAtual(tela) instanceof FatorPotenciaFragment);

		ListView gaveta = (ListView) tela.findViewById(R.id.left_drawer);
		shadowOf(gaveta).performItemClick(4);
		// The drawer's fragment transaction only runs once the looper is idle.
		AuxTeste.rodarLooper();
		assertTrue(telaAtual(tela) instanceof EnergiasDemandasFragment);
		assertEquals(texto(R.string.energias_demandas), String.valueOf(tela.getActionBar().getTitle()));

		// Rebuilt from its saved state, as after the process was killed in the background, the
		// activity shows the screen last chosen, once.
		Bundle estado = new Bundle();
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(tela, estado);
		// Built with the same intent plus the saved Bundle, as the system does when recreating the
		// activity.
		FragmentActivity recriada = Robolectric.buildActivity(FragmentActivity.class, tela.getIntent()).setup(estado).get();
		AuxTeste.rodarLooper();
		// A single child shows that the restored fragment and one made from the intent are not
		// both attached.
		assertEquals(1, ((ViewGroup) recriada.findViewById(R.id.frame_layout)).getChildCount());
		assertTrue(telaAtual(recriada) instanceof EnergiasDemandasFragment);

		// The drawer of the first activity is used; the version 40 meter has no mass memory, so a
		// dialog is shown and the fragment stays.
		shadowOf(gaveta).performItemClick(6);
		AuxTeste.rodarLooper();
		assertEquals(texto(R.string.nao_possui_mm), mensagem(ultimoDialogo()));
		assertTrue(telaAtual(tela) instanceof EnergiasDemandasFragment);
	}
}
