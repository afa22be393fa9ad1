/*
 * Base for tab forms that show a catalog record. createControls builds a two-column grid of label
 * and input pairs for title, creator, location, owner, related asset, archival date, MIME type and
 * notes, on a Composite inside the tab folder. Subclasses call it with true for editable input or
 * false for read-only, then attach the container to their tab item. CloseTabListener removes a tab
 * from the shared item list and disposes it.
 */
package gui.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public abstract class DataForm {

	protected CTabFolder parent;
	/**
	 * The caller's list of open tabs is kept by reference, so closing a tab here changes that same
	 * list.
	 */
	protected List<CTabItem> items;
	protected Composite container;
	CTabItem cti;

	protected Text inTitle, inCreator, inOwner, inNote, inLocation, inAsset;
	protected DateTime daArch;
	protected Combo inMime;

	protected String XMLResult;

	DataForm(CTabFolder parent, int style, CTabItem cti,
			List<CTabItem> listItems) {
		this.parent = parent;
		this.items = listItems;
		this.cti = cti;
	}

	/**
	 * Must run before any input field such as inTitle is read, since those stay null until then.
	 * The new Composite is a child of the tab folder, not of the tab item, and only shows once a
	 * subclass passes it to setControl.
	 */
	protected void createControls(boolean textEnabled) {
		Composite sc = new Composite(parent, SWT.NONE);
		this.container = sc;
		// In two columns each Label fills the left cell and its input the right. A control added
		// without a label would shift every later pair.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		sc.setLayout(gridLayout);

		Label title = new Label(sc, SWT.NONE);
		title.setText("Title: ");
		inTitle = new Text(sc, SWT.BORDER
				| (textEnabled ? SWT.NONE : SWT.READ_ONLY));
		inTitle.setText("");
		// The label is attached as widget data for title. Owner, asset and note get no such link.
		inTitle.setData(title);
		// Title alone grabs extra horizontal space, which widens the whole second column; the
		// other fields just fill it.
		GridData data = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		inTitle.setLayoutData(data);

		Label creator = new Label(sc, SWT.NONE);
		creator.setText("Creator: ");
		inCreator = new Text(sc, SWT.BORDER
				| (textEnabled ? SWT.NONE : SWT.READ_ONLY));
		inCreator.setText("");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		inCreator.setLayoutData(data);
		inCreator.setData(creator);

		Label location = new Label(sc, SWT.NONE);
		location.setText("Location: ");
		inLocation = new Text(sc, SWT.BORDER
				| (textEnabled ? SWT.NONE : SWT.READ_ONLY));
		inLocation.setText("");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		inLocation.setLayoutData(data);
		inLocation.setData(location);

		Label owner = new Label(sc, SWT.NONE);
		owner.setText("Owner: ");
		inOwner = new Text(sc, SWT.BORDER
				| (textEnabled ? SWT.NONE : SWT.READ_ONLY));
		inOwner.setText("");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		inOwner.setLayoutData(data);

		Label asset = new Label(sc, SWT.NONE);
		asset.setText("Related asset: ");
		inAsset = new Text(sc, SWT.BORDER
				| (textEnabled ? SWT.NONE : SWT.READ_ONLY));
		inAsset.setText("");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		inAsset.setLayoutData(data);

		Label arDate = new Label(sc, SWT.NONE);
		arDate.setText("Archivial date: ");
		// DateTime and Combo get no read-only text style here, so they are disabled instead when
		// textEnabled is false.
		daArch = new DateTime(sc, SWT.CALENDAR);
		data = new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false);
		daArch.setLayoutData(data);
		daArch.setEnabled(textEnabled);

		Label mime = new Label(sc, SWT.NONE);
		mime.setText("MIME type: ");
		// READ_ONLY stops typing, so the user can only pick one of the four listed values.
		inMime = new Combo(sc, SWT.SIMPLE | SWT.READ_ONLY);
		inMime.add("Text");
		inMime.add("Audio");
		inMime.add("Picture");
		inMime.add("Video");
		data = new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false);
		inMime.setLayoutData(data);
		inMime.setEnabled(textEnabled);

		Label note = new Label(sc, SWT.NONE);
		note.setText("Additional Notes: ");
		inNote = new Text(sc, SWT.MULTI | SWT.BORDER
				| (textEnabled ? SWT.NONE : SWT.READ_ONLY));
		inNote.setText("");
		// The note box fills both directions, taking the remaining height of the form.
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		inNote.setLayoutData(data);
	}

	protected class CloseTabListener implements Listener {

		/**
		 * Each listener holds the tab it closes, which need not be the form's own cti.
		 */
		private CTabItem cti;

		public CloseTabListener(CTabItem cti) {
			this.cti = cti;
		}

		@Override
		public void handleEvent(Event event) {
			// The tab leaves the shared list before it is disposed, so the list never holds a
			// disposed item.
			items.remove(cti);
			cti.dispose();

		}

	}
}
