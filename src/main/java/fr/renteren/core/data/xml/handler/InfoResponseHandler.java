/*
 * SAX handler that builds one Reply from an XML answer whose root element is rep, filling its
 * label, numeric status and desktop-notification flag from the text of the matching child
 * elements. Character data collects in one shared builder. startDocument creates the builder, and
 * startElement and endElement clear it, so the text read when an element ends is only what came
 * after the tag before it. Callers parse the document with this handler and then read the result
 * through getInfoRepsonse, which stays null if no rep element was seen.
 */
package fr.renteren.core.data.xml.handler;

import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.model.response.Reply;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InfoResponseHandler extends DefaultHandler {

	public static final String TAG = InfoResponseHandler.class.getSimpleName();

	/**
	 * Noms des nodes à traiter.
	 */
	final static String	LIBELLE = "libelle";

	final static String	STATUS = "status";

	final static String	DN = "desktopNotification";

	/**
	 * Nom de l'élément racine.
	 */
	final static String	ROOT_ELEMENT = "rep";

	/**
	 * Variable de sauvegarde temporaire des données parsées.
	 */
	private StringBuilder builder;

	private Reply infoResponse;

	public Reply getInfoRepsonse() {

		return infoResponse;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		super.characters(ch, start, length);
		// builder only exists once startDocument has run, so parsing has to start at the document
		// start.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {

		super.endElement(uri, localName, name);
		// Elements seen before the root element are ignored.
		if (this.infoResponse != null) {

			if (localName.equalsIgnoreCase(LIBELLE)) {

				this.infoResponse.setLibelle(builder.toString());

			}
			else if (localName.equalsIgnoreCase(STATUS)) {

				try {

					// An empty or non-numeric status is only logged, and the Reply keeps whatever
					// status it had.
					infoResponse.setStatus(Integer.valueOf(builder.toString()));
				}
				catch (Exception e) {

					Log.e(TAG, "WTF, status is not a number", e);
				}

			}
			else if (localName.equals(DN)) {

				// The element name is matched case-sensitively here, unlike libelle and status.
				final String strDn = builder.toString();
				if (Profiles.DEBUG) {
					Log.d("renteren", "XML desktop notification reçu est : " + strDn);
				}

				// Only the text "true", in any letter case, gives true; any other text, including
				// an empty one, gives false.
				final boolean dn = Boolean.parseBoolean(strDn);
				infoResponse.setDesktopNotification(dn);
			}

			builder.setLength(0);
		}
	}

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

		super.startElement(uri, localName, name, attributes);
		// Each element's value starts empty, so the white space between elements is not kept.
		builder.setLength(0);
		if (localName.equalsIgnoreCase(ROOT_ELEMENT)) {

			infoResponse = new Reply();
		}
	}
}
