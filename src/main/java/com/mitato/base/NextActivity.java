/*
 * Base screen that passes start, stop, resume, menu-item and back events to ActivityUtils, and
 * records whether it is between onResume and onPause. isAuthorized returns true and
 * setupBackTransition does nothing unless a subclass overrides them.
 */
package com.mitato.base;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.mitato.utils.ActivityUtils;

/**
 * Base of every screen. Hands the lifecycle to ActivityUtils, which counts visible screens, sends
 * unauthorized screens home and handles Up.
 */
public abstract class NextActivity extends AppCompatActivity implements NextActivityInterface
{
	private boolean mResumed = false;

	@Override
	public boolean isAuthorized()
	{
		return true;
	}

	@Override
	public void setupBackTransition()
	{
	}

	public boolean izResumed()
	{
		return mResumed;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityUtils.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityUtils.onStop(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag is set before ActivityUtils.onResume runs, so izResumed already reports true to
		// anything that call does.
		mResumed = true;
		ActivityUtils.onResume(this);
	}

	@Override
	protected void onPause()
	{
		// The flag is cleared before super.onPause, so it reads false for the whole pause.
		mResumed = false;
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem aMenuItem)
	{
		// ActivityUtils handles the item first; the framework sees it only when ActivityUtils
		// returns false.
		return ActivityUtils.onOptionsItemSelected(this, aMenuItem) || super.onOptionsItemSelected(aMenuItem);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		ActivityUtils.onBackPressed(this);
	}
}
