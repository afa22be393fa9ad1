package gui;

import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives a window whose event loop runs on a thread of its own: finds widgets by type and text and
 * sends them events, on the window's thread.
 */
public final class WindowDriver {

	private final Thread ui;

	/**
	 * @return a loopback address on which ports 9000 and 9005, which the window's networks use,
	 *         are free
	 */
	public static String freeLoopbackAddress() {
		Random random = new Random();
		while (true) {
			// An address in 127/8: the second and last parts run 1 to 254, the third 0 to 255.
			String address = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "."
					+ (1 + random.nextInt(254));
			// Both ports must bind. The sockets close on return, so the window can take them.
			// There is no limit on tries.
			try (ServerSocket a = new ServerSocket(9000, 1, InetAddress.getByName(address));
					ServerSocket b = new ServerSocket(9005, 1, InetAddress.getByName(address))) {
				return address;
			} catch (Exception e) {
				// taken; try another
			}
		}
	}

	/**
	 * Starts the window's code on a thread of its own.
	 */
	public WindowDriver(Runnable window) {
		this.ui = new Thread(window, "window");
		this.ui.start();
	}

	public Thread getThread() {
		return this.ui;
	}

	/**
	 * Runs the call on the window's thread, once its display is up, and gives back its result.
	 */
	public <T> T sync(Callable<T> call) throws Exception {
		Display display = null;
		// The display appears once the window's code creates it. The wait is up to 200 × 50 ms,
		// about 10 s. If none appears, syncExec below throws NullPointerException.
		for (int i = 0; i < 200 && display == null; i++) {
			display = Display.findDisplay(this.ui);
			Thread.sleep(50);
		}
		List<Object> result = new ArrayList<Object>();
		// syncExec blocks until the call has run on the window's thread. An exception is caught
		// there and thrown again on the caller's thread.
		display.syncExec(() -> {
			try {
				result.add(call.call());
			} catch (Exception e) {
				result.add(e);
			}
		});
		// A result that is itself an Exception is thrown as well.
		if (result.get(0) instanceof Exception)
			throw (Exception) result.get(0);
		@SuppressWarnings("unchecked")
		T t = (T) result.get(0);
		return t;
	}

	/**
	 * Sends a selection to the widget without waiting for its listeners, for one that opens a
	 * dialog.
	 */
	public void post(Widget w) {
		// asyncExec returns at once. A dialog's own event loop would keep a syncExec waiting until
		// the dialog closes.
		w.getDisplay().asyncExec(() -> w.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Sends a selection to the widget and waits for its listeners.
	 */
	public void click(Widget w) throws Exception {
		sync(() -> {
			// Callable needs a value; the widget serves.
			w.notifyListeners(SWT.Selection, new Event());
			return w;
		});
	}

	/**
	 * Waits for the shell with that title.
	 */
	public Shell shell(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			Shell found = sync(() -> {
				// This runs on the window's thread, where getCurrent gives the window's display.
				for (Shell s : Display.getCurrent().getShells())
					if (!s.isDisposed() && s.getText().equals(title))
						return s;
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		// fail throws, so the return is never reached.
		fail("no window " + title);
		return null;
	}

	/**
	 * @return the item of the menu bar, then of its menus, with those texts
	 */
	public MenuItem menu(Shell shell, String... texts) throws Exception {
		return sync(() -> {
			MenuItem item = null;
			// Each text is looked up in the menu of the item found so far; the last match at a
			// level wins. A missing text leaves the previous match in place.
			for (String text : texts)
				for (MenuItem i : (item == null ? shell.getMenuBar() : item.getMenu()).getItems())
					if (i.getText().equals(text))
						item = i;
			return item;
		});
	}

	/**
	 * Call on the window's thread.
	 * 
	 * @return the controls of that type under the composite, depth first, whose text is the given
	 *         one, or all of them for a null text
	 */
	public static <T extends Control> List<T> all(Composite parent, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			// A parent is listed before its children.
			if (type.isInstance(c) && (text == null || text.equals(textOf(c))))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type, text));
		}
		return found;
	}

	private static String textOf(Control c) {
		if (c instanceof Button)
			return ((Button) c).getText();
		if (c instanceof Label)
			return ((Label) c).getText();
		if (c instanceof Group)
			return ((Group) c).getText();
		// Other controls, Text among them, have no text here, so only a null text matches them.
		return null;
	}

	/**
	 * @return the first control of that type and text under the composite
	 */
	public <T extends Control> T find(Composite parent, Class<T> type, String text)
			throws Exception {
		// With no match, get(0) throws inside the call, and sync throws it again here.
		return sync(() -> all(parent, type, text).get(0));
	}
}
