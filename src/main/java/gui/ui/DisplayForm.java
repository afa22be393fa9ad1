/*
 * Shows one catalog record read-only in a tab. The constructor builds the base form with editing
 * off, adds a row of buttons, fills each field from the given DOM document and then puts the form
 * into its tab item. Each value comes from the first element whose tag ApplicationModel maps to
 * that field.
 */
package gui.ui;

import gui.engine.ApplicationModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;

public class DisplayForm extends DataForm {

	Document xmlDoc;

	/**
	 * The order matters: fillControls needs the widgets that createControls makes, and the tab
	 * shows nothing until setControl runs.
	 */
	DisplayForm(CTabFolder parent, int style, CTabItem cti,
			List<CTabItem> listItems, Document doc) {
		super(parent, style, cti, listItems);
		xmlDoc = doc;
		createControls();
		fillControls();
		cti.setControl(container);
	}

	private void createControls() {
		super.createControls(false);
		// Buttons
		Composite cButtons = new Composite(container, SWT.NONE);
		cButtons.setLayout(new GridLayout(2, true));
		Button bShowXML = new Button(cButtons, SWT.NONE);
		bShowXML.setText("Display raw XML");

		Button bClose = new Button(cButtons, SWT.NONE);
		bClose.setText("Close tab");
		bClose.addListener(SWT.Selection, new CloseTabListener(cti));

		// Spanning both grid columns centres the buttons below the label and field pairs.
		cButtons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false,
				2, 1));

	}

	private void fillControls() {

		// item(0) takes the first matching element. A document without that tag yields null here,
		// which fails with NullPointerException.
		inTitle.setText(xmlDoc.getElementsByTagName(
				ApplicationModel.getXmlTags().get(ApplicationModel.Fields.title))
				.item(0).getTextContent());
		inCreator.setText(xmlDoc.getElementsByTagName(
				ApplicationModel.getXmlTags().get(ApplicationModel.Fields.creator))
				.item(0).getTextContent());
		inOwner.setText(xmlDoc.getElementsByTagName(
				ApplicationModel.getXmlTags().get(ApplicationModel.Fields.owner))
				.item(0).getTextContent());
		inLocation.setText(xmlDoc.getElementsByTagName(
				ApplicationModel.getXmlTags().get(ApplicationModel.Fields.location))
				.item(0).getTextContent());
		inAsset.setText(xmlDoc.getElementsByTagName(
				ApplicationModel.getXmlTags().get(ApplicationModel.Fields.relatedAsset))
				.item(0).getTextContent());
		inMime.setText(xmlDoc.getElementsByTagName(
				ApplicationModel.getXmlTags().get(ApplicationModel.Fields.mimeFormat))
				.item(0).getTextContent());
		inNote.setText(xmlDoc.getElementsByTagName(
				ApplicationModel.getXmlTags().get(ApplicationModel.Fields.note))
				.item(0).getTextContent());

		String date = xmlDoc
				.getElementsByTagName(
						ApplicationModel.getXmlTags().get(ApplicationModel.Fields.archivalDate))
				.item(0).getTextContent();
		// Dates are read as day/month/year, so 05/03/2010 is 5 March 2010. Text that does not
		// parse leaves the calendar as it was, and the error is printed.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		Date d = null;
		try {
			d = df.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// Calendar.MONTH is zero-based, as DateTime.setDate expects, so it is passed
			// unchanged: March gives 2.
			daArch.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			daArch.update();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

}
