/*
 * Shows a modal dialog that lists the engine's networks as a checkable table and joins a network
 * when its row is checked. Rows are filled from the NetworkList in order, so a row index is also
 * the network index given to connect and isConnected. open creates the shell and its controls,
 * then runs a local event loop until Close disposes the dialog.
 */
package gui.ui;

import gui.engine.OverlayEngine;
import gui.engine.networklist.NetworkID;
import gui.engine.networklist.NetworkList;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ConnectDialog extends Dialog {

	/**
	 * dialog is created in open, and createControls and the listeners use it, so none of them work
	 * before open has started.
	 */
	Shell parent, dialog;
	List netList;
	Table netTable;
	/**
	 * Stays null unless a join from the table succeeds.
	 */
	String selectedNetwork;
	OverlayEngine oe;

	public ConnectDialog(Shell parent, int style, OverlayEngine oe) {
		super(parent, style);
		this.oe=oe;
	}

	/**
	 * Blocks in a local event loop until the dialog is disposed. Returns the name of the network
	 * last joined through the table, or null when no join took.
	 */
	public String open() {
		parent = this.getParent();
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialog.setSize(640, 480);
		dialog.setText("Network selection");
		createControls();
		dialog.open();
		Display display = parent.getDisplay();
		// Dispatches pending events and sleeps when none are queued. The loop ends once the Close
		// listener disposes the shell.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return selectedNetwork;
	}

	private void createControls() {
		dialog.setLayout(new GridLayout(1, false));

		Group gc = new Group(dialog, SWT.NONE);
		gc.setText("Choose the overlays to connect to...");
		gc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gc.setLayout(new FillLayout());

		// The table shows the engine's live list, so networks created or joined earlier appear
		// already checked.
		NetworkList ns = oe.getNetworkList();
		// CHECK gives each row a checkbox. Toggling it fires a Selection event whose item is that
		// row.
		netTable = new Table(gc, SWT.SINGLE | SWT.CHECK | SWT.FULL_SELECTION);
		fillTable(netTable, ns);
		netTable.addListener(SWT.Selection, new TableSelectionListener());

		Composite cButtons = new Composite(dialog, SWT.NONE);
		cButtons.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		cButtons.setLayout(new GridLayout(2, false));

		Button bCancel = new Button(cButtons, SWT.NONE);
		bCancel.setText("Close");
		bCancel.setLayoutData(new GridData(SWT.CENTER,
				SWT.CENTER, true, false));
		bCancel.addListener(SWT.Selection, new CloseDialogListener());

		gc.pack();
	}

	private class CloseDialogListener implements Listener {

		@Override
		public void handleEvent(Event event) {
			// Disposing the shell ends the loop in open, which then returns selectedNetwork.
			dialog.dispose();

		}

	}

	private class ListSelectionListener implements Listener {

		@Override
		public void handleEvent(Event event) {
			selectedNetwork = netList.getSelection()[0];

		}

	}

	private class TableSelectionListener implements Listener {

		@Override
		public void handleEvent(Event event) {
			// Table rows follow NetworkList order, so the index of the row the event names doubles
			// as the network index passed to the engine.
			TableItem row = (TableItem) event.item;
			int index = netTable.indexOf(row);
			// Selection fires for a plain row click as well as a checkbox toggle. Only a checked
			// row whose network is not yet connected starts a join, so unchecking a row does
			// nothing.
			if (row.getChecked()) {
				if (!oe.isConnected(index)) {
					oe.connect(index);
					if (oe.isConnected(index))
						selectedNetwork = row.getText();
					// The row is greyed after the connect attempt whether or not it succeeded.
					row.setGrayed(true);
				}
			}

		}

	}

	private void fillList(List l, ArrayList<String> ls) {
		for (int i = 0; i < ls.size(); i++) {
			l.add(ls.get(i));
		}
	}
	
	/**
	 * Each row's checkbox starts in the connected state of its network.
	 */
	private void fillTable(Table t, NetworkList ns) {
		for (int i = 0; i < ns.size(); i++) {
			NetworkID temp = ns.getNetworkID(i);
			int style = (temp.isConnected()) ? 1 : SWT.NONE;
			TableItem tiTemp = new TableItem(t, style);
			tiTemp.setText(temp.getName());
			tiTemp.setChecked(temp.isConnected());
		}
	}

}
