/*
 * List adapter that shows one row per entry in the app's external files directory, each with a
 * fixed icon and the entry's name with underscores shown as spaces. The directory listing is taken
 * once in the constructor, so files added or removed later appear only in a new adapter. getItem
 * and getItemId return placeholders, so callers identify a row by its position in files.
 */
package com.alrera.maze;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class OpenCustomListAdapter extends BaseAdapter {
    private Context mContext;
    File LevelLocation;
    String[] files;
    int CurrentLevel;

    public OpenCustomListAdapter(Context c) {
        mContext = c;
        LevelLocation = c.getExternalFilesDir(null);

        // Creates the directory on first use so that list() has a directory to read.
        if (!LevelLocation.exists())
        {
            LevelLocation.mkdirs();
        }

        files = LevelLocation.list();
    }

    public int getCount() {
        return files.length;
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
        // Both branches build a new row; convertView is never returned, so each call makes fresh
        // views.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView .setLayoutParams(new AbsListView.LayoutParams(Tools.dpToPx(45,mContext),Tools.dpToPx(45,mContext)));
            imageView .setPadding(Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            // For example, an entry named my_first_maze is shown as my first maze.
            tv.setText(files[position].replace("_", " "));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.addView(imageView );
            ll.addView(tv);
        } else {
            imageView  = new ImageView(mContext);
            imageView .setLayoutParams(new AbsListView.LayoutParams(Tools.dpToPx(45,mContext),Tools.dpToPx(45,mContext)));
            imageView .setPadding(Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext), Tools.dpToPx(3,mContext));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            tv.setText(files[position].replace("_", " "));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.removeAllViews();
            ll.addView(imageView);
            ll.addView(tv);
        }
        imageView.setImageResource(R.drawable.unlocked_level2);
        return ll;
    }

}
