/*
 * Menu screen that returns the id of whichever button was clicked as the "selection" extra with
 * RESULT_OK, leaving the caller to act on it.
 */
package com.alrera.maze;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class PauseMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_menu_activity);
    }

    public void menuButtonClick(View v){
        Intent intent = new Intent();
        intent.putExtra("selection",v.getId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
