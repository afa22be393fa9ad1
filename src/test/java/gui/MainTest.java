package gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class MainTest {

	@Test
	public void startOpensTheCatalogWindowAndExitEndsIt() throws Exception {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		WindowDriver w = new WindowDriver(new Runnable() {
			@Override
			public void run() {
				Main.main(new String[0]);
			}
		});
		final Shell shell = w.shell("Digital catalog");

		String[] menus = w.sync(new Callable<String[]>() {
			@Override
			public String[] call() {
				MenuItem[] items = shell.getMenuBar().getItems();
				String[] texts = new String[items.length];
				for (int i = 0; i < items.length; i++)
					texts[i] = items[i].getText();
				return texts;
			}
		});
		assertArrayEquals(new String[] { "&File", "&Edit", "&Network", "&Help" }, menus);
		assertNotNull(w.find(shell, Button.class, "New Record"));
		assertNotNull(w.find(shell, Button.class, "Search"));
		assertNotNull(w.find(shell, Label.class, "Message Area"));
		final Combo fields = w.find(shell, Combo.class, null);
		assertEquals(Integer.valueOf(5), w.sync(new Callable<Integer>() {
			@Override
			public Integer call() {
				return fields.getItemCount();
			}
		}));

		w.click(w.menu(shell, "&File", "&Exit"));
		w.getThread().join(10000);
		assertFalse(w.getThread().isAlive());
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertFalse(t.getName(), !before.contains(t) && t.isAlive() && !t.isDaemon());
	}
}
