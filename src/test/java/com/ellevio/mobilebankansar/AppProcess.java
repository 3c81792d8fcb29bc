package com.ellevio.mobilebankansar;

import com.squareup.picasso.Picasso;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * The host's part for tests that start the app. A device has its keystore: the stand-in provider
 * is installed. On a phone each start of the app is a new process, while Robolectric runs the
 * tests of one run in one JVM: when a test ends its "process" ends too, and Picasso's
 * process-wide singleton, which the app sets at start, is cleared.
 */
public class AppProcess extends ExternalResource {

	@Override
	protected void before() {
		AndroidKeyStoreProvider.install();
	}

	@Override
	protected void after() {
		try {
			Field singleton = Picasso.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
