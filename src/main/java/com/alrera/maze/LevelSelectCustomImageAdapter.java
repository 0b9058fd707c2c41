/*
 * Lists the files in the app's external files directory as level cards in a GridView, one card per
 * file name. refreshLevels reads the directory into files and updates the page adapter's
 * custom-levels title with the count. notifyDataSetChanged re-reads the directory before
 * redrawing, so getCount and getView index the same array. Tapping a card parses that file into
 * the shared static GameObject.levelData and starts GameActivity in custom mode if the data passes
 * okayToPlay. A long press opens MazePreviewActivity for a result instead.
 */
package com.alrera.maze;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.alrera.maze.enemy.GameObject;

import java.io.File;

public class LevelSelectCustomImageAdapter extends BaseAdapter {

    File LevelLocation;
    /**
     * Raw names from File.list(), indexed by grid position; set first by refreshLevels, which the
     * constructor calls.
     */
    String[] files;
    GridView GV;
    LevelSelectPageAdapter PA;
    private Context mContext;
    Context context;
    int CurrentLevel;

    /**
     * Keeps a card's views and the name of the file bound to it; it is stored as the root's tag so
     * the listeners can get it back from the clicked view.
     */
    public class ViewHolder {
        CardView rootLayout;
        TextView titleView;
        ImageView imageView;
        String fileName;

        public ViewHolder(CardView root) {
            rootLayout = root;
            titleView = rootLayout.findViewById(R.id.level_name);
            imageView = rootLayout.findViewById(R.id.level_image);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() { //for clicking buttons
        @Override
        public void onClick(View v) {

            ViewHolder holder = (ViewHolder) v.getTag();
            File dir = context.getExternalFilesDir(null);
            // Uses the same directory that refreshLevels lists, so the bound name resolves to the
            // listed file.
            File mazeFile = new File(dir.getAbsolutePath() + "/" + holder.fileName);

            try {
                GameObject.levelData = GetMapFiles.getLevelFromFile(mazeFile, context);
            } catch (Exception e) {
                // a file that cannot be read or parsed is not played, nor the level loaded before it
                e.printStackTrace();
                Toast.makeText(context, R.string.gallery_open_failed, Toast.LENGTH_LONG).show();
                return;
            }

            // Logs the size as the number of rows, then the length of the first row.
            Log.d("mazes", GameObject.levelData.length + "x" + GameObject.levelData[0].length);
            if (GameActivity.okayToPlay(GameObject.levelData)) {
                // Level number and mode are set in the static fields before the activity starts.
                GameActivity.LevelNumber = 1;
                GameActivity.GameMode = GameActivity.GAME_MODE_CUSTOM;
                Intent myIntent = new Intent(context, GameActivity.class);
                myIntent.putExtra("levelname", mazeFile.getName());
                context.startActivity(myIntent);

                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                Toast.makeText(context, "This level is incomplete", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Sends the raw file name as levelkey; the result comes back to the activity under
     * LEVEL_MENU_REQUEST.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() { //for long clicking buttons
        @Override
        public boolean onLongClick(View v) {
            Log.d("mazeg", "onLongClick");

            ViewHolder holder = (ViewHolder) v.getTag();
            GameActivity.GameMode = GameActivity.GAME_MODE_CUSTOM;
            Intent myIntent = new Intent(context, MazePreviewActivity.class);
            myIntent.putExtra("levelkey", holder.fileName);
            myIntent.putExtra("title", holder.titleView.getText().toString());
            myIntent.putExtra("mode", GameActivity.GAME_MODE_CUSTOM);
            ((Activity) context).startActivityForResult(myIntent, LevelSelectActivity.LEVEL_MENU_REQUEST);
            // consumed, so that releasing the press does not also start the game
            return true;
        }
    };

    /**
     * c must be an Activity, because the listeners and refreshLevels cast it, and PA must be set
     * before refreshLevels runs.
     */
    public LevelSelectCustomImageAdapter(Context c, GridView gv, LevelSelectPageAdapter PA) {
        GV = gv;
        mContext = c;
        context = c;
        this.PA = PA;
        refreshLevels();
    }

    public void refreshLevels() {
        LevelLocation = context.getExternalFilesDir(null);
        if (!LevelLocation.exists()) {
            // Creates the directory when it is missing, so that list() has a directory to read.
            LevelLocation.mkdirs();
        }
        files = LevelLocation.list();
        // For example, with three files the title gets " (3)" appended; the title is stored on PA
        // so the page adapter can reuse it.
        PA.setCustomTitle(mContext.getString(R.string.custom_levels) + " (" + files.length + ")");
        // The title view is updated only when it is in the current layout.
        if (((Activity) mContext).findViewById(R.id.levels_custom_title) != null) {
            ((TextView) ((Activity) mContext).findViewById(R.id.levels_custom_title)).setText(PA.customTitle);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        refreshLevels();
        super.notifyDataSetChanged();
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

    // binds a level card for the file at the given position, reusing the holder when possible
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a new card when there is nothing to recycle, or when the recycled view carries
        // no holder.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder((CardView) li.inflate(R.layout.level_item, null));
            holder.rootLayout.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set on every bind, so a recycled card always uses the shared handlers.
        holder.rootLayout.setLongClickable(true);
        holder.rootLayout.setOnLongClickListener(longClickListener);
        holder.rootLayout.setOnClickListener(onClickListener);
        holder.titleView.setTextColor(Color.WHITE);

        // Returns the recycled view when one was given; otherwise it returns the new card.
        View layout = convertView == null ? holder.rootLayout : convertView;

        // Underscores are shown as spaces, so "my_maze" reads "my maze", while fileName keeps the
        // raw name that the click handler needs to build the path.
        holder.titleView.setText("" + files[position].replace("_", " "));
        holder.fileName = files[position];
        holder.imageView.setTag(position);
        return layout;
    }
}
