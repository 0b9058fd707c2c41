/*
 * List adapter for network levels held in the static netLevels list, which every instance shares
 * and which is filled elsewhere; each row shows a level's simple name and a time relative to its
 * date. Rows are inflated once and reused through a ViewHolder stored as the row's tag.
 */
package com.alrera.maze;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;

public class OpenNetworkListAdapter extends BaseAdapter {
    private Context mContext;
    static ArrayList<NetLevel> netLevels;

    public OpenNetworkListAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        // A list not yet filled yields an empty list view instead of a crash.
        if(netLevels != null){
            return netLevels.size();
        }else{
            return 0;
        }
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create or reuse a row for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is treated as new, so the cast below only runs on
        // rows this adapter built.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder((LinearLayout)vi.inflate(R.layout.network_item_list, null));
            holder.LL.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.titleView.setText(netLevels.get(position).getSimpleName());
        holder.timeView.setReferenceTime(netLevels.get(position).getDateLong());


        return holder.LL;
    }
    
    class ViewHolder{
        LinearLayout LL;
        TextView titleView;
        RelativeTimeTextView timeView;

        ViewHolder(LinearLayout row){
            LL = row;
            titleView = LL.findViewById(R.id.level_name);
            timeView = LL.findViewById(R.id.level_date);
        }
    }

}
