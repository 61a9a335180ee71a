/*
 * Application entry point that prepares shared services at process start. It resets activity
 * state, eagerly creates the analytics tracker and initialises Parse. getInstallId hands out a
 * per-install identifier that is loaded from default preferences or, on first use, generated and
 * saved.
 */
package com.mitato.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;
import com.mitato.R;
import com.mitato.utils.ActivityUtils;
import com.mitato.utils.TrackerUtils;
import com.parse.Parse;

import java.util.UUID;

public class NextApplication extends Application
{
	private static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
	private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

	private static String sUniqueId;
	private Tracker mTracker;

	/**
	 * Synchronized so concurrent first calls cannot generate two different identifiers; after the
	 * first call the cached static value is returned without touching preferences.
	 */
	public static synchronized String getInstallId(Context aContext)
	{
		if(sUniqueId == null)
		{
			SharedPreferences aSharedPrefs = PreferenceManager.getDefaultSharedPreferences(aContext);
			sUniqueId = aSharedPrefs.getString(aContext.getString(R.string.pref_unique_id), null);

			if(sUniqueId == null)
			{
				sUniqueId = UUID.randomUUID().toString();
				// apply writes asynchronously; the cached static value is already set, so later
				// calls in this process see it at once.
				aSharedPrefs.edit().putString(aContext.getString(R.string.pref_unique_id), sUniqueId).apply();
			}
		}
		return sUniqueId;
	}

	public synchronized Tracker getTracker()
	{
		// Created lazily and cached, so repeated calls share one tracker.
		if(mTracker == null)
			mTracker = TrackerUtils.getTracker(this);
		return mTracker;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		ActivityUtils.reset();

		getTracker();

		Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
	}
}
