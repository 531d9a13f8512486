/*
 * Feeds a grid of Travel titles in which each cell takes one of two styles chosen by
 * getItem_key(): 1 gives the child layout and any other value gives the button layout.
 * clearSelection stores one position to highlight. getView gives that cell a fixed background
 * colour, and for the button style also a fixed text colour, while every other cell gets the shape
 * drawable. The caller must refresh the grid after clearSelection or setTravels before the change
 * shows.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private TextView tv;
    private ArrayList<Travel> lists = new ArrayList<Travel>();
    /**
     * Position to highlight; clearSelection sets it, and until then only an item at index 100
     * would match.
     */
    private int selectedPosition = 100;
    public GridViewAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }


    public List<Travel> getTravels() {
        // Returns null rather than an empty list when there are no items, so callers must check
        // for null.
        return lists.size() == 0 ? null : lists;
    }

    public void setTravels(List<Travel> lists) {
        if (this.lists != null) {
            this.lists.clear();
        }
        this.lists.addAll(lists);
    }

    public void clearSelection(int position){
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String str = lists.get(position).getTitle();
        if (lists.get(position).getItem_key() == 1) {
            ViewHolder holder;
            // Since getViewTypeCount keeps its default of one, the recycled view may come from
            // either layout; it is reused only if its own id is many_child_item, otherwise a new
            // child cell is inflated.
            if (convertView == null || convertView.getId() != R.id.many_child_item) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.button_gril_item_child, null);
                holder.tv = (TextView) convertView
                        .findViewById(R.id.many_child_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(str);

            // For example, after clearSelection(2), the child cell at position 2 gets the flat
            // colour and every other child cell gets the shape drawable.
            if(selectedPosition == position){

                holder.tv.setBackgroundColor(Color.parseColor("#EDEDED"));
            }else {
                holder.tv.setBackgroundResource(R.drawable.shape);
            }

        } else {
            ViewHolder holder ;
            if (convertView == null || convertView.getId() != R.id.many_button_item) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.button_girl_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.many_button_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(str);
            // Text colour is set in both branches because a recycled button cell may still carry
            // the selected colours.
            if(selectedPosition == position){

                holder.tv.setBackgroundColor(Color.parseColor("#88C037"));
                holder.tv.setTextColor(Color.parseColor("#FFFFFF"));
            }else {
                holder.tv.setBackgroundResource(R.drawable.shape);
                holder.tv.setTextColor(Color.parseColor("#8CC23F"));
            }
        }


        return convertView;
    }

    /**
     * tv is only stored and returned here; getView never reads it.
     */
    public void setTv(TextView tv) {
        this.tv = tv;
    }
    public TextView getTv() {
        return tv;
    }
    class ViewHolder {
        private TextView tv;
    }


}
