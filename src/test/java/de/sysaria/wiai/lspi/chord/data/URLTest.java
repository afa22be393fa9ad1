/*
 * Checks that URL refuses four bad forms: a foreign protocol, no port, port 70000 and no closing
 * slash.
 */
package de.sysaria.wiai.lspi.chord.data;

import static org.junit.Assert.fail;

import java.net.MalformedURLException;

import org.junit.Test;

public class URLTest {

	@Test
	public void badFormsAreRefused() {
		String p = URL.KNOWN_PROTOCOLS.get(0);
		for (String bad : new String[] { "http://127.0.0.1:9000/", p + "://127.0.0.1/",
				p + "://127.0.0.1:70000/", p + "://127.0.0.1:9000" })
			try {
				new URL(bad);
				fail(bad);
			} catch (MalformedURLException e) {
				// refused
			}
	}
}
