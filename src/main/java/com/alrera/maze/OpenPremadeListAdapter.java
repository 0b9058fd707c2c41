/*
 * List adapter with one row per entry in GetMapFiles.maps, labelled by 1-based position, whose
 * icon shows whether the level is unlocked, locked or needs the paid version. Progress is read
 * once from the static mPrefs in the constructor, so mPrefs must be assigned before the adapter is
 * created, and a later change of progress shows only in a new adapter. Monotization.paid, by
 * contrast, is read on every getView call.
 */
package com.alrera.maze;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OpenPremadeListAdapter extends BaseAdapter {
    private Context mContext;
    static SharedPreferences mPrefs;
    int CurrentLevel;

    public OpenPremadeListAdapter(Context c) {
        mContext = c;
        // A missing cur_level key counts as 0, which leaves only the first row unlocked.
        CurrentLevel = mPrefs.getInt("cur_level", 0);
    }

    public int getCount() {
        return GetMapFiles.maps.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a row (icon and level name) for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        LinearLayout ll = new LinearLayout(mContext);
        TextView tv = new TextView(mContext);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView .setLayoutParams(new AbsListView.LayoutParams(Tools.dpToPx(45,mContext),Tools.dpToPx(45,mContext)));
            imageView .setPadding(Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            tv.setText("premade level " + (position + 1));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.addView(imageView );
            ll.addView(tv);
        } else {
            imageView  = new ImageView(mContext);
            imageView .setLayoutParams(new AbsListView.LayoutParams(Tools.dpToPx(45,mContext),Tools.dpToPx(45,mContext)));
            imageView .setPadding(Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            tv.setText("premade level " + (position + 1));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.removeAllViews();
            ll.addView(imageView);
            ll.addView(tv);
        }


        // Without the paid version, rows from maxFreeLevels (20) on show the money icon whatever
        // the progress; otherwise a row is unlocked when its position is at most CurrentLevel. For
        // example, with CurrentLevel 5 and not paid, row 3 is unlocked, row 7 locked and row 25
        // shows money; once paid, row 25 is locked.
        if (CurrentLevel >= position){
            if(!Monotization.paid){
                if(position >= Monotization.maxFreeLevels){
                    imageView .setImageResource(R.drawable.money_level);
                }
                else{
                    imageView.setImageResource(R.drawable.unlocked_level2);
                }
            }
            else{
                imageView.setImageResource(R.drawable.unlocked_level2);
            }
        }else{
            if(!Monotization.paid){
                if(position >= Monotization.maxFreeLevels){
                    imageView .setImageResource(R.drawable.money_level);
                }
                else{
                    imageView.setImageResource(R.drawable.locked_level2);
                }
            }
            else{
                imageView.setImageResource(R.drawable.locked_level2);
            }
        }

        return ll;
    }

}
