/*
 * Inflates the circum list layout, looks up its ListView, runs initView and then attaches the
 * adapter field to the list. Because initView runs first, whatever it assigns to the adapter field
 * is what the list receives; onClick takes no action on any view.
 */
package cn.dalrario.weinan.travel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.DetailsAdapter;

public class CircumListFragment extends Fragment implements View.OnClickListener{
	private ListView mListView;
	private DetailsAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.circum_fragment_listview, null);
		mListView = (ListView) view.findViewById(R.id.comment_list);
		initView();
		mListView.setAdapter(adapter);
		return view;
	}

	private void initView() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
