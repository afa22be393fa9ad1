/*
 * Builds the tab that shows search results: a group, titled with the result count, wraps a table
 * with one row per XML document. Each row's seven cells come from the first element carrying that
 * field's tag. Selection events store the clicked row and the document at the same index, and a
 * double click opens a display form for that record in a new tab. The new tab is then added to the
 * shared tab list.
 */
package gui.ui;

import gui.engine.ApplicationModel;
import gui.engine.ApplicationModel.Fields;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;

public class ResultsList 
{
	
	CTabFolder parent;
	CTabItem cti;
	List<CTabItem> items;
	/**
	 * Set by the selection listener and read by the double-click listener; both stay null until a
	 * row has been selected.
	 */
	TableItem currentItem;
	Document currentDoc;
	/**
	 * Rows are added in list order, so a table row index is also an index into this list.
	 */
	List<Document> xmlDocs;
	Table resTable;
	Control container;
	
	ResultsList(CTabFolder parent, int style, CTabItem cti, List<CTabItem> listItems, List<Document> docs)
	{
		this.parent = parent;
		this.items = listItems;
		this.cti = cti;
		this.xmlDocs = docs;
		
		createControls();
		
		// container is only assigned inside createControls, so this line must come after that
		// call.
		cti.setControl(container);
	}
	
	/**
	 * This method generates the dynamic GUI depending on the number of results.
	 */
	protected void createControls() 
	{
		
		Group gr = new Group(parent, SWT.NONE);
		container = gr;
		
		String numResult = Integer.toString(xmlDocs.size());
		// For example, 1 gives "1 result", while 0 or 3 give "0 results" or "3 results".
		String rest = xmlDocs.size() == 1 ? "result" : "results";
		gr.setText(numResult + " " + rest);
		
		gr.setLayout(new FillLayout());
		
		resTable = new Table(gr, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		TableColumn tcTitle = new TableColumn(resTable, SWT.NONE);
		tcTitle.setText(ApplicationModel.getFieldLabels().get(Fields.title));
		
		TableColumn tcCreator = new TableColumn(resTable, SWT.NONE);
		tcCreator.setText(ApplicationModel.getFieldLabels().get(Fields.creator));
		
		TableColumn tcOwner = new TableColumn(resTable, SWT.NONE);
		tcOwner.setText(ApplicationModel.getFieldLabels().get(Fields.owner));
		
		TableColumn tcLocation = new TableColumn(resTable, SWT.NONE);
		tcLocation.setText(ApplicationModel.getFieldLabels().get(Fields.location));
		
		TableColumn tcAsset = new TableColumn(resTable, SWT.NONE);
		tcAsset.setText(ApplicationModel.getFieldLabels().get(Fields.relatedAsset));
		
		TableColumn tcDate = new TableColumn(resTable, SWT.NONE);
		tcDate.setText(ApplicationModel.getFieldLabels().get(Fields.archivalDate));
		
		TableColumn tcMime = new TableColumn(resTable, SWT.NONE);
		tcMime.setText(ApplicationModel.getFieldLabels().get(Fields.mimeFormat));
		
		resTable.setHeaderVisible(true);
		resTable.setLinesVisible(true);
		// These calls only draw a sort arrow on the date column and do not reorder rows, so the
		// row-to-document index match still holds.
		resTable.setSortDirection( SWT.DOWN );
		resTable.setSortColumn(tcDate);
				
		Iterator<Document> it = xmlDocs.iterator();
		while (it.hasNext())
		{
			Document doc = it.next();

			TableItem item = new TableItem(resTable, SWT.NONE);
			
			String[] contents = new String[7];
			
			// item(0) takes the first matching element, so each document must contain all seven
			// tags for its row to be filled.
			contents[0] = doc.getElementsByTagName(ApplicationModel.getXmlTags().get(Fields.title)).item(0).getTextContent();
			contents[1] = doc.getElementsByTagName(ApplicationModel.getXmlTags().get(Fields.creator)).item(0).getTextContent();
			contents[2] = doc.getElementsByTagName(ApplicationModel.getXmlTags().get(Fields.owner)).item(0).getTextContent();
			contents[3] = doc.getElementsByTagName(ApplicationModel.getXmlTags().get(Fields.location)).item(0).getTextContent();
			contents[4] = doc.getElementsByTagName(ApplicationModel.getXmlTags().get(Fields.relatedAsset)).item(0).getTextContent();
			contents[5] = doc.getElementsByTagName(ApplicationModel.getXmlTags().get(Fields.archivalDate)).item(0).getTextContent();
			contents[6] = doc.getElementsByTagName(ApplicationModel.getXmlTags().get(Fields.mimeFormat)).item(0).getTextContent();
			
			item.setText(contents);
		}
		
		resTable.addListener(SWT.Selection, new GetSelectionListener());
		resTable.addListener(SWT.MouseDoubleClick, new DisplayListener());
		
		// Columns are packed after the rows are filled, so each width fits both its header and its
		// widest cell.
		int columnCount = resTable.getColumnCount();
		for (int i = 0; i < columnCount; i++) 
		{
			TableColumn tableColumn = resTable.getColumn(i);
			tableColumn.pack();
		}
	}
	
	/**
	 * This listener keeps track of the current selection.
	 * Both the actual TableItem object and the corresponding dom Document are stored.
	 */
	private class GetSelectionListener implements Listener
	{
		@Override
		public void handleEvent(Event event) 
		{
			if (event.item instanceof TableItem)
			{
				currentItem = ((TableItem) event.item);
				// The document is looked up by the table's selection index; an index of -1 leaves
				// currentDoc null.
				currentDoc = resTable.getSelectionIndex() != -1 ? xmlDocs.get(resTable.getSelectionIndex()) : null;
			}
		}
	}
	
	/**
	 * This listener creates a new tab in which the form of the selected
	 * record is loaded.
	 */
	private class DisplayListener implements Listener
	{
		@Override
		public void handleEvent(Event event) 
		{
			// This uses the item and document stored by the last selection event. Without a prior
			// selection there is no record to show, and no tab is opened.
			if (currentItem == null)
				return;
			CTabItem cti = new CTabItem(parent, SWT.NONE);
			cti.setText(currentItem.getText(0));
			
			new DisplayForm(parent, SWT.NONE, cti, items, currentDoc);
			
			parent.setSelection(cti);
			
			// items is the same list that the main window appends to, so a tab opened here joins
			// the tabs opened there.
			items.add(cti);
		}
	}
	
}
