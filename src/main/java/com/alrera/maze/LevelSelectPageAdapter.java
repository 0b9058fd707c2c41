/*
 * Builds the three pages of a level-select ViewPager: page 0 is a grid of premade levels, page 1 a
 * grid of custom levels, and page 2 a searchable, sortable, pull-to-refresh RecyclerView of
 * network levels. instantiateItem builds each page as a vertical LinearLayout topped by a title
 * chip. The network page's RecyclerView, its adapter and the inflated search header live in fields
 * and are reused each time page 2 is rebuilt, so they are detached from any old parent before
 * being added again. Building page 2 also starts a background thread that fetches the level count
 * and achievements and posts UI updates back through runOnUiThread. The three sort chips use this
 * adapter as their focus listener, which scales the focused chip through the single animator held
 * in menuAnimator.
 */
package com.alrera.maze;

import android.accounts.NetworkErrorException;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.json.JSONArray;
import org.json.JSONException;

public class LevelSelectPageAdapter extends PagerAdapter implements View.OnFocusChangeListener {
    LevelSelectActivity activity;

    int padding;
    /**
     * Kept so a title set before page 2 exists is applied when the page is built; setNetworkTitle
     * also pushes it to the live chip.
     */
    String networkTitle;
    public LevelSelectNetworkRecyclerAdapter networkRecyclerAdapter;
    String premadeTitle;
    public LevelSelectPremadeImageAdapter premadeAdapter;
    String customTitle;
    LevelSelectCustomImageAdapter customImageAdapter;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    ViewGroup searchContentLayout;
    /**
     * The network page's title chip (a Chip is a TextView); null until page 2 is first
     * instantiated, which is why setNetworkTitle checks it.
     */
    TextView networkLevelsTV;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once in the constructor; picks 2 or 4 grid columns for the network list and a 10dp chip
     * text size on small screens.
     */
    boolean smallScreen;
    /**
     * Only one focus animation runs at a time: onFocusChange ends and clears the previous one
     * before starting another.
     */
    ObjectAnimator menuAnimator;
    SharedPreferences prefs;

    public void setNetworkTitle(String networkTitle) {
        this.networkTitle = networkTitle;
        if(networkLevelsTV!=null)
            networkLevelsTV.setText(networkTitle);
    }

    /**
     * Read only in instantiateItem, so a change after page 1 is built shows only once the page is
     * rebuilt; setPremadeTitle behaves the same for page 0.
     */
    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public void setPremadeTitle(String premadeTitle) {
        this.premadeTitle = premadeTitle;
    }



    LevelSelectPageAdapter(LevelSelectActivity activity, SharedPreferences prefs){
        this.activity=activity;

        // 10dp in pixels, shared as grid spacing, chip margins and the recycler item spacing.
        padding= Tools.dpToPx(10,activity);
        this.prefs=prefs;

        // Masking screenLayout with SIZE_MASK isolates the size bits; only SMALL counts, so
        // normal, large and xlarge screens all give false.
        smallScreen = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public LevelSelectNetworkRecyclerAdapter getNetworkRecyclerAdapter() {
        return networkRecyclerAdapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        // A fresh GridView is made for every position, but only pages 0 and 1 attach it.
        final GridView gridView= new GridView(activity);


        // Created once and reused across rebuilds of page 2; the focus listener passes focus on to
        // the first visible child so focus entering the list lands on an item instead of the
        // container.
        if(recyclerView==null) {
            recyclerView = new RecyclerView(activity);
            recyclerView.addItemDecoration(new SpacesItemDecoration(padding));
            recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (recyclerView.getChildAt(0) != null) {
                        recyclerView.getChildAt(0).requestFocus();
                    }
                }
            });
        }
        // The layout manager is set only until the network adapter exists, i.e. before page 2 is
        // first built; later rebuilds keep the existing manager.
        if(networkRecyclerAdapter==null) {
            if (smallScreen) {
                gridLayoutManager = new GridLayoutManager(activity, 2);
            } else
                gridLayoutManager = new GridLayoutManager(activity, 4);

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setTag("MOO");
            recyclerView.setFadingEdgeLength(Tools.dpToPx(5, activity));
            recyclerView.setVerticalFadingEdgeEnabled(true);
        }

        final Chip titleChip = new Chip(activity);
        titleChip.setTextColor(Color.WHITE);
        titleChip.setChipBackgroundColorResource(R.color.black);
        // Not focusable, so focus traversal skips the title.
        titleChip.setFocusable(false);

        if(smallScreen)
            titleChip.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
        else {
            titleChip.setPadding(Tools.dpToPx(15,activity),0,Tools.dpToPx(10,activity),0);
        }

        LinearLayout ll= new LinearLayout(activity);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // On the network page the chip shares a horizontal row with the search header, so it wraps
        // its text; elsewhere it spans the full width.
        int chipWidth = position == 2 ? ViewGroup.LayoutParams.WRAP_CONTENT: ViewGroup.LayoutParams.MATCH_PARENT;

        final ChipGroup.LayoutParams params = new ChipGroup.LayoutParams(chipWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(padding);
        params.setMarginEnd(padding);
        titleChip.setLayoutParams(params);

        switch (position){
            case 0:
                // A new adapter is made each time page 0 is instantiated; the public
                // premadeAdapter field always points to the latest one.
                premadeAdapter = new LevelSelectPremadeImageAdapter(activity,gridView, prefs);
                // Blocking descendants keeps focus on the GridView itself, so its selector and
                // item click handling work instead of child views taking focus.
                gridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                gridView.setAdapter(premadeAdapter);
                // With AUTO_FIT, an 85dp column width and 10dp spacing, a 360dp-wide grid has
                // 340dp inside its padding and gets (340+10)/(85+10) = 3 columns, which
                // STRETCH_COLUMN_WIDTH then widens to fill the row.
                gridView.setNumColumns(GridView.AUTO_FIT);

                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setColumnWidth(Tools.dpToPx(85,activity));
                gridView.setGravity(Gravity.CENTER_HORIZONTAL);
                gridView.setHorizontalSpacing(padding);
                gridView.setSelector(R.drawable.primary_btn);
                gridView.setDrawSelectorOnTop(true);
                gridView.setVerticalSpacing(padding);
                // Half padding on top and none at the bottom; clipToPadding false lets cells
                // scroll through the padding area.
                gridView.setPadding(padding, padding/2, padding, 0);
                gridView.setClipToPadding(false);

                gridView.setFadingEdgeLength(Tools.dpToPx(5,activity));
                gridView.setVerticalFadingEdgeEnabled(true);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // A level opens only if its 0-based position is at most CurrentLevel; with
                        // CurrentLevel 3, positions 0 to 3 (levels 1 to 4) respond and later ones
                        // do nothing.
                        if(LevelSelectActivity.CurrentLevel>=position) {

                            // Unpaid users tapping position 20 or higher (level 21 on) get the pro
                            // popup; the selected level is recorded first so the activity knows
                            // which level was asked for.
                            if(!Monotization.paid && position>=20){
                                activity.setSelectedLevel(position);
                                activity.showNoProPopup();
                            }
                            else{
                                // GameActivity receives level and mode through its static fields,
                                // set before the start; the "levelname" extra is 1-based, so
                                // position 0 sends the level string plus " 1".
                                GameActivity.LevelNumber=position;
                                GameActivity.GameMode=0;
                                Intent game= new Intent(activity,GameActivity.class);
                                game.putExtra("levelname",activity.getResources().getString(R.string.level)+" "+(position+1));
                                activity.startActivity(game);
                                activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            }

                        }
                    }
                });
                // Long-press opens a preview for result; it returns true even for locked levels,
                // so the press is always consumed and no click follows it.
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        if(LevelSelectActivity.CurrentLevel>=position) {
                            GameActivity.GameMode = GameActivity.GAME_MODE_PREMADE;
                            Intent previewIntent = new Intent(activity, MazePreviewActivity.class);
                            // The key is the 0-based position as a string, and the title is
                            // 1-based.
                            previewIntent.putExtra("levelkey", "" + position);
                            previewIntent.putExtra("title", activity.getResources().getString(R.string.level) + " " + (position+1));
                            previewIntent.putExtra("mode", GameActivity.GAME_MODE_PREMADE);
                            // The preview's result comes back to the activity under
                            // LEVEL_MENU_REQUEST.
                            activity.startActivityForResult(previewIntent, LevelSelectActivity.LEVEL_MENU_REQUEST);
                        }
                        return true;
                    }
                });

                titleChip.setId(R.id.levels_premade_title);
                if(premadeTitle!=null)
                    titleChip.setText(premadeTitle);
                else
                    titleChip.setText("Pre-Made Levels");
                break;
            case 1://custom
                // The custom grid gets the same sizing, spacing and selector setup as the premade
                // grid, but no click listeners are attached here.
                customImageAdapter = new LevelSelectCustomImageAdapter(activity,gridView, activity.PA);
                gridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                gridView.setAdapter(customImageAdapter);
                gridView.setNumColumns(GridView.AUTO_FIT);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setColumnWidth(Tools.dpToPx(85,activity));
                gridView.setHorizontalSpacing(padding);
                gridView.setVerticalSpacing(padding);
                gridView.setPadding(padding, padding/2, padding, 0);
                gridView.setClipToPadding(false);
                gridView.setGravity(Gravity.CENTER_HORIZONTAL);
                gridView.setSelector(R.drawable.primary_btn);
                gridView.setDrawSelectorOnTop(true);
                gridView.setFadingEdgeLength(Tools.dpToPx(5,activity));
                gridView.setVerticalFadingEdgeEnabled(true);
                if(customTitle!=null)
                    titleChip.setText(customTitle);
                else
                    titleChip.setText("Custom Levels");
                titleChip.setId(R.id.levels_custom_title);
                break;
            case 2://network
                // Keeping the chip lets later setNetworkTitle calls and the count fetch below
                // update it after the page is built.
                networkLevelsTV=titleChip;
                titleChip.setId(R.id.levels_network_title);
                if(networkTitle!=null)
                    titleChip.setText(networkTitle);
                else
                    titleChip.setText(R.string.network_levels);


                break;
        }
        // Pages 0 and 1 add the chip straight into the column; page 2 places it in a row beside
        // the search header.
        if(position!=2){
            ll.addView(titleChip);
        }
        if(position==2){
            LinearLayout headerTitleLayout= new LinearLayout(activity);
            headerTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerTitleLayout.setFocusable(false);

            // The header is inflated only once; its listeners are set again on every rebuild,
            // replacing the old ones.
            if(searchContentLayout==null)
                searchContentLayout= (ViewGroup) activity.getLayoutInflater().inflate(R.layout.search_header, null);
            SearchView searchView=searchContentLayout.findViewById(R.id.search_bar);
            // Every keystroke filters the network list; submitting filters too, then drops focus
            // from the search bar while keeping the typed text.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    networkRecyclerAdapter.search(query);

                    clearSearchFocus(false);
                    return true;
                }


                @Override
                public boolean onQueryTextChange(String newText) {
                    networkRecyclerAdapter.search(newText);

                    return true;
                }
            });
            // Focus on any of the three sort chips goes to onFocusChange below, which drives the
            // scale animation.
            searchContentLayout.findViewById(R.id.chip_difficulty).setOnFocusChangeListener(this);
            searchContentLayout.findViewById(R.id.chip_popular).setOnFocusChangeListener(this);
            searchContentLayout.findViewById(R.id.chip_recent).setOnFocusChangeListener(this);
            int extraPadding=Tools.dpToPx(5,activity);
            ((ChipGroup)searchContentLayout.findViewById(R.id.sort_group)).setClipToPadding(false);
            searchContentLayout.findViewById(R.id.sort_group).setPadding(extraPadding,0,extraPadding,0);
            ((ChipGroup)searchContentLayout.findViewById(R.id.sort_group)).setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    Log.d("draw5","onCheckedChanged");
                    // Skips ids that are not children of the group, such as View.NO_ID when the
                    // checked chip is cleared, so the sort mode is left unchanged.
                    if(group.findViewById(checkedId)!=null)
                    {
                        switch(checkedId) {
                            case R.id.chip_popular: {
                                networkRecyclerAdapter.setSortMode(LevelSelectNetworkRecyclerAdapter.SORT_MODE_RATING);
                                break;
                            }

                            case R.id.chip_difficulty: {
                                networkRecyclerAdapter.setSortMode(LevelSelectNetworkRecyclerAdapter.SORT_MODE_DIFFICULTY);
                                break;
                            }

                            case R.id.chip_recent: {
                                networkRecyclerAdapter.setSortMode(LevelSelectNetworkRecyclerAdapter.SORT_MODE_RECENT);
                                break;
                            }
                        }

                        // Brings the chips' selected state in line with the sort mode the adapter
                        // now holds.
                        highlightCorrectNetworkCategory();

                    }
                }
            });
            // Network calls run off the main thread; a NetworkErrorException leaves count null, so
            // the title keeps its current text and the achievement step still runs.
            Thread connect=new Thread(new Runnable() {
                public void run() {
                    String count=null;
                    try {
                        count=JSONParser.makeHttpsRequestForString("https://levels.example/getcount.php");

                    } catch (NetworkErrorException e) {
                        e.printStackTrace();
                    }
                    if(count!=null){
                        final String finalLevelCount = count;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String networkText=activity.getString(R.string.network_levels) + " (" + finalLevelCount + ") ";
                                // A toast appears only when a count was saved before (nonzero) and
                                // the new one is higher: 120 stored and 125 fetched shows "5 "
                                // plus the new_levels string. The new count is stored either way.
                                int lastNumber=prefs.getInt("numNetLevels",0);
                                int newNumber=Integer.parseInt(finalLevelCount);

                                if(lastNumber!=0 && newNumber>lastNumber){
                                    Toast.makeText(activity, (newNumber-lastNumber)+" "+activity.getResources().getString(R.string.new_levels), Toast.LENGTH_LONG).show();
                                }
                                prefs.edit().putInt("numNetLevels",newNumber).apply();

                                titleChip.setText(networkText);
                                Log.d("mazer", networkText);

                            }
                        });

                    }


                    try {
                        // Achievements are fetched only when a user ID exists; each name in the
                        // returned array is mapped to a string resource by name and unlocked,
                        // still on this background thread.
                        String firebaseUserID= Properties.getFirebaseUserID(activity);

                        if(firebaseUserID!=null) {
                            JSONArray jsonArray = JSONParser.makeHttpsRequestForArray("https://levels.example/getachievements.php?uid=" + firebaseUserID);
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String achievementName = jsonArray.getString(i);
                                    Achievements.unlockAchievement(Tools.getStringResourceByName(achievementName, activity), activity, prefs);
                                }
                            }
                        }
                    } catch (NetworkErrorException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            connect.start();
            headerTitleLayout.addView(titleChip);
            // A View can have only one parent, and the reused header may still sit in the row of a
            // previous page-2 instance; adding it without detaching would throw
            // IllegalStateException.
            if(searchContentLayout.getParent()!=null) {
                ((ViewGroup) searchContentLayout.getParent()).removeView(searchContentLayout);
            }

            headerTitleLayout.addView(searchContentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.addView(headerTitleLayout);
            // The RecyclerView's old parent is the previous SwipeRefreshLayout, which held only
            // it, so removeAllViews frees it for the new one.
            if(recyclerView.getParent()!=null)
                ((ViewGroup) recyclerView.getParent()).removeAllViews();

            // A new SwipeRefreshLayout is built each time, so the adapter, which may outlive the
            // old one, is pointed at it through setSwipeRefreshLayout.
            swipeRefreshLayout = new SwipeRefreshLayout(activity);

            if(networkRecyclerAdapter ==null) {
                networkRecyclerAdapter =new LevelSelectNetworkRecyclerAdapter(activity,recyclerView,swipeRefreshLayout);
                // Stable ids tell RecyclerView that item ids stay the same across data changes.
                networkRecyclerAdapter.setHasStableIds(true);
            }
            networkRecyclerAdapter.setSwipeRefreshLayout(swipeRefreshLayout);
            recyclerView.setAdapter(networkRecyclerAdapter);

            // The list reloads on every rebuild of page 2, not only on pull-to-refresh.
            networkRecyclerAdapter.refresh();
            swipeRefreshLayout.setFocusable(false);
            recyclerView.setFocusable(true);
            swipeRefreshLayout.addView(recyclerView);
            ll.addView(swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d("maze","ref");
                    refresh();
                }
            });
            // The spinner starts hidden; a pull calls refresh, which delegates to the network
            // adapter.
            swipeRefreshLayout.setRefreshing(false);
        }
        else
            ll.addView(gridView);

        parent.addView(ll);
        return ll;
    }

    /**
     * Uses the selected (visual) state rather than checked; the chip matching the adapter's sort
     * mode is marked and the others cleared. Needs page 2 to have been built, since both fields
     * are set there.
     */
    public void highlightCorrectNetworkCategory() {
        searchContentLayout.findViewById(R.id.chip_difficulty).setSelected(networkRecyclerAdapter.getSortMode() == LevelSelectNetworkRecyclerAdapter.SORT_MODE_DIFFICULTY);
        searchContentLayout.findViewById(R.id.chip_recent).setSelected(networkRecyclerAdapter.getSortMode() == LevelSelectNetworkRecyclerAdapter.SORT_MODE_RECENT);
        searchContentLayout.findViewById(R.id.chip_popular).setSelected(networkRecyclerAdapter.getSortMode() == LevelSelectNetworkRecyclerAdapter.SORT_MODE_RATING);
    }

    /**
     * With clearText, the adapter's searchTerm and the query text are emptied without submitting a
     * new search; either way the adapter is notified and focus moves from the search bar to the
     * list, with a second focus request posted 100 ms later. Needs page 2 to have been built.
     */
    public void clearSearchFocus(boolean clearText) {

        Log.d("mggg","clearSearchFocus");

        if(clearText) {
            networkRecyclerAdapter.searchTerm = "";

            ((SearchView) searchContentLayout.findViewById(R.id.search_bar)).setQuery("", false);
        }
        networkRecyclerAdapter.notifyDataSetChanged();

        searchContentLayout.findViewById(R.id.search_bar).clearFocus();
        recyclerView.requestFocus();
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.requestFocus();
            }
        },100);
    }

    /**
     * Gives every network item space on its left, right and bottom, so two neighbouring items are
     * 2 × space apart.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = space;
        }
    }
    /**
     * Does nothing before page 2 has created the network adapter.
     */
    public void refresh(){
        if(getNetworkRecyclerAdapter()!=null)
            getNetworkRecyclerAdapter().refresh();
    }
    @Override
    public int getCount() {
        // Fixed at three pages, matching switch cases 0 to 2 in instantiateItem.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Each page's key object is its root view, as returned by instantiateItem.
        return v==o;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if(menuAnimator!=null){
                    menuAnimator.end();
                    ((View)menuAnimator.getTarget()).clearAnimation();
                    ((View)menuAnimator.getTarget()).setAnimation(null);
                    ((View)menuAnimator.getTarget()).setScaleY(1f);
                    ((View)menuAnimator.getTarget()).setScaleX(1f);
                    menuAnimator=null;
                }
                if(hasFocus){
                    v.setPivotY(v.getWidth() / 2f);
                    v.setPivotY(v.getHeight() / 2f);

                    // Animates both axes from the chip's current scale up to 1.1 around the pivot
                    // set above.
                    menuAnimator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX",1.1f), PropertyValuesHolder.ofFloat("scaleY",1.1f));
                    menuAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animation.setupStartValues();
                        }
                    });
                    menuAnimator.setDuration(200);
                    menuAnimator.setInterpolator(new FastOutSlowInInterpolator());
                    menuAnimator.start();
                }


            }
        });

    }
}
