/*
 * Owns its Travel list, which setTravels replaces or extends according to the tag flag, and
 * getTravels exposes it directly. Each row shows title, description and send date, and its
 * thumbnail comes from the server prefix joined with litpic. Views are recycled through a
 * ViewHolder.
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
import cn.dalrario.weinan.travel.util.Const;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Travel list rows showing title, description, send date and a thumbnail.
 */
public class TravelListAdapter extends BaseAdapter{
	private String tile;
	private String cont;
	private List<Travel> lists = new ArrayList<Travel>();
	/**
	 * false by default, so batches are appended until setonTag(true) is called.
	 */
	private boolean tag = false;
	private Context context;
	private LayoutInflater inflater;
	public TravelListAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * The flag stays set, so every later batch uses the same mode until it is changed again.
	 */
	public void setonTag(boolean tag){
		this.tag = tag;
	}
	/**
	 * Returns the live list, so the caller's edits change the adapter's data.
	 */
	public List<Travel> getTravels(){
		return lists;
	}
	/**
	 * With tag set, the batch replaces the rows; otherwise it is appended. No change notification
	 * is sent here.
	 */
	public void setTravels(List<Travel> list){
		// Example: with three rows, a batch of two leaves two rows when tag is true and five when
		// it is false.
		if(tag)
		{
			lists.clear();
		}
		lists.addAll(list);
	}
	@Override
	public int getCount()
	{
		return lists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
	   ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imgview1);
			holder.tv1 = (TextView) convertView.findViewById(R.id.list_text1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.list_text2);
			holder.tvDate = (TextView) convertView.findViewById(R.id.list_senddate);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes the owned list directly; no header offset is applied here.
		Travel travel = lists.get(position);
		 String title = travel.getTitle();
		 String content =travel.getDescription();
		 String senddate = travel.getSenddate();
		 holder.tv1.setText(title);
		 holder.tv2.setText(content);
		 holder.tvDate.setText(senddate);
		 post(holder.tv1,position);
		 // Here litpic is treated as a path on the server, unlike PhotoGridViewAdapter,
		 // which uses it whole.
		 String url =Const.prePath(context) + travel.getLitpic();
		 ImageLoader.getInstance().displayImage(url, holder.image);
		return convertView;
	}
	static class ViewHolder
	{ 
		ImageView image;
		TextView tv1;
		TextView tv2;
		TextView tvDate;
	}
	private void post(TextView tv1, int position) {
		
	}
}
