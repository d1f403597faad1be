/*
 * Test mode must be set before super.onCreate, whose Fresco set-up would otherwise look for native
 * libraries.
 */
package com.wellaren;

import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

/** The app as the tests run it: this JVM has no Android native library folder for SoLoader to read. */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
