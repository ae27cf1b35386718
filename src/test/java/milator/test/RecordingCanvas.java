/*
 * Canvas backed by a fresh ARGB bitmap that records, in order, every string passed to the String
 * overload of drawText while still drawing it; other drawText overloads are not recorded.
 */
package milator.test;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A canvas that keeps the text drawn on it, to read a view's labels. */
public class RecordingCanvas extends Canvas {
	public final List<String> texts = new ArrayList<>();

	public RecordingCanvas(int width, int height) {
		super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
		super.drawText(text, x, y, paint);
	}
}
