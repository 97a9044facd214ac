// Stand-in for ActionBarSherlock's Maps plugin class SherlockMapActivity, which no registry serves.
package com.actionbarsherlock.app;

import android.content.res.Configuration;
import android.os.Bundle;

import com.actionbarsherlock.ActionBarSherlock;
import com.google.android.maps.MapActivity;

/**
 * A MapActivity with ActionBarSherlock's action bar: content and lifecycle go through
 * ActionBarSherlock.wrap(this), as in SherlockActivity.
 */
public abstract class SherlockMapActivity extends MapActivity {
	private ActionBarSherlock mSherlock;

	protected final ActionBarSherlock getSherlock() {
		if (mSherlock == null) {
			mSherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		}
		return mSherlock;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getSherlock().dispatchConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		getSherlock().dispatchPostCreate(savedInstanceState);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getSherlock().dispatchPostResume();
	}

	@Override
	protected void onPause() {
		getSherlock().dispatchPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		getSherlock().dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getSherlock().dispatchDestroy();
		super.onDestroy();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		getSherlock().dispatchTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}

	/**
	 * Only the layout-id form goes through ActionBarSherlock in this stub; ActionBarSherlock's
	 * SherlockMapActivity routes the View forms of setContentView too.
	 */
	@Override
	public void setContentView(int layoutResId) {
		getSherlock().setContentView(layoutResId);
	}
}
