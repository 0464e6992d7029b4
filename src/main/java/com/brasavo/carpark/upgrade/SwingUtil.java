package com.brasavo.carpark.upgrade;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;

public class SwingUtil {
	
	/**
	 * Of the comma-separated family names, the first that is installed, else the logical font Dialog.
	 */
	public static String getFontFamily(String names) {
		List<String> installed = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		for(String name:names.split(",")) {
			if(installed.contains(name.trim())) {
				return name.trim();
			}
		}
		return Font.DIALOG;
	}

}
