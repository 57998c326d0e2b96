/*
 * Tests Main as launched from the launcher. Each test builds Main with a launcher intent and then
 * moves the main looper 3.1 s past the splash. The tests then check the start menu, the case with
 * no Bluetooth hardware, the Sobre dialog, and the user manual that Main copies to storage and
 * opens with a PDF viewer intent. The @Before method runs before each of them, reporting storage
 * as mounted and the adapter as on.
 */
package br.com.pelnovel.krondroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.util.Storage;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** J1-J3: Main's splash, its start menu, Sobre and the user manual. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void bluetoothLigado() {
		// Storage is reported mounted before Main starts, as the manual test expects sample.pdf to
		// be copied during start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private Main iniciar() {
		Main main = Robolectric.buildActivity(Main.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// 3100 ms is just past the 3 s splash; any less and the start menu is not yet shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		return main;
	}

	private String mensagem() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the message view of the latest dialog; this throws if no dialog was shown.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void splashMostraMenuDeInicio() {
		Main main = iniciar();
		assertTrue(main.getActionBar().isShowing());
		Menu menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		// The start menu has five items; the test names only two of them.
		assertEquals(5, menu.size());
		assertEquals("Iniciar aplicativo", menu.findItem(R.id.start_action).getTitle().toString());
		assertEquals("Sobre", menu.findItem(R.id.start_about).getTitle().toString());
	}

	@Test
	public void semBluetoothAvisaEFecha() {
		// The platform then reports no Bluetooth support, and Main answers with the
		// no_hard_bluetooth dialog instead of the menu.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Main main = iniciar();
		assertEquals(main.getString(R.string.no_hard_bluetooth), mensagem());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The click's follow-up runs on the looper, so it is run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void sobreMostraVersao() {
		Main main = iniciar();
		shadowOf(main).clickMenuItem(R.id.start_about);
		// The version text is followed by a newline, so " 1.0\n" matches only the whole version.
		assertTrue(mensagem().contains(main.getString(R.string.dialogo_versao) + " 1.0\n"));
		assertTrue(mensagem().contains(main.getString(R.string.dialogo_site)));
	}

	@Test
	public void manualCopiadoEAberto() {
		Main main = iniciar();
		File manual = new File(Storage.getKrondroidPath("sample.pdf"));
		// A non-empty file shows that starting Main already copied the manual.
		assertTrue(manual.length() > 0);
		shadowOf(main).clickMenuItem(R.id.start_manual);
		Intent visto = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visto.getAction());
		assertEquals("application/pdf", visto.getType());
		// The viewer intent must point at the copied file, not at the packaged one.
		assertEquals(manual.getPath(), visto.getData().getPath());

		// With the copy gone, the same menu item shows manual_indisponivel instead of starting a
		// viewer.
		manual.delete();
		shadowOf(main).clickMenuItem(R.id.start_manual);
		assertEquals(main.getString(R.string.manual_indisponivel), mensagem());
	}
}
