package org.cymeren.javafx;

import java.util.prefs.Preferences;

import javafx.stage.Window;

/**
 * Size of the user interface. The chosen profile sets the font size of every
 * window at once and is remembered in Preferences for the next start.
 */
public class ModernUI {

	public enum DPIProfile {
		LOW,
		MEDIUM,
		HIGH
	}

	private static Preferences prefs = Preferences.userNodeForPackage(ModernUI.class);
	private final static String KEY_DPI = "dpi";

	//-------------------------------------------------------------------
	/**
	 * @return the chosen profile, or null when none was chosen yet
	 */
	public static DPIProfile getDPIProfile() {
		String value = prefs.get(KEY_DPI, null);
		return (value!=null)?DPIProfile.valueOf(value):null;
	}

	//-------------------------------------------------------------------
	public static void setDPIProfile(DPIProfile value) {
		prefs.put(KEY_DPI, value.name());
		for (Window window : Window.getWindows()) {
			if (window.getScene()!=null)
				window.getScene().getRoot().setStyle("-fx-font-size: "+(10+3*value.ordinal())+"px;");
		}
	}

}
