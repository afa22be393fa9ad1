/*
 * Starts the application through Main.main on a window thread, with catalog.address set to a free
 * loopback address, checks the main window's menus, buttons and field list, bootstraps a network,
 * then exits. Passes only if the window thread ends within ten seconds and no new non-daemon
 * thread is left alive.
 */
package gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class MainTest {

	@Test
	public void startOpensTheCatalogWindowAndExitEndsIt() throws Exception {
		String address = WindowDriver.freeLoopbackAddress();
		System.setProperty("catalog.address", address);
		// Threads alive before start, so only threads the application created are checked at the
		// end.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		WindowDriver w = new WindowDriver(() -> Main.main(new String[0]));
		Shell shell = w.shell("Digital catalog");

		assertArrayEquals(new String[] { "&File", "&Edit", "&Network", "&Help" }, w.sync(() -> {
			MenuItem[] items = shell.getMenuBar().getItems();
			String[] texts = new String[items.length];
			for (int i = 0; i < items.length; i++)
				texts[i] = items[i].getText();
			return texts;
		}));
		w.find(shell, Button.class, "New Record");
		w.find(shell, Button.class, "Search");
		w.find(shell, Label.class, "Message Area");
		Combo fields = w.find(shell, Combo.class, null);
		assertEquals(Integer.valueOf(5), w.sync(() -> fields.getItemCount()));

		w.click(w.menu(shell, "&Network", "Bootstrap a new network"));
		// Connecting to port 9005 on the address shows that bootstrapping opened a listening
		// socket there.
		new Socket(address, 9005).close();
		w.click(w.menu(shell, "&File", "&Exit"));
		w.getThread().join(10000);
		assertFalse(w.getThread().isAlive());
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertFalse(t.getName(), !before.contains(t) && t.isAlive() && !t.isDaemon());
	}
}
