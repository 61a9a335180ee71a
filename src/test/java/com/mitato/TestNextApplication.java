package com.mitato;

import android.Manifest;

import com.mitato.base.NextApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * NextApplication with the manifest's permissions granted first, as Android's installer grants
 * them before the app starts; Robolectric grants none by itself.
 */
public class TestNextApplication extends NextApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
