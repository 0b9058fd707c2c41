/*
 * Shows levels fetched page by page from a web API in a grid RecyclerView, holding them in the
 * static list OpenNetworkListAdapter.netLevels. getLevels runs the request on a background thread,
 * parses the JSON array into NetLevel objects, then on the UI thread appends them and sets pageID
 * as the cursor for the next page. Scrolling to the last item asks for the next page. refresh,
 * setSortMode and search clear the list, reset the cursor and increase listsAsked, so a fetch
 * already running drops its result. Tapping a card downloads the level file and starts
 * GameActivity in net mode. A long press opens a preview with a delete permission flag. Tapping a
 * publisher runs a "pub:" search.
 */
package com.alrera.maze;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.alrera.maze.enemy.GameObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelSelectNetworkRecyclerAdapter extends RecyclerView.Adapter<LevelSelectNetworkRecyclerAdapter.ViewHolder> {
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    Activity context;
    LevelSelectPageAdapter PA;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sent as the q parameter only when it is non-empty.
     */
    String searchTerm = "";
    /**
     * Keys of levels already played; a card whose key is in this list shows the played marker.
     */
    private ArrayList<String> netHistory;
    private int selectedPos = RecyclerView.NO_POSITION;

    /**
     * These values are sent as the sort_mode query parameter.
     */
    public final static int SORT_MODE_RECENT = 2, SORT_MODE_RATING = 3, SORT_MODE_DIFFICULTY = 4;
    /**
     * True while a fetch is running; getLevels returns at once while it is set.
     */
    boolean gettingLevels;
    /**
     * Counts the fresh lists asked for (refresh, sort, search), so that a fetch still running for an
     * older one drops its page.
     */
    int listsAsked;
    private int sortMode = SORT_MODE_RECENT;
    /**
     * Paging cursor: null asks for the first page with no page_id. After a page it holds the last
     * level's date in recent mode, or the loaded count in other modes, or an empty string when
     * nothing was loaded.
     */
    String pageID = null;

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View LL;
        TextView titleView;
        TextView ratingText, completionsTextView, publisherText, ratingCountTextView;
        RelativeTimeTextView timeView;
        ImageView imageView;
        String levelKey, MD5;
        RatingBar ratingPreview;
        AppCompatImageView profileIcon;
        String profileID;
        ProgressBar completionsProgressBar;
        /**
         * Adapter position written at bind time; the key listener reads it to work out the next
         * row.
         */
        int position;

        public ViewHolder(View view) {
            super(view);
            LL = view;
            titleView = view.findViewById(R.id.level_name);
            timeView = LL.findViewById(R.id.level_date);
            imageView = LL.findViewById(R.id.level_image);
            ratingPreview = LL.findViewById(R.id.ratingPreview);
            completionsTextView = LL.findViewById(R.id.completions);
            profileIcon = LL.findViewById(R.id.profile_icon);
            publisherText = LL.findViewById(R.id.publisher_text);
            ratingCountTextView = LL.findViewById(R.id.ratingCount);
            ratingText = LL.findViewById(R.id.ratingText);
            completionsProgressBar = LL.findViewById(R.id.completions_pb);
            LL.setClickable(true);
        }
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // the next row is not laid out yet, so scroll a bit to bring it in
                        ViewHolder holder = (ViewHolder) view.getTag();
                        int currentPos = holder.position;
                        int spanCount = gridLayoutManager.getSpanCount();
                        // Gives the first position of the next row; with spanCount 3, position 4
                        // gives 3 - 1 + 4 = 6 and position 3 gives 3 - 0 + 3 = 6.
                        int posToJumpTo = spanCount - (currentPos % spanCount) + currentPos;
                        if (posToJumpTo < getItemCount()) {
                            View nextRowView = gridLayoutManager.findViewByPosition(posToJumpTo);
                            if (nextRowView == null) {
                                // Scrolls by 10 dp and consumes the key. When the next row is
                                // already laid out, or there is none, false is returned and the
                                // default focus handling moves down.
                                recyclerView.scrollBy(0, Tools.dpToPx(10, context));
                                return true;
                            }
                        }
                        break;
                }
            }
            return false;
        }
    };

    View.OnClickListener profileClickListener = new View.OnClickListener() { //for clicking publisher name or icon
        @Override
        public void onClick(View v) {

            String name = context.getResources().getString(R.string.anonymous);

            // The tag holds the publisher's user name, set in onBindViewHolder; without one the
            // anonymous label is searched for.
            if (v.getTag() != null) {
                name = v.getTag().toString();
            }

            ((SearchView) PA.searchContentLayout.findViewById(R.id.search_bar)).setIconified(false);
            ((SearchView) PA.searchContentLayout.findViewById(R.id.search_bar)).
                    setQuery(new SpannableString(Html.fromHtml("<b>pub:</b>" + name)), true);
            ((SearchView) PA.searchContentLayout.findViewById(R.id.search_bar)).clearFocus();
            PA.networkRecyclerAdapter.search("pub:" + name);
        }
    };


    View.OnClickListener onClickListener = new View.OnClickListener() { //for clicking buttons
        @Override
        public void onClick(View v) {

            final ViewHolder holder = (ViewHolder) v.getTag();
            // Read off the card now: by the end of the download it may show another level.
            final String levelKey = holder.levelKey, md5 = holder.MD5, title = holder.titleView.getText().toString();

            // The download and parse run off the UI thread, because Android does not allow network
            // I/O on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        try {
                            // Every download goes to the same single file, so the previous net
                            // level is overwritten each time.
                            File path = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.alrera.maze/NetLevel");

                            URL url;
                            url = new URL("https://level-store.example/" + levelKey);

                            Log.d("mazeg", "https://level-store.example/" + levelKey);

                            URLConnection ucon;
                            ucon = url.openConnection();
                            // Asks the server for an uncompressed body, so that the content length
                            // matches the bytes read.
                            ucon.setRequestProperty("Accept-Encoding", "identity");

                            DataInputStream stream = new DataInputStream(ucon.getInputStream());
                            // Reads exactly the announced length in chunks of up to 1024 bytes.
                            // For example, 2500 bytes arrive as 1024 + 1024 + 452. When no length
                            // is given, the stream is read to its end.
                            int expected = ucon.getContentLength();
                            ByteArrayOutputStream received = new ByteArrayOutputStream();
                            byte[] chunk = new byte[1024];
                            int n = 0;
                            try {
                                while (expected < 0 || n < expected) {
                                    int read = stream.read(chunk, 0, expected < 0 ? chunk.length : Math.min(chunk.length, expected - n));
                                    // A stream that ends before the expected count throws, and
                                    // nothing is played.
                                    if (read < 0) {
                                        if (expected < 0) break;
                                        throw new EOFException();
                                    }
                                    received.write(chunk, 0, read);
                                    n += read;
                                }
                            } finally {
                                stream.close();
                            }
                            byte[] buffer = received.toByteArray();
                            FileOutputStream fos;
                            // The path itself is the output file, not a directory.
                            fos = new FileOutputStream(new File(path.getAbsolutePath()));
                            fos.write(buffer);
                            fos.flush();
                            fos.close();

                            // The file just written is parsed into the shared GameObject.levelData
                            // before the game starts.
                            GameObject.levelData = GetMapFiles.getLevelFromFile(new File(path.getAbsolutePath()), context);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A level that did not download or load is not played.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.gallery_open_failed, Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }

                        // Reached only after a successful download and parse; the MD5 and key
                        // travel with the title to GameActivity.
                        GameActivity.GameMode = GameActivity.GAME_MODE_NET;
                        Intent myIntent = new Intent(context, GameActivity.class);
                        myIntent.putExtra("levelname", title);
                        myIntent.putExtra("key", levelKey);
                        myIntent.putExtra("md5", md5);
                        context.startActivity(myIntent);

                        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() { //for long clicking buttons
        @Override
        public boolean onLongClick(View v) {
            Log.d("mazeg", "onLongClick");
            GameActivity.GameMode = GameActivity.GAME_MODE_NET;
            final ViewHolder holder = (ViewHolder) v.getTag();

            context.getExternalFilesDir(null).list();

            // The stored user supplies the id, the token and the ownership check below.
            User user = Properties.getUser(context);

            Intent myIntent = new Intent(context, MazePreviewActivity.class);
            myIntent.putExtra("levelkey", holder.levelKey);
            myIntent.putExtra("md5", holder.MD5);
            myIntent.putExtra("userid", user.gid);
            myIntent.putExtra("token", Properties.getToken(context));
            myIntent.putExtra("mode", GameActivity.GAME_MODE_NET);
            myIntent.putExtra("title", holder.titleView.getText().toString());
            // Delete is offered when the card's publisher id equals the user's key, or when
            // Properties.isAdmin accepts the user's gid.
            if ((holder.profileID != null && user.key != null && user.key.equals(holder.profileID)) || Properties.isAdmin(user.gid)) {
                myIntent.putExtra("candelete", true);
            } else {
                myIntent.putExtra("candelete", false);
            }

            context.startActivityForResult(myIntent, LevelSelectActivity.LEVEL_MENU_REQUEST);
            return true;
        }
    };

    public void refresh() {
        // Clears the list and redraws before fetching, so the grid empties at once instead of
        // mixing the old list with new pages.
        if (OpenNetworkListAdapter.netLevels != null) {
            OpenNetworkListAdapter.netLevels.clear();
        }
        notifyDataSetChanged();
        pageID = null;
        // Makes any fetch already running discard its page when it returns.
        listsAsked++;
        // Clears the flag so this call is not skipped because of a fetch still in flight; that
        // fetch's page is then dropped by the listsAsked check.
        gettingLevels = false;
        getLevels();
    }

    /**
     * The new mode takes effect in the next request, and refresh restarts from the first page.
     */
    public void setSortMode(int sortMode) {
        Log.d("maze", "setSortMode " + sortMode);
        this.sortMode = sortMode;
        refresh();
    }

    public int getSortMode() {
        return sortMode;
    }

    /**
     * c must be the LevelSelectActivity whose PA is already set, and the RecyclerView must use a
     * GridLayoutManager, because both are cast here.
     */
    LevelSelectNetworkRecyclerAdapter(Activity c, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        this.recyclerView = recyclerView;
        gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        context = c;
        PA = ((LevelSelectActivity) context).PA;
        loadHistory();
        initScrollListener();
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Asks for more once the last item is fully visible; for example, with 20 levels
                // this happens at position 19. Calls repeated while a page is loading are skipped
                // by gettingLevels.
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == OpenNetworkListAdapter.netLevels.size() - 1) {
                    Log.d("LL", "bottom of list");
                    getLevels();
                }
            }
        });
    }

    public void getLevels() {
        Log.d("maze", "gl=" + gettingLevels);
        if (gettingLevels) {
            return;
        }
        gettingLevels = true;
        // Records which list this fetch belongs to, so the UI-thread step can tell whether a fresh
        // list was asked for since.
        final int listNumber = listsAsked;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final ArrayList<NetLevel> netLevelsTemp = new ArrayList<>();
                    // Builds the request; for example, sorting by rating with cursor "40" and
                    // search "pub:Sam" gives sort_mode=3&page_id=40&q=pub%3ASam.
                    String urlString = "https://levels-api.example/getlevels.php?sort_mode=" + sortMode;

                    if (pageID != null) {
                        urlString += ("&page_id=" + pageID);
                    }

                    JSONArray j;

                    if (searchTerm != null && searchTerm.length() > 0) {
                        urlString += ("&q=" + URLEncoder.encode(searchTerm, "UTF-8"));
                    }
                    j = JSONParser.makeHttpsRequestForArray(urlString);
                    Log.d("MGG", "Got Data!!! ");

                    // A null or empty response adds nothing, but the cursor and flag are still
                    // updated below.
                    if (j != null && j.length() > 0) {
                        for (int i = 0; i < j.length(); i++) {
                            netLevelsTemp.add(new NetLevel((JSONObject) j.get(i)));
                        }
                    }

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the page if refresh, setSortMode or search ran after this
                            // fetch started.
                            if (listNumber != listsAsked) {
                                return;
                            }
                            if (OpenNetworkListAdapter.netLevels == null) {
                                OpenNetworkListAdapter.netLevels = new ArrayList<>();
                            }
                            OpenNetworkListAdapter.netLevels.addAll(netLevelsTemp);
                            if (OpenNetworkListAdapter.netLevels.size() > 0) {
                                // In recent mode the cursor is the last level's date. In other
                                // modes it is the count loaded, so after 40 levels it is "40".
                                if (sortMode == SORT_MODE_RECENT) {
                                    pageID = OpenNetworkListAdapter.netLevels.get(OpenNetworkListAdapter.netLevels.size() - 1).date;
                                } else {
                                    pageID = OpenNetworkListAdapter.netLevels.size() + "";
                                }
                            } else {
                                // An empty string differs from null: the next request then sends
                                // page_id with an empty value.
                                pageID = "";
                            }
                            // gettingLevels is cleared only on this branch, in the catch below or
                            // by a fresh list. Until then, every further getLevels call is skipped.
                            if (PA.getNetworkRecyclerAdapter() != null) {
                                notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                gettingLevels = false;
                            } else {
                                Log.d("maze", "recycler null");
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the flag on failure so a later scroll can try again.
                    gettingLevels = false;
                }
            }
        }).start();
    }

    public int loadHistory() {
        // Returns the number of played keys loaded, or 0 when there is no saved history.
        netHistory = SerializableTools.loadNetHistory(context.getApplicationContext());
        if (netHistory != null) {
            return netHistory.size();
        }
        return 0;
    }

    public int setNetHistoryInMemory(ArrayList<String> history) {
        // Replaces the history held in memory and returns its size, or 0 for null.
        netHistory = history;
        if (netHistory != null) {
            return netHistory.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {
        // Only the first card is shown as selected.
        vh.LL.setSelected(position == 0);
        vh.position = position;
        NetLevel level = OpenNetworkListAdapter.netLevels.get(position);
        vh.titleView.setText("" + level.getSimpleName());
        vh.timeView.setReferenceTime(level.getDateLong());
        vh.LL.setOnKeyListener(keyListener);

        // A rating of 4 is shown as "4.0/5.0". With no rating, the stars stay invisible so they
        // keep their space, and the text is gone so it takes none.
        if (level.hasRaing()) {
            vh.ratingPreview.setRating(level.getRating());
            vh.ratingPreview.setVisibility(View.VISIBLE);
            vh.ratingText.setVisibility(View.VISIBLE);
            vh.ratingText.setText(String.format("%.1f", level.getRating()) + "/5.0");
        } else {
            vh.ratingPreview.setVisibility(View.INVISIBLE);
            vh.ratingText.setVisibility(View.GONE);
        }

        vh.publisherText.setVisibility(View.VISIBLE);

        // Kept for the ownership check in the long-press handler.
        vh.profileID = level.userID;
        if (level.hasUserName()) {
            vh.publisherText.setText(level.userName);
        } else {
            vh.publisherText.setText(R.string.anonymous);
        }

        if (level.hasRatingCount()) {
            vh.ratingCountTextView.setText(level.ratingCount + " ratings");
            vh.ratingCountTextView.setVisibility(View.VISIBLE);
        } else {
            vh.ratingCountTextView.setVisibility(View.INVISIBLE);
        }

        if (level.hasIcon()) {

            Glide.with(context).asDrawable().load(level.profileIcon).into(vh.profileIcon);
        } else {
            vh.profileIcon.setImageResource(R.drawable.ic_account_box);
        }

        // Shows completions and attempts together, or whichever one exists, and hides the line
        // when there is neither.
        if (level.hasCompletions() && level.hasAttempts()) {
            vh.completionsTextView.setVisibility(View.VISIBLE);
            vh.completionsTextView.setText(level.numCompletions + " completions. " + level.numAttempts + " attempts");
        } else if (level.hasCompletions()) {
            vh.completionsTextView.setVisibility(View.VISIBLE);
            vh.completionsTextView.setText(level.numCompletions + " completions");
        } else if (level.hasAttempts()) {
            vh.completionsTextView.setVisibility(View.VISIBLE);
            vh.completionsTextView.setText(level.numAttempts + " attempts");
        } else if (!level.hasAttempts() && !level.hasCompletions()) {
            vh.completionsTextView.setVisibility(View.INVISIBLE);
        }

        vh.completionsProgressBar.setMax(100);
        // The bar runs from 0 to 100 and shows getDifficulty only for levels that have been
        // attempted; otherwise it shows 0.
        if (level.numAttempts > 0) {
            vh.completionsProgressBar.setProgress(level.getDifficulty());
        } else {
            vh.completionsProgressBar.setProgress(0);
        }

        if (netHistory != null && netHistory.contains(level.getKey())) {
            vh.LL.findViewById(R.id.played_level).setVisibility(View.VISIBLE);
        } else {
            vh.LL.findViewById(R.id.played_level).setVisibility(View.GONE);
        }

        // The card's tag is this holder so the click handlers can read the key, MD5 and title. The
        // publisher text and icon tags hold the user name for profileClickListener.
        vh.imageView.setTag(position);
        vh.levelKey = level.getKey();
        vh.MD5 = level.getMD5();
        vh.LL.setOnLongClickListener(longClickListener);

        vh.publisherText.setTag(level.getUserName());
        vh.publisherText.setOnClickListener(profileClickListener);
        vh.LL.setOnClickListener(onClickListener);
        vh.profileIcon.setTag(level.getUserName());
        vh.profileIcon.setOnClickListener(profileClickListener);
        vh.LL.setTag(vh);
        vh.LL.setFocusable(true);
        vh.LL.setClickable(true);

    }

    public void addMore() {

    }

    /**
     * Resets the list like refresh, but stores the new term first so it goes into the request as
     * q.
     */
    public void search(String s) {
        Log.d("mgod", "SEARCH:" + s);
        searchTerm = s;
        if (OpenNetworkListAdapter.netLevels != null) {
            OpenNetworkListAdapter.netLevels.clear();
        }
        notifyDataSetChanged();
        pageID = null;
        listsAsked++;
        gettingLevels = false;
        getLevels();
    }

    @Override
    public int getItemCount() {
        // Reports 0 until the first page has created the list.
        if (OpenNetworkListAdapter.netLevels != null) {
            return OpenNetworkListAdapter.netLevels.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int i) {
        if (OpenNetworkListAdapter.netLevels != null) {
            // Item ids come from each NetLevel's hashCode.
            return OpenNetworkListAdapter.netLevels.get(i).hashCode();
        }
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the card with no parent, and the RecyclerView lays it out once it is attached.
        return new ViewHolder((CardView) li.inflate(R.layout.network_item, null));
    }
}
