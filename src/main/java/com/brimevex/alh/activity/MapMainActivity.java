/*
 * Shows the continent list held by the MapData singleton, with a red point on continents flagged
 * for one and a badge counting new downloaded maps. onCreate adds the progress overlay, loads the
 * cached continents, wires the list and buttons, registers on the EventBus and then starts a
 * server refresh. A successful refresh is stored back into MapData and re-read through getData, so
 * red points are computed again. Red-point events and onResume redraw both the list and the badge,
 * and onDestroy unregisters and writes MapData to file.
 */
package com.brimevex.alh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.entity.Continent;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.evt.EvtRedPointChanged;
import com.brimevex.alh.map.MapData;
import com.prironia.ewash.view.framework.weight.ProgressView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMainActivity extends BaseActivity {

	private View myMapFLayout;
	private TextView myMapFNum;

	private ProgressView progressView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mapmain);

		initTopBar();
		setTopBarRes(0, R.string.activity_mapmain, -1);

		// Must run before refreshData at the end of onCreate, because it creates the progressView
		// that refreshData shows, and before the adapter draws, so mContinents already holds the
		// cached list.
		initData();
		
		ListView list = (ListView) findViewById(android.R.id.list);
		
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MapCountryActivity.startActivity(MapMainActivity.this, position, 0);
			}
		});

		final View ft = LayoutInflater.from(this).inflate(R.layout.layout_bot_shadow,
                null);
        // Passing false for isSelectable keeps the shadow footer out of item clicks.
        list.addFooterView(ft, null, false);
		
		findViewById(R.id.map_mymap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MapMainActivity.this, MapMyDownloadActivity.class));
			}
		});
		
		myMapFLayout = findViewById(R.id.map_mymap_num_layout);
		myMapFNum = (TextView) findViewById(R.id.map_mymap_num);
		// Must follow the two findViewById calls above, since it writes to both views.
		setNewMyMapNum();

        EventBus.getDefault().register(this);
        refreshData();
	}

	private void setNewMyMapNum() {
		long newCount = MyMap.computNewMyMapCount();
		// A count of 0 hides the whole badge; a count of 3 shows it with the text 3.
		if(newCount == 0) myMapFLayout.setVisibility(View.GONE);
		else {
			myMapFLayout.setVisibility(View.VISIBLE);
			myMapFNum.setText(String.valueOf(newCount));
		}
	}
	
	public static class ListItemView { // 自定义控件集合
		public TextView title;
		public ImageView rp;
	}

	public class MyAdapter extends BaseAdapter {
		Activity activity;
		private LayoutInflater inflater;

		public MyAdapter(Activity a) {
			activity = a;
			inflater = LayoutInflater.from(a);
		}

		public int getCount() {
			return mContinents == null ? 0 : mContinents.size();
		}

		public Object getItem(int position) {
			return mContinents.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ListItemView holder kept as the view tag, so findViewById
		 * runs only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemView hold;

			if (convertView == null) {
				hold = new ListItemView();
				convertView = inflater.inflate(R.layout.listitem_mapmain, null);
				hold.title = (TextView) convertView.findViewById(R.id.item_text);
				hold.rp = (ImageView) convertView.findViewById(R.id.item_redpoint);
				convertView.setTag(hold);
			} else {
				hold = (ListItemView) convertView.getTag();
			}

			Continent con = mContinents.get(position);
			hold.title.setText(con.getCombinedName());
			// Visibility is set in both branches because a recycled row may still show the
			// previous continent's red point.
			if (con.isRedPoint()) {
				hold.rp.setVisibility(View.VISIBLE);
			} else {
				hold.rp.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
	    EventBus.getDefault().unregister(this);
	    super.onDestroy();
        // Saves MapData's state, including continents stored by a successful refresh.
        MapData.getInstance().writeToFile();
    }

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		setNewMyMapNum();
	};

	public void onEventMainThread(EvtRedPointChanged e){
		adapter.notifyDataSetChanged();
		setNewMyMapNum();
	}

	@Override
	protected void onTopBarClick(View v, boolean isLeft) {
		// The right top-bar button re-fetches the continent list; the left one keeps the base
		// behaviour.
		if(!isLeft){
			refreshData();
		}else{
			super.onTopBarClick(v, isLeft);
		}
	}

	//-------------------------------------------------------------> datas

	private MyAdapter adapter;
	private List<Continent> mContinents = new ArrayList<Continent>();
	
	private void initData() {
		FrameLayout root = (FrameLayout)findViewById(R.id.map_main);
		progressView = new ProgressView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT
				, LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		root.addView(progressView, lp);
		progressView.setVisibility(View.GONE);
		
		getData();
	}
	
	private void getData(){
		MapData.getInstance().computeCityRpOrNewVersionRp();
        // Replaces the reference instead of filling the old list; the adapter reads mContinents on
        // every call, so it sees the new list after notifyDataSetChanged.
        mContinents = MapData.getInstance().getContinents();
	}
	
	private void refreshData() {
		progressView.setVisibility(View.VISIBLE);

		AsyncTask<String, Void, List<Continent>> task = new AsyncTask<String, Void, List<Continent>>(){
			@Override
			protected List<Continent> doInBackground(String... params) {
				String url = params[0];
				List<Continent> list = null;
				String ret = MapData.getInstance().connServerForResult(url, 30000);
				// TextUtils.isEmpty also covers a null reply, which leaves list null.
				if(!TextUtils.isEmpty(ret)){
					try {
						JSONObject jo = new JSONObject(ret);
						int code = jo.getInt("code");
						// Only code 0 is parsed; any other code, like a JSONException, returns
						// null.
						if(code == 0){
							JSONArray ja = jo.getJSONArray("continents");
							list = Continent.parseAll(ja);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return list;
			}
			
			@Override
			protected void onPostExecute(List<Continent> result) {
				// A null result keeps the current list and only hides the progress overlay.
				if(result == null){
					progressView.setVisibility(View.GONE);
				}else{
					// Stores the new list in MapData, then getData re-reads it with red points
					// recomputed before the rows redraw.
					MapData.getInstance().setContinents(result);
					getData();
					adapter.notifyDataSetChanged();
					progressView.setVisibility(View.GONE);
				}
			}
		};
		task.execute("http://downloads.example/offlinemaps/v1/cities_list_android.json");
	}
}
