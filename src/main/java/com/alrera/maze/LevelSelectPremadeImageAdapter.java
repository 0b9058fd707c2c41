/*
 * BaseAdapter for the premade-level grid. It shows one cell per entry in GetMapFiles.maps, each a
 * CardView from level_item with the 1-based level number and an image chosen by lock state.
 * getCount re-reads the "cur_level" preference into CurrentLevel and getView compares each
 * position with that value, so the grid must call getCount before binding cells. A ViewHolder
 * stored in each card's tag caches its child views for recycled cells.
 */
package com.alrera.maze;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class LevelSelectPremadeImageAdapter extends BaseAdapter{
    /**
     * Highest unlocked 0-based position, refreshed on each getCount; the default 0 leaves only
     * level 1 open.
     */
    int CurrentLevel;
    private Context mContext;
    boolean onTV=false;
    GridView gridView;
    private SharedPreferences mPrefs;
    public LevelSelectPremadeImageAdapter(Context c,GridView gridView, SharedPreferences mPrefs) {

        this.gridView = gridView;
        mContext = c;
        this.mPrefs=mPrefs;
        UiModeManager uiModeManager = (UiModeManager) gridView.getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            onTV = true;
        }

    }
    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();

    }
    public int getCount() {

        CurrentLevel =mPrefs.getInt("cur_level",0);

        return GetMapFiles.maps.length;
    }

    /**
     * Items carry no data or ids; the click listeners in the page adapter work from position
     * alone.
     */
    public Object getItem(int position) {
        return null;
    }


    public long getItemId(int position) {
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A view without a holder tag gets a new card with a new holder; otherwise the cached
        // holder is reused.
        if(convertView ==null||convertView.getTag()==null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder=new ViewHolder((CardView) inflater.inflate(R.layout.level_item, null));
            viewHolder.rootLayout.setTag(viewHolder);
        }
        else {
            viewHolder=(ViewHolder) convertView.getTag();
        }



        viewHolder.titleView.setTextColor(Color.WHITE);




        // Only a null convertView is replaced; a tagged one is reused as it is.
        if(convertView ==null)
            convertView = viewHolder.rootLayout;


        int levelNumber=position+1;


        viewHolder.titleView.setText(levelNumber+"");

        // Unlocked cells at levels 5, 10 and so on up to 50 show a milestone image: position 9 is
        // level 10 and gets ach_10. Other unlocked levels get the plain unlocked image.
        if(CurrentLevel >=position){
            if(levelNumber==5)
                viewHolder.imageView.setImageResource(R.drawable.ach_5);
            else if(levelNumber==10)
                viewHolder.imageView.setImageResource(R.drawable.ach_10);
            else if(levelNumber==15)
                viewHolder.imageView.setImageResource(R.drawable.ach_15);
            else if(levelNumber==20)
                viewHolder.imageView.setImageResource(R.drawable.ach_20);
            else if(levelNumber==25)
                viewHolder.imageView.setImageResource(R.drawable.ach_25);
             else if(levelNumber==30)
                viewHolder.imageView.setImageResource(R.drawable.ach_30);
             else if(levelNumber==35)
                viewHolder.imageView.setImageResource(R.drawable.ach_35);
             else if(levelNumber==40)
                viewHolder.imageView.setImageResource(R.drawable.ach_40);
             else if(levelNumber==45)
                viewHolder.imageView.setImageResource(R.drawable.ach_45);
             else if(levelNumber==50)
                viewHolder.imageView.setImageResource(R.drawable.ach_50);
            else
                viewHolder.imageView.setImageResource(R.drawable.unlocked_level2);
        }
        else{
            // Locked cells at position 20 or higher show the paid image for unpaid users, the same
            // boundary as the page adapter's click gate.
            if(!Monotization.paid&&position>=20)
                viewHolder.imageView.setImageResource(R.drawable.money_level);
            else
                viewHolder.imageView.setImageResource(R.drawable.locked_level2);
        }
        return convertView;
    }
    /**
     * Holds the card and its two child views so each bind skips findViewById.
     */
    public class ViewHolder{
        TextView titleView;
        ImageView imageView;
        CardView rootLayout;
        public ViewHolder(CardView v){
            rootLayout=v;
            titleView=rootLayout.findViewById(R.id.level_name);
            imageView=rootLayout.findViewById(R.id.level_image);
        }

    }





}
