package milator.view;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import mapserver.MapServer;
import milator.tracks.ServerClient;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The start: starts the map server stand-in on a free port, runs the manifest's launcher activity
 * as Android starts it, points the app at the stand-in, prints what the screen shows and writes a
 * screenshot to target/start.png. Run it with the command the README gives; the test command does
 * not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		MapServer server = MapServer.start();
		System.out.println("Map server stand-in: http://" + server.host() + "/");
		// setup() runs create, start and resume, so the screen and its dialogs exist before the
		// server host is changed.
		Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ServerClient.getInstance().setServerHost(server.host());
		// Drains the main looper so work posted during launch has run before anything is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("Screen: " + home.getClass().getSimpleName() + ", title: " + home.getActionBar().getTitle());
		View content = home.findViewById(android.R.id.content);
		ListView menu = (ListView) milator.test.AppState.find(content, v -> v instanceof ListView);
		if (menu != null) {
			ListAdapter items = menu.getAdapter();
			for (int i = 0; i < items.getCount(); i++)
				System.out.println("  menu entry: " + ((LabelProvider) items.getItem(i)).getLabel());
		}
		// The latest dialog may be null or already dismissed, so both are checked here and again
		// before drawing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			if (dialog instanceof AlertDialog) {
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
					Button b = ((AlertDialog) dialog).getButton(which);
					if (b != null && b.getVisibility() == View.VISIBLE)
						System.out.println("  button: " + b.getText());
				}
			}
		}
		Bitmap shot = milator.test.AppState.render(home.getWindow().getDecorView());
		if (dialog != null && dialog.isShowing()) {
			View box = dialog.getWindow().getDecorView();
			// Lays the dialog out at exactly 440 px wide with its height capped at 800, so it can
			// be drawn straight onto the screenshot canvas.
			box.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			box.layout(0, 0, 440, box.getMeasuredHeight());
			Canvas canvas = new Canvas(shot);
			// Darkens the whole screenshot with black at alpha 120 before the dialog goes on top.
			canvas.drawARGB(120, 0, 0, 0);
			// Offsets the dialog 20 px from the left and centres it in an 800 px height, so a 300
			// px tall box starts at y 250.
			canvas.translate(20, (800 - box.getMeasuredHeight()) / 2);
			box.draw(canvas);
		}
		File out = new File("target/start.png");
		FileOutputStream stream = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screenshot: " + out.getPath());
		server.stop();
	}

}
