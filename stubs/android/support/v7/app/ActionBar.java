/*
 * Stand-in for the support library's ActionBar (appcompat-v7), under the short member names this
 * app calls; each hands on to the platform's android.app.ActionBar.
 */
package android.support.v7.app;

import android.view.View;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	/** setDisplayOptions */
	public void a(int options) {
		bar.setDisplayOptions(options);
	}

	/** setTitle */
	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	/** setDisplayHomeAsUpEnabled */
	public void a(boolean enabled) {
		bar.setDisplayHomeAsUpEnabled(enabled);
	}

	/** setDisplayShowTitleEnabled */
	public void b(boolean enabled) {
		bar.setDisplayShowTitleEnabled(enabled);
	}

	/** setDisplayShowCustomEnabled */
	public void c(boolean enabled) {
		bar.setDisplayShowCustomEnabled(enabled);
	}

	public void setCustomView(View view, LayoutParams params) {
		bar.setCustomView(view, params);
	}

	public static class LayoutParams extends android.app.ActionBar.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
