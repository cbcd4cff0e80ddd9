package com.velvalia.jalra;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android copies a broadcast's Intent when it is sent, Robolectric posts the object: the notice Intent
 * the service reuses would arrive with a later notice's extras (START read as RESET). Registered for
 * every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SentIntentCopied extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }
}
