package tests;

import static org.junit.Assert.assertTrue;

import gui.WindowDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * One deployment test instance, in a process and a folder of its own, on a free loopback address.
 */
public class TestDeployTest {

	/**
	 * Every instance address is this one's, so the instance creates its overlay and each search asks
	 * for one of its own keys; after the two minutes of settling the first result holds that item.
	 */
	@Test(timeout = 300000)
	public void anInstanceFindsItsOwnKeys() throws Exception {
		String address = WindowDriver.freeLoopbackAddress();
		File dir = Files.createTempDirectory("deploy").toFile();
		File results = new File(dir, "synapse_catalog_test/test_results");
		assertTrue(results.mkdirs());
		// Output goes to a file; an unread pipe could fill and stall the child.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dcatalog.address=" + address,
				"-Dcatalog.test.addresses=" + address + "," + address + "," + address,
				TestDeploy.class.getName()).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
		try {
			File out = new File(results, "15_3_" + address + ".xml");
			String text = "";
			// Wait for the closing tag, so a file still being written is never matched.
			while (!text.contains("</result>")) {
				// Fail at once if the instance exits before writing a result.
				assertTrue("instance ended", p.isAlive());
				Thread.sleep(1000);
				text = out.exists() ? new String(Files.readAllBytes(out.toPath()), "UTF-8") : "";
			}
			Matcher m = Pattern.compile("<asked>([^<]+)</asked><returned>(.*)</returned>")
					.matcher(text);
			assertTrue(text, m.find());
			assertTrue(text, m.group(2).contains("<value>" + m.group(1) + "</value>"));
		} finally {
			// Runs even after a failed assertion, so the child never outlives the test.
			p.destroyForcibly().waitFor();
		}
	}
}
