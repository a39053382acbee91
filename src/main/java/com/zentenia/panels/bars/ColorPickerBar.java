package com.zentenia.panels.bars;

/**
 * Holds the listener that colour pickers report a chosen colour to.
 */
public class ColorPickerBar {

	public interface OnColorChangeListener {
		/**
		 * The chosen colour is reported as an int index.
		 */
		void onChange(int index);
	}
}
