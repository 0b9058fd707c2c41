package com.alrera.maze;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

/**
 * Game settings, all kept in the "pref" preferences: the control type (the id of the checked
 * RadioButton, compared with R.id values in GameActivity and DrawJoyStick), music, sound effects,
 * vibrations and the colour of the human. Every change is saved at once.
 */
public class SettingsActivity extends AppCompatActivity {

	/**
	 * The colours offered for the human. The first one is the game's default (Human reads
	 * Color.CYAN when nothing is saved).
	 */
	static final int[] HUMAN_COLORS = {
			Color.CYAN,
			Color.WHITE,
			Color.YELLOW,
			Color.rgb(255, 152, 0),
			Color.MAGENTA,
			Color.rgb(156, 39, 176),
			Color.rgb(33, 150, 243),
			Color.rgb(139, 195, 74)
	};

	SharedPreferences prefs;
	LineColorPicker colorPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);

		// control type: the stored value is the id of the checked button
		int controlType = prefs.getInt("control_type", R.id.control_joystick);
		if (controlType != R.id.control_joystick && controlType != R.id.control_joystick_stationary
				&& controlType != R.id.control_drag && controlType != R.id.control_accelerometer) {
			controlType = R.id.control_joystick;
		}
		((RadioButton) findViewById(controlType)).setChecked(true);

		// the same defaults as the readers of these flags
		((CheckBox) findViewById(R.id.settings_music)).setChecked(prefs.getBoolean("music", true));
		((CheckBox) findViewById(R.id.settings_sound_effects)).setChecked(prefs.getBoolean("sound_effects", true));
		((CheckBox) findViewById(R.id.settings_vibrations)).setChecked(prefs.getBoolean("vibrations", true));

		// the picker is set up here, not from XML attributes
		colorPicker = findViewById(R.id.settings_human_color);
		colorPicker.setColors(HUMAN_COLORS);
		colorPicker.setSelectedColor(prefs.getInt("human_color", Color.CYAN));
		colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int c) {
				prefs.edit().putInt("human_color", c).apply();
			}
		});
	}

	/**
	 * onClick of the four control RadioButtons.
	 */
	public void controlTypeClicked(View v) {
		prefs.edit().putInt("control_type", v.getId()).apply();
	}

	/**
	 * onClick of the music, sound effects and vibrations CheckBoxes.
	 */
	public void toggleClicked(View v) {
		boolean checked = ((CheckBox) v).isChecked();
		switch (v.getId()) {
			case R.id.settings_music:
				prefs.edit().putBoolean("music", checked).apply();
				break;
			case R.id.settings_sound_effects:
				prefs.edit().putBoolean("sound_effects", checked).apply();
				break;
			case R.id.settings_vibrations:
				prefs.edit().putBoolean("vibrations", checked).apply();
				break;
		}
	}
}
