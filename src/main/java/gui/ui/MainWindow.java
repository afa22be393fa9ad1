package gui.ui;

import gui.engine.ApplicationModel;
import gui.engine.ApplicationModel.Fields;
import gui.engine.OverlayEngine;
import gui.util.XMLSerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;

/**
 * Main application window. The constructor builds the shell and then runs the SWT event loop, so
 * it does not return until the window is closed.
 */
public class MainWindow 
{
	// CoolBar in which are placed buttons and search box
	CoolBar coolBar;
	/**
	 * The search cool item is created after the new-record item and therefore appears to its
	 * right.
	 */
	CoolItem coolItemSearch, coolItemNew, coolItemExit;
	Combo comboSearchField;
	/**
	 * Holds one entry per combo entry, at the same index. The combo selection index is used
	 * directly as an index into this list.
	 */
	List<ApplicationModel.Fields> searchFields;
	Text textSearchValue;
	Label lSearchField, lSearchValue;
	Button buttonSearch, buttonNewRecord, buttonExit;
	CTabFolder mainFolder;
	List<CTabItem> folders;
	Shell shell;
	Menu menuBar;
	Composite statusBar;
	Label lMessage, lNetworkStatus;
	
	TableItem currentTableItem;
	Document currentDoc;
	String selectedNetwork;
	
	OverlayEngine engine;
	ApplicationModel appModel;
	
	/**
	 * Constructor
	 */
	public MainWindow(ApplicationModel am, OverlayEngine oe)
	{
		// This constructor creates the Display. It must run on the thread that will own the UI.
		Display display = new Display();		
		shell = new Shell(display);
		shell.setText("Digital catalog");
		
		appModel = am;
		engine = oe;

		// Menu bar
		createMenuBar();
	
		// Grid layout for the shell
		shell.setLayout(new GridLayout(1, false));
		
		// Toolbar with button and search box
		createToolBar(shell);
		
		// Area with tabbed contents
		mainFolder = new CTabFolder(shell, SWT.CLOSE | SWT.TOP);	
		mainFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		folders = new ArrayList<CTabItem>();
		
		// Status bar
		createStatusBar(shell);
		
		// pack computes the natural layout first; setSize then forces the window to 1024x768. It
		// comes before open: resized after open, the tab folder lays out the result tables of
		// later searches with columns of no width, and their rows do not show.
		shell.pack();
		
		shell.setSize(1024, 768);
		
		shell.open();
		
		// Standard SWT loop. Events are dispatched until the shell is disposed, and the thread
		// sleeps when the queue is empty.
		while ( !shell.isDisposed() ) 
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		// Runs only after the loop ends and frees native resources for every widget created on
		// this display.
		display.dispose();
	}
	
	/**
	 * This method creates the toolbar that contains buttons and search boxes.
	 * 
	 * @param parent The shell of the application
	 */
	private void createToolBar(Composite parent)
	{
		coolBar = new CoolBar(parent, SWT.BORDER);
		
		coolItemNew = new CoolItem(coolBar, SWT.NONE);
		
		Composite cNew = new Composite(coolBar, SWT.NONE);
		cNew.setLayout(new GridLayout(1, false));

		buttonNewRecord = new Button(cNew, SWT.NONE);
		buttonNewRecord.setText("New Record");
		buttonNewRecord.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		buttonNewRecord.addListener(SWT.Selection, new NewRecordListener());
		coolItemNew.setControl(cNew);
		
		coolItemSearch = new CoolItem(coolBar, SWT.NONE);
		
		Composite cSearch = new Composite(coolBar, SWT.NONE);

		// Nine columns, but only five controls are placed. They all fit on the first row.
		GridLayout gridLayout = new GridLayout(9, false);		
		gridLayout.horizontalSpacing = 10;
		cSearch.setLayout(gridLayout);
		
		cSearch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		lSearchField = new Label(cSearch, SWT.NONE);
		lSearchField.setText("Search by: ");
		
		comboSearchField = new Combo(cSearch, SWT.SIMPLE | SWT.READ_ONLY);
		searchFields = new ArrayList<Fields>();
		
		// Each combo entry and its searchFields entry must be added together and in the same
		// order.
		comboSearchField.add(ApplicationModel.getSearchFieldLabels().get(Fields.title));
		searchFields.add(Fields.title);
		
		comboSearchField.add(ApplicationModel.getSearchFieldLabels().get(Fields.creator));
		searchFields.add(Fields.creator);
		
		comboSearchField.add(ApplicationModel.getSearchFieldLabels().get(Fields.owner));
		searchFields.add(Fields.owner);
		
		comboSearchField.add(ApplicationModel.getSearchFieldLabels().get(Fields.relatedAsset));
		searchFields.add(Fields.relatedAsset);
		
		comboSearchField.add(ApplicationModel.getSearchFieldLabels().get(Fields.mimeFormat));
		searchFields.add(Fields.mimeFormat);
		
		lSearchValue = new Label(cSearch, SWT.NONE);
		lSearchValue.setText(" for: ");
		
		textSearchValue = new Text(cSearch, SWT.BORDER);
		textSearchValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		buttonSearch = new Button(cSearch, SWT.NONE);
		buttonSearch.setText("Search");
		buttonSearch.addListener(SWT.Selection, new SearchListener());
		coolItemSearch.setControl(cSearch);

		// compute the sizes of the cool items from their controls
		calcSize(coolItemNew, false);
		// Without an explicit size, a CoolItem would not show its control at its natural size.
		calcSize(coolItemSearch, false);
		
		coolBar.setLocked(false);
		coolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}


	/**
	 * This method computes the size of a cool item
	 * 
	 * @param item cool item in a coolbar
	 * @param setMaxSize set to true to also use the computed size as preferred size
	 */
	private void calcSize(CoolItem item, boolean setMaxSize)
	{
		Control control = item.getControl();
		Point pt = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The item size includes the CoolBar's own decorations around the control, so it is larger
		// than pt.
		Point cpt = item.computeSize(pt.x, pt.y);
		item.setMinimumSize(pt);
		item.setSize(cpt);
		if (setMaxSize) item.setPreferredSize(pt);
	}
	
	private void createMenuBar()
	{	
		// menu item and its corresponding submenu
		menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		
		// One local variable is reused for every menu item. The Load, Save, Print and Edit entries
		// have no listeners attached.
		MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
		item.setText("&File");
			Menu submenu = new Menu(shell, SWT.DROP_DOWN);
			item.setMenu(submenu);
			
			item = new MenuItem(submenu, SWT.PUSH);
			item.setText("New record");
			item.addListener(SWT.Selection, new NewRecordListener());
			
			item = new MenuItem(submenu, SWT.SEPARATOR);
			
			item = new MenuItem(submenu, SWT.PUSH);
			item.setText("Load data from file...");
			
			item = new MenuItem(submenu, SWT.PUSH);
			item.setText("Save data to file...");
			
			item = new MenuItem(submenu, SWT.SEPARATOR);
			
			item = new MenuItem(submenu, SWT.PUSH);
			item.setText("Print XML data");
			
			item = new MenuItem(submenu, SWT.SEPARATOR);
			
			item = new MenuItem(submenu, SWT.PUSH);
			item.setText("&Exit");
			item.addListener(SWT.Selection, new ExitListener());
		
		item = new MenuItem(menuBar, SWT.CASCADE);
		item.setText("&Edit");
			submenu = new Menu (shell, SWT.DROP_DOWN);
			item.setMenu (submenu);
			
			item = new MenuItem (submenu, SWT.PUSH);
			item.setText ("Select &All");
			
			item = new MenuItem (submenu, SWT.SEPARATOR);
			
			item = new MenuItem (submenu, SWT.PUSH);
			item.setText ("Cut");
			
			item = new MenuItem (submenu, SWT.PUSH);
			item.setText ("Copy");
			
			item = new MenuItem (submenu, SWT.PUSH);
			item.setText ("Paste");
			
		item = new MenuItem(menuBar, SWT.CASCADE);
		item.setText("&Network");
			submenu = new Menu (shell, SWT.DROP_DOWN);
			item.setMenu (submenu);
			
			item = new MenuItem (submenu, SWT.PUSH);
			item.setText ("Bootstrap a new network");
			item.addListener(SWT.Selection, new NewBootstrapListener());
			
			item = new MenuItem (submenu, SWT.SEPARATOR);
			
			item = new MenuItem (submenu, SWT.PUSH);
			item.setText ("Connect to network(s)...");
			item.addListener(SWT.Selection, new NetworkDialogListener());
			
			
		MenuItem helpItem = new MenuItem (menuBar, SWT.CASCADE);
		helpItem.setText ("&Help");
			Menu submenuH = new Menu (shell, SWT.DROP_DOWN);
			helpItem.setMenu (submenuH);
			
			MenuItem itemAbout = new MenuItem (submenuH, SWT.PUSH);
			itemAbout.setText ("About...");
	}
	
	/**
	 * This method creates the statusbar label.
	 * 
	 * @param parent The shell of the application
	 */
	private void createStatusBar(Composite parent)
	{
		lMessage = new Label(parent, SWT.BORDER);
		lMessage.setText("Message Area");
		lMessage.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}
	
	/**
	 * This Listener takes care of the callback that requests a new, empty
	 * record form
	 */
	private class NewRecordListener implements Listener
	{

		@Override
		public void handleEvent(Event event) 
		{
			CTabItem cti = new CTabItem(mainFolder, SWT.NONE);
			cti.setText("New Record");
			
			// The form attaches itself to the tab, so no reference is kept here apart from setting
			// the engine.
			InsertionForm i = new InsertionForm(mainFolder, SWT.NONE, cti, folders);
			i.setOe(engine);
			mainFolder.setSelection(cti);
			
			// The tab is recorded only after the form is built and selected.
			folders.add(cti);
		}
	}
	
	/**
	 * This listener takes care of handling the event when you click on search.
	 */
	private class SearchListener implements Listener
	{

		@Override
		public void handleEvent(Event event) 
		{
			// No search field selected yet
			int index = comboSearchField.getSelectionIndex();
			// -1 means no field has been chosen in the read-only combo yet, so the search is
			// ignored.
			if (index == -1)
				return;
			
			// Search the database with the fields selected
			Fields searchF = searchFields.get(index);
			// The search uses the field's XML tag name, not its display label.
			String label = ApplicationModel.getXmlTags().get(searchF);
			String value = textSearchValue.getText();
			
			List<Serializable> serResults = engine.catalogSearch(label, value);
			
			List<Document> results = new ArrayList<Document>();
			
			// The cast assumes the engine returns serialized XML strings. Any other Serializable
			// type throws ClassCastException.
			for (Serializable res : serResults)
				results.add(XMLSerialize.deserializeXML((String) res));
			
			CTabItem cti = new CTabItem(mainFolder, SWT.NONE);
			
			cti.setText("Search results for " + ApplicationModel.getSearchFieldLabels().get(searchF) + " = " + value);
			
			// The constructor attaches its control to the tab, so no reference is kept.
			new ResultsList(mainFolder, SWT.NONE, cti, folders, results);
			
			mainFolder.setSelection(cti);
			
			folders.add(cti);
		}
		
	}
	
	private class NewBootstrapListener implements Listener
	{
		@Override
		public void handleEvent(Event event) 
		{
			engine.createNetwork();
		}
	}

	
	/**
	 * This listener takes care of shutting down the application when the user clicks
	 * on the exit menu item.
	 */
	private class ExitListener implements Listener
	{

		@Override
		public void handleEvent(Event event) 
		{
			shell.close();	
		}	
	}
	
	/**
	 * This listener takes care of opening the dialog that requests to insert
	 * a network name
	 */
	private class NetworkDialogListener implements Listener
	{

		@Override
		public void handleEvent(Event event) 
		{
			ConnectDialog d = new ConnectDialog(shell, SWT.NONE, engine);
			selectedNetwork = d.open();
			
			// A null or empty result from the dialog leaves the status message unchanged.
			if (selectedNetwork != null && selectedNetwork.length() != 0)
				lMessage.setText("Connected to: " + selectedNetwork);
		}	
	}
	
	/**
	 * This method is a setter for the internal OverlayEngine instance.
	 * @param oe The overlay engine
	 */
	public void setOverlayEngine (OverlayEngine oe)
	{
		this.engine = oe;
	}
	
	/**
	 * This method is a setter for the internal ApplicationModel instance.
	 * @param am The application model
	 */
	public void setApplicationModel (ApplicationModel am)
	{
		this.appModel = am;
	}
}
