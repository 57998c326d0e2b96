package br.com.pelnovel.krondroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.android.internal.view.menu.MenuBuilder;

import br.com.pelnovel.krondroid.activities.Main;
import br.com.pelnovel.krondroid.stubs.MedidorSimulado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host: Main launched as the launcher does, with the phone's Bluetooth on
 * and the meter stand-in paired, after the 3 s splash. Prints the action bar's title and menu and saves a picture of the screen
 * as target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Start {

	@Test
	public void start() throws Exception {
		// Storage is reported mounted before Main starts, as in MainTest.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the meter stand-in, paired and on, so that "Iniciar aplicativo" connects to it
		AuxTeste.preencherMedidor(MedidorSimulado.instalar(), 1234567, 0x62, 40, 1, 0);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		// 3100 ms passes the 3 s splash, so the title and menu printed are those of the start
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

		System.out.println("title: " + main.getActionBar().getTitle());
		// A fresh MenuBuilder collects the items onCreateOptionsMenu adds, without opening the
		// action bar's menu.
		Menu menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("menu:  " + menu.getItem(i).getTitle());

		View tela = main.getWindow().getDecorView();
		// The picture takes the decor view's laid-out size in landscape; a width or height of zero
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		tela.draw(new Canvas(bitmap));
		// A relative path: the file lands in target under the directory the test runs from. PNG
		// ignores the quality of 100.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
