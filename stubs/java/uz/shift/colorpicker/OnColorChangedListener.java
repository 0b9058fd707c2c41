/*
 * Stand-in for the uz.shift LineColorPicker library (not served here): told when the player picks
 * another colour.
 */
package uz.shift.colorpicker;

public interface OnColorChangedListener {
	void onColorChanged(int c);
}
