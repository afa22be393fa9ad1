/*
 * Builds the Chord-backed overlay engine and the application model, then hands both to the main
 * window. If building the engine's URL or contacting the network fails, the error is printed and
 * no window is created.
 */
package gui;

import de.sysaria.wiai.lspi.chord.com.CommunicationException;

import gui.engine.ApplicationModel;
import gui.engine.OverlayEngine;
import gui.engine.OverlayEngineOpenChord;
import gui.ui.MainWindow;

import java.net.MalformedURLException;

public class Main {

	public static void main(String[] args) {
		OverlayEngine oe;
		try {
			oe = new OverlayEngineOpenChord();
			ApplicationModel am = new ApplicationModel();
			new MainWindow(am, oe);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
	}

}
