/*
 * Base holding the message and title that subclasses export; ExportMessage here returns false.
 */
package com.selverex.lib.export;

public abstract class Export {

	protected String message;
	protected String title;

	public boolean ExportMessage() {
		return false;
	}

}
