/*
 * Holds static lookup tables, filled once when the class loads, that tie each record field to its
 * XML element name, its form label and, for searchable fields, its search label. searchFields is
 * the reverse of searchFieldLabels, so a label chosen in a search control maps back to its field.
 * The getters return the stored maps themselves, so every caller shares one instance of each.
 */
package gui.engine;

import java.util.HashMap;
import java.util.Map;

public class ApplicationModel {
	/**
	 * Record fields. main has an XML tag but no form or search label.
	 */
	public enum Fields {
		title, creator, owner, archivalDate, location, relatedAsset, mimeFormat, note, main
	};

	private static Map<Fields, String> xmlTags;
	private static Map<Fields, String> fieldLabels;
	private static Map<Fields, String> searchFieldLabels;
	private static Map<String, Fields> searchFields;

	// initialize all needed static objects
	static {
		initVariables();
	}
	
	public static Map<String, Fields> getSearchFields() {
		return searchFields;
	}

	public static Map<Fields, String> getSearchFieldLabels() {
		return searchFieldLabels;
	}

	public static Map<Fields, String> getXmlTags() {
		return xmlTags;
	}

	private static void initVariables() {
		xmlTags = new HashMap<Fields, String>();
		xmlTags.put(Fields.title, "title");
		xmlTags.put(Fields.creator, "creator");
		xmlTags.put(Fields.location, "location");
		xmlTags.put(Fields.relatedAsset, "relatedAsset");
		xmlTags.put(Fields.note, "note");
		xmlTags.put(Fields.archivalDate, "archivalDate");
		xmlTags.put(Fields.mimeFormat, "mimeFormat");
		// The owner field's XML tag does not follow its constant name: it is stored as
		// digitalObjectOwner.
		xmlTags.put(Fields.owner, "digitalObjectOwner");
		xmlTags.put(Fields.main, "digitalObject");

		// Only five fields are searchable. Location, note and archivalDate have no search label,
		// so lookups for them return null.
		searchFieldLabels = new HashMap<Fields, String>();
		searchFieldLabels.put(Fields.title, "Title");
		searchFieldLabels.put(Fields.creator, "Creator");
		searchFieldLabels.put(Fields.owner, "Digital object owner");
		searchFieldLabels.put(Fields.relatedAsset, "Related asset");
		searchFieldLabels.put(Fields.mimeFormat, "MIME Format");

		// fieldLabels has no entry for main, so asking for its label yields null.
		fieldLabels = new HashMap<Fields, String>();
		fieldLabels.put(Fields.title, "Title");
		fieldLabels.put(Fields.creator, "Creator");
		fieldLabels.put(Fields.location, "Location");
		fieldLabels.put(Fields.relatedAsset, "Related asset");
		fieldLabels.put(Fields.note, "Note");
		fieldLabels.put(Fields.archivalDate, "Archival date");
		fieldLabels.put(Fields.mimeFormat, "MIME Format");
		fieldLabels.put(Fields.owner, "Digital object owner");

		// Keys are read from searchFieldLabels rather than typed again, so they always match the
		// labels. For example, "Related asset" maps to Fields.relatedAsset. This block must run
		// after searchFieldLabels is filled.
		searchFields = new HashMap<String, Fields>();
		searchFields.put(searchFieldLabels.get(Fields.title), Fields.title);
		searchFields.put(searchFieldLabels.get(Fields.creator), Fields.creator);
		searchFields.put(searchFieldLabels.get(Fields.owner), Fields.owner);
		searchFields.put(searchFieldLabels.get(Fields.relatedAsset),
				Fields.relatedAsset);
		searchFields
				.put(searchFieldLabels.get(Fields.mimeFormat), Fields.mimeFormat);
	}

	public static Map<Fields, String> getFieldLabels() {
		return fieldLabels;
	}

}
