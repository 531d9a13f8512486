/*
 * Shows Travel entries with title, description and thumbnail in details_list_item rows. Images are
 * loaded through cn.dalrario.weinan.travel.util.ImageLoader rather than the Universal Image Loader
 * used by the other adapters. setTravels always replaces the contents, and getTravels returns the
 * adapter's live list.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.ImageLoader;
import cn.dalrario.weinan.travel.util.Const;

import java.util.ArrayList;
import java.util.List;

public class DetailsAdapter extends BaseAdapter {

    /**
     * This list is created once and never reassigned, so setTravels refills the same instance and
     * anyone holding the result of getTravels sees the change.
     */
    private List<Travel> lists = new ArrayList<Travel>();
    private Context context;
    public DetailsAdapter(Context context) {
        this.context = context;
    }

    public List<Travel> getTravels(){
        return lists;
    }
    /**
     * Clears and then adds, so a call with 3 items after an earlier call with 5 leaves 3 rows.
     */
    public void setTravels(List<Travel> lists){
        if(this.lists!=null){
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.details_list_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.details_pic);
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.details_title_tv);
            holder.tvBody = (TextView) convertView
                    .findViewById(R.id.details_body_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Travel travel = lists.get(position);
            String title=travel.getTitle();
            String content=travel.getDescription();

            // The image is requested before the texts are set; title and description are shown in
            // full, with no subString limit.
            String path = Const.prePath(context)+travel.getLitpic();
            ImageLoader.getInstance().loadImage(path, holder.imageView,true);

                 holder.tvTitle.setText(title);
                holder.tvBody.setText(content);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvBody;

    }
}
