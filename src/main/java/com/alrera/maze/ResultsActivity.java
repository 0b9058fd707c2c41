package com.alrera.maze;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shown after a network level is won. Extras: "md5", "key", "name" and "time" (the play time in
 * milliseconds, a float). Records the completion on the level server and lets the player rate the
 * level from 1 to 5.
 */
public class ResultsActivity extends AppCompatActivity {

	String md5;
	String key;
	String name;
	float time;
	RatingBar ratingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);

		md5 = getIntent().getStringExtra("md5");
		key = getIntent().getStringExtra("key");
		name = getIntent().getStringExtra("name");
		time = getIntent().getFloatExtra("time", 0);

		((TextView) findViewById(R.id.results_name)).setText(name);
		((TextView) findViewById(R.id.results_time)).setText(getString(R.string.results_time, time / 1000f));

		// the completion, with the time in whole milliseconds
		Map<String, String> params = new LinkedHashMap<>();
		params.put("appkey", Properties.APP_KEY);
		params.put("md5", md5);
		params.put("key", key);
		params.put("time", String.valueOf((long) time));
		new PostRequestAsyncTask(this, params, "https://levels-api.example/addcompletion.php").execute();

		ratingBar = findViewById(R.id.results_rating);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				if (fromUser && rating >= 1) {
					rate((int) rating);
				}
			}
		});
	}

	/**
	 * Sends the player's rating once; the bar then only shows it.
	 */
	void rate(int rating) {
		ratingBar.setIsIndicator(true);

		Map<String, String> params = new LinkedHashMap<>();
		params.put("appkey", Properties.APP_KEY);
		params.put("md5", md5);
		params.put("key", key);
		params.put("rating", String.valueOf(rating));
		User user = Properties.getUser(this);
		if (user != null && user.key != null) {
			params.put("userid", user.key);
		}
		PostRequestAsyncTask task = new PostRequestAsyncTask(this, params, "https://levels-api.example/ratelevel.php");
		task.setOnPostExecuteListener(new OnPostExecuteListener() {
			@Override
			public void onPostExecute(String result) {
				Log.d("maze", "rated: " + result);
				Toast.makeText(ResultsActivity.this, R.string.results_rated, Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * onClick of the done button.
	 */
	public void doneClicked(View v) {
		finish();
	}
}
