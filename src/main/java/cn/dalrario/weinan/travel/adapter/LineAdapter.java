/*
 * Shows Travel entries in listview_item rows with title, description, send date and a thumbnail
 * loaded by the Universal Image Loader from Const.prePath plus the entry's litpic. The constructor
 * keeps the caller's list rather than a copy, so setTravels changes it in place. When the tag set
 * by setonTag is true it clears the list before adding; otherwise it appends. The adapter does not
 * notify the list, so the caller must refresh it after setTravels.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.view.MyListView;
import cn.dalrario.weinan.travel.util.Const;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LineAdapter extends BaseAdapter {
    private List<Travel> lists;
    private LayoutInflater inflater;
    /**
     * This flag defaults to false, so setTravels appends until setonTag(true) is called.
     */
    private boolean tag;
    private MyListView myListView;
    public LineAdapter(Context context,List<Travel> lists) {
        this.lists = lists;
        this.inflater = LayoutInflater.from(context);
    }
    public void setonTag(boolean tag) {
        this.tag = tag;
    }
    public List<Travel> getTravels() {
        return lists;
    }

    public void setTravels(List<Travel> lists) {
        if (tag) {
            this.lists.clear();
        }
        this.lists.addAll(lists);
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
    /**
     * Cached as each row's tag so a recycled row reuses its four views without calling
     * findViewById again.
     */
    public static class ViewHolder {
        ImageView image;
        TextView tv1;
        TextView tv2;
        TextView tvDate;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.imgview1);
            holder.tv1 = (TextView) convertView.findViewById(R.id.list_text1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.list_text2);
            holder.tvDate = (TextView) convertView.findViewById(R.id.list_senddate);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Travel travel = lists.get(position);

        String title = travel.getTitle();
        String content = travel.getDescription();
        String senddate = travel.getSenddate();
        // Title, description and date are set exactly as stored, with no shortening.
        holder.tv1.setText(title);
        holder.tv2.setText(content);
        holder.tvDate.setText(senddate);

        post(holder.tv1,position);
        // The context comes from parent because this adapter keeps no Context of its own.
        String pic = Const.prePath(parent.getContext())+travel.getLitpic();
        ImageLoader.getInstance().displayImage(pic,holder.image);
        return convertView;
    }
    private void post(final TextView tv1,final int position){

           }
}
