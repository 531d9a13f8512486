/*
 * Backs a list of the user's orders. getView inflates a detailsorder row only when no recycled
 * view is given, keeps its child views in a ViewHolder stored as the view's tag, and fills them
 * from the Order at that position. It loads the picture through ImageLoader and turns the order's
 * state code into a status label. setonTag decides whether the next setTravels call replaces or
 * extends the shared list, while setData and remove change one order in place and then ask the
 * view to redraw.
 */
package cn.dalrario.weinan.travel.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.OrderDetails;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Order;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderDetailsAdapter extends BaseAdapter{
	private OrderDetails context;
	private ArrayList<Order> list;
	private LayoutInflater minflater;
	/**
	 * When true, setTravels clears the list before adding, so a refresh replaces the rows; when
	 * false, new rows are appended after the existing ones.
	 */
	private boolean tag;
	public OrderDetailsAdapter(OrderDetails context, ArrayList<Order> list){
		this.context = context;
		this.list = list;
		minflater = LayoutInflater.from(context);
	}
	//获得总的数据的条数
	@Override
	public int getCount() {
		return list.size();
	}
	//根据指定的条目获得数据
	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		// Only a freshly inflated row needs findViewById; a recycled row brings its holder back
		// through getTag.
		if(convertView == null){
			convertView = minflater.inflate(R.layout.detailsorder, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.imag = (ImageView) convertView.findViewById(R.id.imag);
			holder.newprice = (TextView) convertView.findViewById(R.id.newprice);
			holder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
			holder.data = (TextView) convertView.findViewById(R.id.text_time);
			holder.state = (TextView) convertView.findViewById(R.id.pay_state);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = list.get(position);
		holder.title.setText(order.getDname());
		holder.content.setText(order.getDescription());
		  String url = order.getPic();
		  ImageLoader.getInstance().displayImage(url, holder.imag);
		  holder.newprice.setText(order.getXprice());
		  holder.oldprice.setText(order.getYprice());
		  holder.data.setText(order.getOrderDate());
		  String sat = order.getState();
		  // State codes map to labels: 0 unpaid, 1 paid, 3 or 4 consumed, 7 refund requested, 2
		  // refunded. Any other code leaves the label the recycled row showed last.
		  if(sat.equals("0") ){
			    holder.state.setText("未付款");
			  }else if(sat.equals("1") ){
				holder.state.setText("已付款");
			  }else if(sat.equals("3") || sat.equals("4")){
			    holder.state.setText("已消费");
			  }else if(sat.equals("7") ){
				 holder.state.setText("申请退款中");
			 }else if(sat.equals("2") ){
				 holder.state.setText("已退款");
			 }
		return convertView;
	}
	 /**
	  * Neither branch notifies the adapter, so the list shows the new rows only after
	  * notifyDataSetChanged is called.
	  */
	 public void setTravels(ArrayList<Order> lists) {
			if(tag==true){
				this.list.clear();
			}
			this.list.addAll(lists);
			}
	 public void setonTag(boolean tag){
		 this.tag = tag;
	 } 
	 public void remove(int position){
		 list.remove(position);
		 notifyDataSetChanged();
	 }
	 /**
	  * index is a decimal position string; for example "2" sets the third order to state 7, which
	  * getView then labels as refund requested. Text that is not a number makes parseInt throw
	  * NumberFormatException.
	  */
	 public void setData(String index){
		 int inde =Integer.parseInt(index);
		 Log.i("qqq",list.size()+"");
		 list.get(inde).setState("7");
		 this.notifyDataSetInvalidated();
		  
	 }
	static class ViewHolder{
		TextView title;
		TextView content;
		ImageView imag;
		TextView newprice;
		TextView oldprice;
		TextView data;
		TextView state;
		
	}
}
