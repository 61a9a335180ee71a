/*
 * Optional per-manager background thread: a subclass that returns true from needsHandler gets a
 * named HandlerThread and a Handler on its looper.
 */
package com.mitato.base;

import android.os.Handler;
import android.os.HandlerThread;

import com.mitato.utils.Assert;

public abstract class NextManager
{
	private final HandlerThread mThread;
	private final Handler mHandler;

	protected NextManager()
	{
		// needsHandler is called from this constructor, before subclass fields are initialised, so
		// overrides must not depend on instance state.
		if (needsHandler())
		{
			mThread = new HandlerThread(getClass().getName());
			mThread.start();
			mHandler = new Handler(mThread.getLooper());
		}
		else
		{
			mThread = null;
			mHandler = null;
		}
	}

	protected boolean needsHandler()
	{
		return false;
	}

	protected Handler getHandler()
	{
		// Callers must only use the handler when needsHandler is true; otherwise it is null.
		Assert.assertTrue(needsHandler());
		return mHandler;
	}
}
