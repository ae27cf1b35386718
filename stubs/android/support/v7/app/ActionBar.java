/*
 * Stand-in for the support library's ActionBar (appcompat-v7): the members this app calls, each
 * handed on to the platform's android.app.ActionBar.
 */
package android.support.v7.app;

import android.view.View;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayOptions(int options) {
		bar.setDisplayOptions(options);
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		bar.setDisplayHomeAsUpEnabled(enabled);
	}

	public void setDisplayShowTitleEnabled(boolean enabled) {
		bar.setDisplayShowTitleEnabled(enabled);
	}

	public void setDisplayShowCustomEnabled(boolean enabled) {
		bar.setDisplayShowCustomEnabled(enabled);
	}

	public void setCustomView(View view, LayoutParams params) {
		bar.setCustomView(view, params);
	}

	/**
	 * This extends the platform's LayoutParams so setCustomView can hand it straight on;
	 * appcompat's own extends ViewGroup.MarginLayoutParams.
	 */
	public static class LayoutParams extends android.app.ActionBar.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
