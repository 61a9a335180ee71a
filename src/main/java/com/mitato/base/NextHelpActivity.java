/*
 * Base for help screens that can be skipped. Each screen's shown flag lives in default preferences
 * under a key built from a format string and the class name. A screen marks itself shown in
 * onCreate when isAuthorized holds. When skipEnabled allows it, a skip menu item finishes the
 * screen with RESULT_SKIPPED unless the subclass's onSkip handles the skip itself.
 */
package com.mitato.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.mitato.R;
import com.mitato.utils.ActivityUtils;
import com.mitato.utils.Assert;

/**
 * Keeps track of whether the Help Screen was shown
 */
public abstract class NextHelpActivity extends NextActivity
{
	protected abstract boolean skipEnabled();

	public static boolean wasShown(final Context aContext, final Class aClass)
	{
		Assert.assertNotNull(aContext);
		Assert.assertNotNull(aClass);
		return PreferenceManager.getDefaultSharedPreferences(aContext).getBoolean(getPrefId(aContext, aClass.getName()), false);
	}

	/**
	 * Keys by the runtime class of the activity, so each subclass records its own flag, matching
	 * the name wasShown is called with.
	 */
	private static void setShown(final Activity aContext, final boolean aValue)
	{
		Assert.assertNotNull(aContext);
		PreferenceManager.getDefaultSharedPreferences(aContext).edit()
				.putBoolean(getPrefId(aContext, aContext.getClass().getName()), aValue).commit();
	}

	private static String getPrefId(final Context aContext, final String aName)
	{
		return String.format(aContext.getString(R.string.pref_was_x_help_screen_shown), aName);
	}

	/**
	 * Override and return true to handle skip yourself; the default false lets the base class set
	 * the result and finish.
	 */
	protected boolean onSkip()
	{
		return false;
	}

	@Override
	protected void onCreate(final Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);

		if (isAuthorized())
			NextHelpActivity.setShown(this, true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu aMenu)
	{
		boolean aResult = false;

		// Returning false leaves the menu unshown, so screens without skip get no skip item.
		if (skipEnabled())
		{
			getMenuInflater().inflate(R.menu.help, aMenu);
			aResult = true;
		}

		return aResult;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem aMenuItem)
	{
		boolean aResult = true;

		switch (aMenuItem.getItemId())
		{
			case R.id.action_skip:
			{
				if (!onSkip())
				{
					setResult(ActivityUtils.RESULT_SKIPPED);
					finish();
				}
			}
			break;
			default:
				// Items other than skip go to the parent handler.
				aResult = super.onOptionsItemSelected(aMenuItem);
		}

		return aResult;
	}
}
