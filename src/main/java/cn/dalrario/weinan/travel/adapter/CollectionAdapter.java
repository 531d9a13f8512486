/*
 * Backs a swipe list of saved Travel entries by keeping its own list instead of ArrayAdapter's
 * storage, inflating details_list_item rows and binding title, description and thumbnail. Each
 * row's delete button asks the SwipeListView given at construction to close and then dismiss that
 * position, so the removal itself happens in that view's code. setLists either replaces or
 * appends, depending on the flag set by setOnTag. The adapter never calls notifyDataSetChanged
 * itself, so the caller must refresh the list after changing the data.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.swipelistview.SwipeListView;
import cn.dalrario.weinan.travel.util.Utils;
import cn.dalrario.weinan.travel.util.Const;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏页面列表的Adapter
 *
 */
public class CollectionAdapter extends ArrayAdapter<Travel> {
    /**
     * Backing list for getCount, getItem and getView; ArrayAdapter's own internal list is never
     * filled by this class.
     */
    private List<Travel> list = new ArrayList<Travel>();
    private SwipeListView mSwipeListView;
    /**
     * When true, the next setLists replaces the contents; when false it appends, so two calls with
     * 5 items each leave 10 rows.
     */
    private boolean onTag= false;
    private LayoutInflater inflater;


    public CollectionAdapter(Context context,
                             SwipeListView swipeListView) {
        // Resource id 0 is passed because getView inflates its own layout and never falls back to
        // ArrayAdapter's default view.
        super(context, 0);
        this.mSwipeListView = swipeListView;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setOnTag(boolean tag){
        this.onTag = tag;
    }

    public void setLists(List<Travel> lists){

        if(onTag){
            list.clear();
        }
        list.addAll(lists);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Travel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder as its tag, so findViewById runs only once for
        // each inflated row.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.details_list_item, parent,
                    false);
            holder.image = (ImageView) convertView.findViewById(R.id.details_pic);
            holder.tv1 = (TextView) convertView.findViewById(R.id.details_title_tv);
            holder.tv2 = (TextView) convertView.findViewById(R.id.details_body_tv);
            holder.deleteButton = (Button) convertView.findViewById(R.id.example_row_b_action_3);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final Travel travel = list.get(position);
        // 为每一个Item中的删除按钮添加一个点击事件，当被点击时，移除该项
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSwipeListView.closeAnimate(position);
                    mSwipeListView.dismiss(position);
                }
            });

            String str = travel.getTitle();
            // Title and description go through Utils.subString with limits 9 and 28 before
            // display.
            holder.tv1.setText(Utils.subString(str, 9));
            holder.tv2.setText(Utils.subString(travel.getDescription(),28));

             // With no litpic the ImageView is left untouched; otherwise the relative path gets
             // the server's address before it.
             if(travel.getLitpic()!=null){
                  String path = Const.prePath(getContext())+travel.getLitpic();
                  ImageLoader.getInstance().displayImage(path,holder.image);
              }
        return convertView;
    }

    class ImageLoadTask{
        String path;
        Bitmap bitmap;
    }


    class ViewHolder{
        ImageView image;
        TextView tv1;
        TextView tv2;
        private Button deleteButton;
        LinearLayout linear;
        HorizontalScrollView scrollView;
        int position;
    }
}
