/*
 * Shows travel packages as an expandable list. Each group row is a package title with an arrow
 * that shows whether it is open. Each child row, taken from childList at the same group index, is
 * a booking option with its current price and a struck-through original price. Tapping a child's
 * book image saves the option's ids and name through ShardUtils, then opens TravelBookActivity.
 * When no "mid" value is stored, a CommonDialog first offers anonymous booking or a switch to
 * MainActivity's login screen.
 */
package cn.dalrario.weinan.travel.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.map.CommonDialog;
import cn.dalrario.weinan.travel.MainActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.TravelBookActivity;
import cn.dalrario.weinan.travel.bean.Packageat;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * groupList.get(i) is the header for childList.get(i); the constructor replaces both initial
	 * lists with the lists passed in, keeping references to them.
	 */
	private List<Packageat> groupList = new ArrayList<Packageat>();// 定义一个List数据，用来装载父节点数据。
	private List<List<Packageat>> childList = new ArrayList<List<Packageat>>();// 定义一个List数据，用来装载子节点数据。
	/**
	 * These view fields are reassigned on every getView or getChildView call, so they only point
	 * at the most recently bound row.
	 */
	private ImageView img;
	private ImageView bookImage;
	private Context context;
	private LayoutInflater inflater;
	private TextView tv;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private Dialog confirmDialog;

	public OrderExpandableAdapter(final Context context,
			List<Packageat> groupList, List<List<Packageat>> childList) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
		inflater = LayoutInflater.from(context);
	}

	public List<Packageat> getGroupPackeat() {
		return groupList;
	}

	/**
	 * Appends to groupList only and does not notify; getChildrenCount reads childList at the same
	 * index, so each added group needs a matching child list.
	 */
	public void setGroupPackeat(ArrayList<Packageat> lists) {
		this.groupList.addAll(lists);
	}

	// 获取某一个项目中的子节点所需要使用的数据
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);

	}

	// 获取某一个项目中的子节点的Id,传一组一个不能重复的id给它，以便用来标识
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within their group, which matches hasStableIds returning
		// false.
		return childPosition;
	}

	// 获取某一个节点的孩子的View条目对象，这里就是获取每一个childList中的View条目对象，然后显示拿到的数据
	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jiazai, null);
		}

		tv1 = (TextView) convertView.findViewById(R.id.jiazai_text1);
		tv2 = (TextView) convertView.findViewById(R.id.jiazai_text2);
		tv3 = (TextView) convertView.findViewById(R.id.jiazai_text3);
		// The strike-through paint flag makes the original price show as a crossed-out old price
		// next to the current one.
		tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		bookImage = (ImageView) convertView.findViewById(R.id.jiazai_img1);
		bookImage.setImageResource(R.drawable.button_12);
		tv1.setText(childList.get(groupPosition).get(childPosition).getTyname());
		tv2.setText(childList.get(groupPosition).get(childPosition).getXprice());
		tv3.setText(childList.get(groupPosition).get(childPosition).getYprice());

		// A new listener is attached on every bind, so a recycled row books the option at its
		// current positions and not the ones it was first built for.
		bookImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's context must be an Activity, because the booking intents below are
				// started from it.
				final Activity currentActivity = (Activity) v.getContext();
				ShardUtils.setPrefString(
						context,
						"tcid",
						childList.get(groupPosition).get(childPosition)
								.getTcid());
				ShardUtils.setPrefString(
						context,
						"type_id",
						childList.get(groupPosition).get(childPosition)
								.getType_id());
				ShardUtils
						.setPrefString(
								context,
								"title",
								childList.get(groupPosition).get(childPosition)
										.getTyname());
				// When getPrefString returns the empty default for "mid", the user must choose in
				// the dialog; otherwise the else branch opens the booking screen at once.
				if (ShardUtils.getPrefString(context, "mid", "").equals("")) {
					CommonDialog.Builder builder = new CommonDialog.Builder(context);
					builder.setMessage("确认以匿名的方式预订？");
					builder.setTitle("提示");
					builder.setPositiveButton("",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									 	// Uses the same extras as the direct path below: aid_title
									 	// from CacheUtil.bookCache, plus the option's name and
									 	// current price.
									 	Intent intent = new Intent(currentActivity,TravelBookActivity.class);
									    dialog.dismiss();
										intent.putExtra("aid_title", CacheUtil.bookCache.get("aid_title"));
										intent.putExtra("book_title", childList.get(groupPosition).get(childPosition).getTyname());
										intent.putExtra("price",childList.get(groupPosition).get(childPosition).getXprice());
										currentActivity.startActivity(intent);
								}
							});

					builder.setNegativeButton("",
							new DialogInterface.OnClickListener() {
								private String flag;

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(context,
											MainActivity.class);
									// MainActivity receives loginFragment_key 3, and the "goto"
									// preference is set from CacheUtil.flagCache's "flag" entry.
									intent.putExtra("loginFragment_key", 3);
									ShardUtils.setPrefString(currentActivity,
											"goto", flag = CacheUtil.flagCache
													.get("flag"));
									Log.i("898585", flag);
									context.startActivity(intent);
								}
							});

					confirmDialog = builder.create();
					confirmDialog.show();
				} else {
					Log.i("aid_title", CacheUtil.bookCache.get("aid_title"));
					Intent intent = new Intent(currentActivity,
							TravelBookActivity.class);
					intent.putExtra("aid_title",
							CacheUtil.bookCache.get("aid_title"));
					intent.putExtra("book_title",
							childList.get(groupPosition).get(childPosition)
									.getTyname());
					intent.putExtra("price",
							childList.get(groupPosition).get(childPosition)
									.getXprice());
					currentActivity.startActivity(intent);
				}

			}
		});
		return convertView;

	}

	// 获取某一个父节点中孩子的个数 getChildrenCount()
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null inner list counts as a group with no children.
		return childList.get(groupPosition) == null ? 0 : childList
				.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	// 获取某一个父节点的id
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 获取某一个父节点的View视图，即设置从groupList中拿到的数据值，View实体化我们自定义的条目样式
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dongtai, null);
		}

		tv = (TextView) convertView.findViewById(R.id.text);
		img = (ImageView) convertView.findViewById(R.id.img1);
		tv.setText(groupList.get(groupPosition).getTitle());

		// The arrow image is set from isExpanded on every bind, so a recycled group row does not
		// keep the previous group's arrow.
		if (isExpanded) {
			img.setImageResource(R.drawable.button_10);
		} else {
			img.setImageResource(R.drawable.button_11);
		}

		return convertView;
	}

	// id是否稳定
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift when the lists change, so they are reported as
		// unstable.
		return false;
	}

	// 子节点是否可选中
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
