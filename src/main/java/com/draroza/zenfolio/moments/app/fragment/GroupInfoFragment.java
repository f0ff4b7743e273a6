/*
 * Lists information items for a group. In onActivityCreated, if the host activity implements the
 * nested GroupInfoFragmentDataProvider, the fragment passes that activity's GroupInfoProvider and
 * ImageLoader to GroupInfoAdapter. Tapping a clickable item opens its description text as a URL
 * through the base activity.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.adapter.GroupInfoAdapter;
import com.draroza.zenfolio.moments.app.core.GroupInfoProvider;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.InfoItem;

public class GroupInfoFragment extends BaseMomentsFragment {

	private ListView mListViewInfo;
	private GroupInfoAdapter mGroupInfoAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_group_info, container, false);
		
		mListViewInfo = (ListView)v.findViewById(R.id.listViewInfo);
		
		mGroupInfoAdapter = new GroupInfoAdapter(inflater);
		mListViewInfo.setAdapter(mGroupInfoAdapter);
		
		mListViewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row is cast to InfoItem. For clickable rows the description doubles as the
				// URL handed to showUrl.
				InfoItem item = (InfoItem)parent.getItemAtPosition(position);
				
				// show appropriate activity
				if (item.isClickable()) {
					getBaseActivity().showUrl(item.getDescription().toString());
				}
			}
			
		});
		
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentActivity activity = getActivity();
		
		// provide data provider for group info adapter
		if (activity instanceof GroupInfoFragmentDataProvider) {
			
			// If the activity does not implement the interface, the adapter is never initialized.
			GroupInfoFragmentDataProvider dataProvider = (GroupInfoFragmentDataProvider)activity;
			GroupInfoProvider groupInfoProvider = dataProvider.getGroupInfoProvider();
			ImageLoader imageLoader = dataProvider.getImageLoader();
			
			mGroupInfoAdapter.initialize(groupInfoProvider, imageLoader);
		}
		
		// update view
		onUpdateView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Host activities implement this to supply the info provider and image loader used by the
	 * adapter.
	 */
	public interface GroupInfoFragmentDataProvider {
		
		public GroupInfoProvider getGroupInfoProvider();
		public ImageLoader getImageLoader();
		
	}

	/**
	 * Does nothing here; the list's data comes only from the adapter initialization above.
	 */
	@Override
	public void onUpdateView() {
		
	}
}
