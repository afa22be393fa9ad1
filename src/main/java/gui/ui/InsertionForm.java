package gui.ui;

import com.sun.org.apache.xerces.internal.dom.DocumentImpl;

import gui.engine.ApplicationModel;
import gui.engine.ApplicationModel.Fields;
import gui.engine.OverlayEngine;
import gui.util.XMLSerialize;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Form tab for entering a new catalog record. The data fields come from DataForm; this class adds
 * Save and Close buttons and passes the record to the overlay engine.
 */
public class InsertionForm extends DataForm 
{

	/**
	 * Set through setOe after construction. Clicking Save before it is set fails on a null engine.
	 */
	OverlayEngine oe;
	
	/**
	 * Default setter
	 * @param oe
	 */
	public void setOe(OverlayEngine oe) 
	{
		this.oe = oe;
	}

	/**
	 * Parametrized constructor
	 * 
	 * @param parent
	 * @param style
	 * @param cti
	 * @param listItems
	 */
	InsertionForm(CTabFolder parent, int style, CTabItem cti, List<CTabItem> listItems) 
	{
		super(parent, style, cti, listItems);
		createControls();
		// The parent creates the container during super.createControls, so the tab can only attach
		// it after createControls has run.
		cti.setControl(container);
	}

	/**
	 * This method creates the controls that allow the user to enter data
	 * into the catalog.
	 */
	private void createControls() 
	{
		// Create data fields
		super.createControls(true);
		
		// Create bottom buttons and their listeners
		Composite cButtons = new Composite(container, SWT.NONE);
		// Two equal-width columns, one for each button.
		cButtons.setLayout(new GridLayout(2,true));
		
		Button bSave = new Button(cButtons, SWT.NONE);
		bSave.setText("Save");
		bSave.addListener(SWT.Selection, new SaveDataListener(cti));
		
		Button bClose = new Button(cButtons, SWT.NONE);
		bClose.setText("Close tab");
		bClose.addListener(SWT.Selection, new DataForm.CloseTabListener(cti));
		
		// The button row spans both columns of the container's grid and sits centred.
		cButtons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
	}

	/**
	 * This listener saves the data shown in the form into the catalog
	 */
	private class SaveDataListener implements Listener
	{
		private CTabItem cti;
		
		/**
		 * Parametrized constructor
		 * 
		 * @param cti
		 */
		public SaveDataListener(CTabItem cti)
		{
			this.cti = cti;
		}
		
		@Override
		public void handleEvent(Event event) 
		{
			saveData();
		}
	}
	
	/**
	 * This method saves the data shown in the form into the catalog
	 */
	private void saveData()
	{		
		// The XML is built from the same widgets as the label/value pairs below, so both views of
		// the record hold the same text at the moment of saving.
		String XMLString = getXML();
		
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		
		// The labels and values lists are parallel. Entry i of one belongs to entry i of the
		// other, so additions must always come in pairs and in the same order.
		labels.add("title");
		values.add(inTitle.getText());	

		labels.add("creator");
		values.add(inCreator.getText());	
		
		labels.add("digitalObjectOwner");
		values.add(inOwner.getText());	
		
		labels.add("relatedAsset");
		values.add(inAsset.getText());	
		
		labels.add("mimeFormat");
		values.add(inMime.getText());	
		
		// The date label comes from the model's field labels, while the other labels are literal
		// strings.
		labels.add(ApplicationModel.getFieldLabels().get(Fields.archivalDate));
		// The same text as the archivalDate written into the XML.
		values.add(getArchivalDate());
		
		oe.insertCatalog(labels, values, XMLString);
	}
	
	/**
	 * The date is written as day/month/year without zero padding, e.g. 5/3/2010 for 5 March
	 * (DateTime counts months from 0).
	 * 
	 * @return The archival date of the record as text.
	 */
	private String getArchivalDate()
	{
		return daArch.getDay() + "/" + (daArch.getMonth() + 1) + "/" + daArch.getYear();
	}
	
	/**
	 * This methods gets the XML string of the new entered record
	 * 
	 * @return The XML string corresponding to the record.
	 */
	private String getXML()
	{
		Document xmldoc = new DocumentImpl();
		
			// The element names below are the tags that ResultsList later reads through
			// ApplicationModel.getXmlTags(). Renaming one here leaves search results without that
			// element.
			Element root = xmldoc.createElement("digitalObject");
			
				Element e = xmldoc.createElement("title");
				e.setTextContent(inTitle.getText());
				root.appendChild(e);
				
				e = xmldoc.createElement("creator");
				e.setTextContent(inCreator.getText());
				root.appendChild(e);
				
				e = xmldoc.createElement("location");
				e.setTextContent(inLocation.getText());
				root.appendChild(e);
				
				e = xmldoc.createElement("relatedAsset");
				e.setTextContent(inAsset.getText());
				root.appendChild(e);
				
				e = xmldoc.createElement("note");
					// The note text is wrapped in a src child marked lang="en" instead of being
					// stored directly in note.
					Element se = xmldoc.createElement("src");
					se.setAttribute("lang", "en");
					se.setTextContent(inNote.getText());
				e.appendChild(se);
				root.appendChild(e);
				
				e = xmldoc.createElement("archivalDate");
				e.setTextContent(getArchivalDate());
				root.appendChild(e);
				
				e = xmldoc.createElement("mimeFormat");
				e.setTextContent(inMime.getText());
				root.appendChild(e);
				
				e = xmldoc.createElement("digitalObjectOwner");
				e.setTextContent(inOwner.getText());
				root.appendChild(e);
			
			// The root is attached only after all children are built, so the document has exactly
			// one root element.
			xmldoc.appendChild(root);
		
		return XMLSerialize.serializeXML(xmldoc, true);
	}
}
