/*
 * Lists downloadable Travel entries, each row showing title, description, thumbnail and a set of
 * buttons whose visibility depends on isLoaded at the row's position. Tapping download switches
 * the row to the in-progress button and starts DownloadService with the title, file name and
 * download path. Tapping look opens WebServiceActivity on the entry's see path. The caller owns
 * the loaded-state array: it needs at least one entry per item, and after swapping it with
 * setLoaded the caller must refresh the list before rows show the new state.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.WebServiceActivity;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.service.DownloadService;
import cn.dalrario.weinan.travel.util.Utils;
import cn.dalrario.weinan.travel.util.Const;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

    private List<Travel> result;
    private LayoutInflater inflater;
    private Context context;
    /**
     * This field is shared by both click handlers and overwritten on each tap, so only the latest
     * Intent is kept.
     */
    private Intent intent;
    int downLoadFileSize;
    /**
     * Indexed by list position, because getView reads isLoaded[position]; an array shorter than
     * the item list throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] isLoaded;
    public CountryAdapter(Context context,List<Travel> result,boolean[]loaded) {
        this.context=context;
        this.result=result;
        inflater=LayoutInflater.from(context);
        isLoaded = loaded;
    }
    public void setLoaded(boolean[] loaded){
        this.isLoaded = loaded;
    }

    @Override
    public int getCount() {
        return result.size();
    }
    @Override
    public Object getItem(int position) {
        return result.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null) {
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.countries, null);
            holder.title=(TextView)convertView.findViewById(R.id.city_title);
            holder.description=(TextView)convertView.findViewById(R.id.city_content);
            holder.down=(Button)convertView.findViewById(R.id.download);
            holder.downning=(Button)convertView.findViewById(R.id.downloading);
            holder.downed=(Button)convertView.findViewById(R.id.downloaded);
            holder.see=(Button)convertView.findViewById(R.id.look);
            holder.image=(ImageView)convertView.findViewById(R.id.city);
            convertView.setTag(holder);

        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        //添加下载所需要的控件
        if(isLoaded[position]) {   //已经下载,就设置button不可见
            holder.down.setVisibility(View.GONE);
            holder.downning.setVisibility(View.GONE);
            holder.downed.setVisibility(View.VISIBLE);
        }else{
            holder.down.setVisibility(View.VISIBLE);
            holder.downning.setVisibility(View.GONE);
            holder.downed.setVisibility(View.GONE);
            final Button btnning = holder.downning;
            final Button btn = holder.down;
            // Visibility changes made in the click live only in this row's views, and the next
            // getView for the row resets them from isLoaded. In loaded rows the download button is
            // hidden, so any listener left on it from earlier cannot fire.
            holder.down.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btn.setVisibility(View.GONE);
                    btnning.setVisibility(View.VISIBLE);

                    String downPath =  result.get(position).getDown();
                    // Utils.getFileName derives the name handed to the service from downPath.
                    String fileName = Utils.getFileName(downPath);
                    Log.i("fileName", fileName);
                    intent = new Intent(context,DownloadService.class);
                    intent.putExtra("title",result.get(position).getTitle());
                    intent.putExtra("fileName",fileName);
                    intent.putExtra("downPath", downPath);
                    context.startService(intent);

                }
            });
        }
        // This listener is bound for every row, loaded or not, and replaced on each bind so the
        // captured position matches the item shown.
        holder.see.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String seepath =  result.get(position).getSee();
                intent = new Intent(context,WebServiceActivity.class);
                intent.putExtra("seePath",seepath);
                context.startActivity(intent);
            }
        });
        holder.title.setText(result.get(position).getTitle());
        holder.description.setText(result.get(position).getDescription());
        // Rows without a litpic leave the ImageView as it is, which for a recycled row is the
        // image it last showed.
        if(result.get(position).getLitpic()!=null){
            String pic = Const.prePath(context)+result.get(position).getLitpic();
            ImageLoader.getInstance().displayImage(pic,holder.image);
        }
        return convertView;
    }

    class ViewHolder{
        TextView title;
        TextView description;
        Button down;
        Button downning;
        Button downed;
        Button see;
        ImageView image;
    }
}
