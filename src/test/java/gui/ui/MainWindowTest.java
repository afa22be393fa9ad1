/*
 * Drives MainWindow through WindowDriver with the real OverlayEngineOpenChord, on a fresh loopback
 * address per test, where TEST NETWORK is looked for at port 9000 and the bootstrapped network
 * listens at 9005. start opens the window and finds its tab folder; stop exits it, disconnects the
 * engine and makes the extra nodes leave. Helpers fill and save a record form, search from the
 * tool bar, read result rows and tick TEST NETWORK in the Connect dialog; the tests chain them to
 * check saving, searching, showing a record and connecting.
 */
package gui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.sysaria.wiai.lspi.chord.data.URL;
import de.sysaria.wiai.lspi.chord.service.impl.ChordImpl;

import gui.WindowDriver;
import gui.engine.ApplicationModel;
import gui.engine.OverlayEngineOpenChord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The catalog window with its real engine, on a loopback address of its own.
 */
public class MainWindowTest {

	private String address;

	private OverlayEngineOpenChord engine;

	private WindowDriver w;

	private Shell shell;

	private CTabFolder folder;

	private final List<ChordImpl> others = new ArrayList<ChordImpl>();

	@Before
	public void start() throws Exception {
		this.address = WindowDriver.freeLoopbackAddress();
		// Both properties are set before the engine and window are built.
		System.setProperty("catalog.address", this.address);
		System.setProperty("chord.stabilize.interval", "100");
		this.engine = new OverlayEngineOpenChord();
		// MainWindow is built on the driver's thread, which then owns its display; shell waits for
		// the window to appear.
		this.w = new WindowDriver(() -> new MainWindow(new ApplicationModel(), this.engine));
		this.shell = this.w.shell("Digital catalog");
		this.folder = this.w.find(this.shell, CTabFolder.class, null);
	}

	@After
	public void stop() throws Exception {
		this.w.click(this.w.menu(this.shell, "&File", "&Exit"));
		this.w.getThread().join(10000);
		// Disconnects the engine once the window thread has ended; chord.search.hops is cleared
		// because one test sets it.
		this.engine.disconnect();
		for (ChordImpl node : this.others)
			node.leave();
		System.clearProperty("chord.search.hops");
	}

	private URL url(int port) throws Exception {
		return new URL(URL.KNOWN_PROTOCOLS.get(0) + "://" + this.address + ":" + port + "/");
	}

	/**
	 * A node of TEST NETWORK, where the window looks for it.
	 */
	private ChordImpl startTestNetwork() throws Exception {
		// Creates the ring at port 9000 of this test's address; kept in others so stop makes it
		// leave.
		ChordImpl node = new ChordImpl();
		node.create(url(9000));
		this.others.add(node);
		return node;
	}

	private Composite selectedTab() throws Exception {
		return this.w.sync(() -> (Composite) this.folder.getSelection().getControl());
	}

	private String selectedTitle() throws Exception {
		return this.w.sync(() -> this.folder.getSelection().getText());
	}

	private int tabCount() throws Exception {
		return this.w.sync(() -> this.folder.getItemCount());
	}

	private void newRecord(String title, String owner, String asset) throws Exception {
		this.w.click(this.w.find(this.shell, Button.class, "New Record"));
		Composite form = selectedTab();
		// Fields are filled by position among the form's Text controls: title, creator, place,
		// owner, asset, note, the order the read-only test reads them back in.
		this.w.sync(() -> {
			List<Text> texts = WindowDriver.all(form, Text.class, null);
			texts.get(0).setText(title);
			texts.get(1).setText("Melville");
			texts.get(2).setText("Shelf 3");
			texts.get(3).setText(owner);
			texts.get(4).setText(asset);
			texts.get(5).setText("Call me Ishmael.");
			// SWT months count from zero, so month 2 is March: results show 5/3/2010 and getMonth
			// reads back 2.
			WindowDriver.all(form, DateTime.class, null).get(0).setDate(2010, 2, 5);
			WindowDriver.all(form, Combo.class, null).get(0).select(0);
			return null;
		});
		this.w.click(this.w.find(form, Button.class, "Save"));
	}

	/**
	 * Searches from the tool bar; a null field leaves the field unchosen.
	 */
	private void search(String field, String value) throws Exception {
		this.w.sync(() -> {
			Combo fields = WindowDriver.all(this.shell, Combo.class, null).get(0);
			if (field != null)
				fields.select(fields.indexOf(field));
			// The first Text under the shell is taken as the search box.
			WindowDriver.all(this.shell, Text.class, null).get(0).setText(value);
			return null;
		});
		this.w.click(this.w.find(this.shell, Button.class, "Search"));
	}

	/**
	 * @return title, owner, asset and date of the rows that show in the selected result tab
	 */
	private List<String> resultRows(String heading) throws Exception {
		Group results = (Group) selectedTab();
		assertEquals(heading, this.w.sync(() -> results.getText()));
		// Waits half a second, then counts only items whose first cell has a width.
		Thread.sleep(500);
		return this.w.sync(() -> {
			List<String> rows = new ArrayList<String>();
			// Columns 0, 2, 4 and 5 give rows such as Moby Dick|Library A|whale.png|5/3/2010.
			for (TableItem item : ((Table) results.getChildren()[0]).getItems())
				if (item.getBounds(0).width > 0)
					rows.add(item.getText(0) + "|" + item.getText(2) + "|" + item.getText(4) + "|"
							+ item.getText(5));
			return rows;
		});
	}

	private void bootstrap() throws Exception {
		this.w.click(this.w.menu(this.shell, "&Network", "Bootstrap a new network"));
	}

	/**
	 * Opens the Connect dialog and gives its table.
	 */
	private Table openConnectDialog() throws Exception {
		// post sends the selection without waiting, since this menu opens a dialog; shell then
		// waits for the dialog to appear.
		this.w.post(this.w.menu(this.shell, "&Network", "Connect to network(s)..."));
		return this.w.find(this.w.shell("Network selection"), Table.class, null);
	}

	private void closeConnectDialog(Table table) throws Exception {
		// Close is looked up in the dialog's shell; a disposed table afterwards shows the dialog
		// is gone.
		this.w.click(this.w.find(this.w.sync(() -> table.getShell()), Button.class, "Close"));
		assertTrue(this.w.sync(() -> table.isDisposed()));
	}

	/**
	 * Ticks TEST NETWORK, the first row of the Connect dialog, while no row is selected.
	 */
	private void connectTestNetwork() throws Exception {
		Table table = openConnectDialog();
		this.w.sync(() -> {
			// With no row selected, the event carries row 0 as item and CHECK as detail, as a
			// checkbox tick does.
			table.deselectAll();
			table.getItem(0).setChecked(true);
			Event e = new Event();
			e.item = table.getItem(0);
			e.detail = SWT.CHECK;
			table.notifyListeners(SWT.Selection, e);
			return null;
		});
		closeConnectDialog(table);
	}

	@Test
	public void newRecordOpensAnEditableTabThatCloseTabCloses() throws Exception {
		this.w.click(this.w.find(this.shell, Button.class, "New Record"));
		this.w.click(this.w.menu(this.shell, "&File", "New record"));
		assertEquals(2, tabCount());
		assertEquals("New Record", selectedTitle());
		Composite form = selectedTab();
		assertTrue(this.w.sync(() -> WindowDriver.all(form, Text.class, null).get(0).getEditable()));
		this.w.click(this.w.find(form, Button.class, "Close tab"));
		assertEquals(1, tabCount());
	}

	@Test
	public void saveStoresTheRecordInEveryNetworkOfTheNode() throws Exception {
		// Set to 0 for this test only; stop clears it again.
		System.setProperty("chord.search.hops", "0");
		startTestNetwork();
		bootstrap();
		connectTestNetwork();
		// Joins the window's bootstrapped network at 9005 from port 9006, so that network and TEST
		// NETWORK each have a node in others.
		ChordImpl ownNetwork = new ChordImpl();
		ownNetwork.initialJoin(ownNetwork.join(url(9005)), url(9006), url(9005));
		this.others.add(ownNetwork);

		newRecord("Moby Dick", "Library A", "whale.png");
		// Each outside node must hold exactly one match, whose XML contains the title element.
		for (ChordImpl node : this.others) {
			List<Serializable> found = new ArrayList<Serializable>(node.catalogSearch("title",
					"Moby Dick"));
			assertEquals(1, found.size());
			assertTrue(((String) found.get(0)).contains("<title>Moby Dick</title>"));
		}
	}

	@Test
	public void searchByAFieldListsTheMatchingRecords() throws Exception {
		bootstrap();
		newRecord("Moby Dick", "Library A", "whale.png");
		newRecord("Emma", "Library B", "emma.png");
		int tabs = tabCount();
		// No field chosen: the tab count must stay the same.
		search(null, "Library A");
		assertEquals(tabs, tabCount());

		search("Digital object owner", "Library A");
		assertEquals("Search results for Digital object owner = Library A", selectedTitle());
		// Only one of the two saved records has that owner.
		assertEquals(Arrays.asList("Moby Dick|Library A|whale.png|5/3/2010"), resultRows(
				"1 result"));
		search("Related asset", "emma.png");
		assertEquals(Arrays.asList("Emma|Library B|emma.png|5/3/2010"), resultRows("1 result"));
		search("Title", "Ulysses");
		// An unknown title gives an empty table headed 0 results.
		assertEquals(Arrays.asList(), resultRows("0 results"));
	}

	@Test
	public void doubleClickOnAResultShowsTheRecordReadOnly() throws Exception {
		bootstrap();
		newRecord("Moby Dick", "Library A", "whale.png");
		search("Title", "Moby Dick");
		Composite results = selectedTab();
		Table table = this.w.sync(() -> (Table) results.getChildren()[0]);
		int tabs = tabCount();
		this.w.sync(() -> {
			// before any row is chosen: nothing to show
			table.notifyListeners(SWT.MouseDoubleClick, new Event());
			table.setSelection(0);
			Event e = new Event();
			e.item = table.getItem(0);
			table.notifyListeners(SWT.Selection, e);
			table.notifyListeners(SWT.MouseDoubleClick, new Event());
			return null;
		});
		assertEquals(tabs + 1, tabCount());
		assertEquals("Moby Dick", selectedTitle());
		Composite form = selectedTab();
		// Form texts in order, then the format, the date as year, zero-based month and day, and
		// false because the title is not editable.
		assertEquals("Moby Dick|Melville|Shelf 3|Library A|whale.png|Call me Ishmael.|Text|"
				+ "2010-2-5|false", this.w.sync(() -> {
					StringBuilder shown = new StringBuilder();
					for (Text t : WindowDriver.all(form, Text.class, null))
						shown.append(t.getText() + "|");
					DateTime date = WindowDriver.all(form, DateTime.class, null).get(0);
					return shown + WindowDriver.all(form, Combo.class, null).get(0).getText() + "|"
							+ date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + "|"
							+ WindowDriver.all(form, Text.class, null).get(0).getEditable();
				}));
	}

	@Test
	public void bootstrapListsLocalhostAsConnected() throws Exception {
		bootstrap();
		// Bootstrapping adds localhost at port 9005 after TEST NETWORK, and the dialog ticks only
		// localhost.
		assertEquals(Arrays.asList("TEST NETWORK", "localhost"), this.engine.getNetworkNames());
		assertEquals(9005, this.engine.getNetworkList().getNetworkID("localhost").getPort());
		Table table = openConnectDialog();
		assertEquals("TEST NETWORK false|localhost true|", this.w.sync(() -> {
			StringBuilder rows = new StringBuilder();
			for (TableItem item : table.getItems())
				rows.append(item.getText() + " " + item.getChecked() + "|");
			return rows.toString();
		}));
		closeConnectDialog(table);
	}

	@Test
	public void connectJoinsARunningNetworkAndSurvivesOneThatIsNot() throws Exception {
		Label status = this.w.find(this.shell, Label.class, "Message Area");
		// Nothing listens at port 9000 yet: the engine stays unconnected and the status label
		// keeps its text.
		connectTestNetwork();
		assertFalse(this.engine.isConnected(0));
		assertEquals("Message Area", this.w.sync(() -> status.getText()));

		// Inserted under the title key only, with full record XML from which the result row takes
		// title, owner, asset and date.
		startTestNetwork().catalogInsert(Arrays.asList("title"), Arrays.asList("Ulysses"),
				"<digitalObject><title>Ulysses</title><creator>Joyce</creator>"
						+ "<digitalObjectOwner>Library C</digitalObjectOwner><location/>"
						+ "<relatedAsset>u.txt</relatedAsset><archivalDate>2/2/1922"
						+ "</archivalDate><mimeFormat>Text</mimeFormat><note/></digitalObject>");
		// Ticking again once the node runs connects; the search then reaches the record held in
		// that network.
		connectTestNetwork();
		assertTrue(this.engine.isConnected(0));
		assertEquals("Connected to: TEST NETWORK", this.w.sync(() -> status.getText()));
		search("Title", "Ulysses");
		assertEquals(Arrays.asList("Ulysses|Library C|u.txt|2/2/1922"), resultRows("1 result"));
	}
}
