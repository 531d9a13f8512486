/*
 * Feeds a photo grid from a list of Travel items, loading each item's litpic URL into a recycled
 * photo_girlview cell through ImageLoader. setOnTag decides whether setData replaces the current
 * items or appends new ones, and getDatas returns the backing list itself.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter
{

	private List<Travel> datas = new ArrayList<Travel>();
	private LayoutInflater inflater;
	
	/**
	 * True makes the next setData clear the list before adding; false, the default, appends.
	 */
	private boolean tag = false;
	public PhotoGridViewAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}
	public List<Travel> getDatas(){
		return datas;
	}
	/**
	 * Does not notify the adapter; call notifyDataSetChanged afterwards to redraw the grid.
	 */
	public void setData(List<Travel> lists){
		if(tag == true){
			this.datas.clear();
		}
		this.datas.addAll(lists);
	}
	public void setOnTag(boolean tag){
		this.tag = tag;
	}
	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DefaultPhotoHolder holder;
		// Inflation and view lookup happen only for new cells; recycled cells reuse the holder
		// from their tag.
		if (convertView == null)
		{
			Log.i("getView", "getView");
			holder = new DefaultPhotoHolder();
			convertView = inflater.inflate(R.layout.photo_girlview, null);
			holder.imageview = (ImageView) convertView.findViewById(R.id.id_img1);
			holder.check = (ImageView) convertView.findViewById(R.id.duihao);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (DefaultPhotoHolder) convertView.getTag();
		}
	
        Log.i("Listpic url",position+"");
		String url = datas.get(position).getLitpic();
		ImageLoader.getInstance().displayImage(url, holder.imageview);
		
		return convertView;
	}

	public static class DefaultPhotoHolder
	{
		public ImageView imageview;
		
		public ImageView check;
	}
	

}
