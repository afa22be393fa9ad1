package de.sysaria.wiai.lspi.chord.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Loads the settings of the node service.
 */
public final class PropertiesLoader {

	private static final Logger logger = Logger.getLogger(PropertiesLoader.class);

	/**
	 * The settings file, at the root of the class path.
	 */
	private static final String FILE = "/chord.properties";

	private PropertiesLoader() {
	}

	/**
	 * Copies the settings file into the system properties. A property that is already set, with
	 * -D for instance, keeps its value.
	 */
	public static void loadPropertyFile() {
		Properties p = new Properties();
		try (InputStream in = PropertiesLoader.class.getResourceAsStream(FILE)) {
			p.load(in);
		} catch (IOException e) {
			logger.error("cannot read " + FILE, e);
		}
		// The file only fills gaps, so -D values win. This has to run before a ChordImpl is made,
		// because ChordImpl reads the settings in its field initializers.
		for (String name : p.stringPropertyNames())
			if (System.getProperty(name) == null)
				System.setProperty(name, p.getProperty(name));
	}
}
