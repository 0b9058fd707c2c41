/*
 * Handles a tap on a premade level: if that level is unlocked, it stores type 2 and the position
 * in ToOpen and clears canBeatGame; otherwise the tap does nothing.
 */
package com.alrera.maze;

import android.view.View;
import android.widget.AdapterView;

public class GalleryPremadeItemAdapter implements AdapterView.OnItemClickListener{

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions up to the saved cur_level are open; with the default of 0, only position 0 is.
		if(OpenPremadeListAdapter.mPrefs.getInt("cur_level", 0)>=position){
			if(Monotization.paid){
				LevelCreatorOpenGalleryActivity.ToOpen.type = 2;
				LevelCreatorOpenGalleryActivity.ToOpen.pos = position;	
				LevelCreatorPopoutActivity.canBeatGame = false;
			}else{
				// unpaid users can only open the first 20 levels
				if(position<20){
					LevelCreatorOpenGalleryActivity.ToOpen.type = 2;
					LevelCreatorOpenGalleryActivity.ToOpen.pos = position;	
					LevelCreatorPopoutActivity.canBeatGame = false;
				}
			}
		}
	}

}
