/*
 * Shows limited-time purchase offers. Each offer is a HashMap of strings keyed by title,
 * description, price, market_price, status, seller_number, number and litpic. getView binds a
 * recycled purchase_item row through a ViewHolder, works out the sold percentage for a progress
 * bar and its label, and switches between two layouts by status. Rows enter only through
 * setTravels, which setonTag turns into replace or append, while clear empties the list and
 * redraws.
 */
package cn.dalrario.weinan.travel.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PurAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> purchaselist = new ArrayList<HashMap<String, String>>();
	private FragmentActivity activity;
	private HashMap<String, String> hashmap;
	private boolean flag;
	private String state;
	private ArrayList<HashMap<String, String>> list;
	public PurAdapter(FragmentActivity activity,ArrayList<String> list)
	{
		this.activity =activity;
		this.inflater = LayoutInflater.from(activity);
	}
	//获得总的数据的条数
	@Override
	public int getCount() {
		return purchaselist == null ? 0 : purchaselist.size();
	}
	//根据指定的条目获得数据
	@Override
	public Object getItem(int position) {
		return purchaselist.get(position);
	}
	//根据指定的条目获得该条目的id
	@Override
	public long getItemId(int position) {
		return position;
	}
	//获取指定条目的view对象  该view 对象就是我们设计的条目
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.purchase_item, null);
			holder = new ViewHolder();
			holder.imag = (ImageView) convertView.findViewById(R.id.purchase_imag);
			holder.title = (TextView) convertView.findViewById(R.id.purchase_title);
			holder.content = (TextView) convertView.findViewById(R.id.purchase_content);
			holder.newprice = (TextView) convertView.findViewById(R.id.purchase_new);
			holder.oldprice = (TextView) convertView.findViewById(R.id.purchase_old);
			holder.ordernum = (TextView) convertView.findViewById(R.id.text);
			holder.finish = (TextView) convertView.findViewById(R.id.text_order);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.purchase_progress);
			holder.rela1 = (RelativeLayout) convertView.findViewById(R.id.state1);
			holder.order = (TextView) convertView.findViewById(R.id.purchase_order);
			holder.rela2 = (RelativeLayout) convertView.findViewById(R.id.state2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// hashmap is a field, so after each call it still holds the data of the last row bound.
		hashmap = purchaselist.get(position);
		  holder.title.setText(hashmap.get("title"));
		  holder.content.setText(hashmap.get("description"));
		  holder.newprice.setText(hashmap.get("price"));
		  holder.oldprice.setText(hashmap.get("market_price"));
		  String state = hashmap.get("status");
		  // seller_number and number must both parse as floats; a missing key or text that is not
		  // a number makes parseFloat throw.
		  float sold = Float.parseFloat(hashmap.get("seller_number"));
		  float total = Float.parseFloat(hashmap.get("number"));
		  // Example: 30 sold of 120 gives 30/120*100 = 25, so the bar is set to 25 and the label
		  // reads 25%.
		  holder.progress.setProgress(Math.round((sold/total*100)));
		  holder.finish.setText("已抢购"+Math.round((sold/total*100))+"%");
		  String url = hashmap.get("litpic");
		  ImageLoader.getInstance().displayImage(url, holder.imag);
		  // "do" shows the first layout with the quota line and an unselected "coming soon"
		  // button. "doing" and "none" show the second layout, with the button selected as "buy
		  // now" or unselected as "sold out". Any other status leaves the recycled row as it was.
		  if(state.equals("do")){
			    holder.rela1.setVisibility(View.VISIBLE);
			    holder.rela2.setVisibility(View.GONE);
			    holder.order.setSelected(false);
				holder.order.setText("即将抢购");
				 holder.ordernum.setText("限时订购数量"+hashmap.get("number")+"件");
			  }else if(state.equals("doing") ){
				  holder.rela2.setVisibility(View.VISIBLE);
				 holder.rela1.setVisibility(View.GONE);
				  holder.order.setSelected(true);
				  holder.order.setText("立即抢购");
			  }else if(state.equals("none") ){
				 holder.rela2.setVisibility(View.VISIBLE);
				 holder.rela1.setVisibility(View.GONE);
				  holder.order.setSelected(false);
				  holder.order.setText("抢光了");
			  }
		return convertView;
	}
	static class ViewHolder{
		ProgressBar progress;
		TextView title;
		TextView content;
		ImageView imag;
		TextView newprice;
		TextView oldprice;
		TextView ordernum;
		TextView finish;
		RelativeLayout rela1;
		TextView order;
		RelativeLayout rela2;
	}
	 public void setTravels(ArrayList<HashMap<String, String>> lists) {
				// flag true clears the list first, so a refresh replaces the rows; false appends
				// the new rows; neither case notifies the view.
				if(flag){
					this.purchaselist.clear();
				}
				this.purchaselist.addAll(lists);
			}
	 public ArrayList<HashMap<String, String>> getTravel(){
		 return purchaselist;
	 }
	 public void setonTag(boolean tag){
		 this.flag = tag;
	 }
     /**
      * Unlike setTravels, this redraws at once through notifyDataSetChanged.
      */
     public void clear(){
    	 purchaselist.clear();
    	 notifyDataSetChanged();
     }
	 
}
