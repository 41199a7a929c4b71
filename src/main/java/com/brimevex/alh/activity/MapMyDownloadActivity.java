/*
 * Lists the user's downloaded maps from MyMap.getAllMyMap, drawing each row through
 * DownloadItemCtl with the City that MapData finds for the map's id. Any MyMapDataChanged,
 * EvtRedPointChanged or EvtDownloadItemChanged event re-reads the list and redraws it. onResume
 * and onPause forward to the controller's resume and pause.
 */
package com.brimevex.alh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.entity.City;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.evt.EvtDownloadItemChanged;
import com.brimevex.alh.evt.EvtRedPointChanged;
import com.brimevex.alh.evt.MyMapDataChanged;
import com.brimevex.alh.map.MapData;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MapMyDownloadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mapmydownload);
		
		initTopBar();
		setTopBarRes(0, R.string.activity_mapmydownload, -1);
		
		initData();
		
		// Created before the adapter can draw, since getView builds holders and fills rows through
		// this instance.
		mDownloadItemCtl = new DownloadItemCtl(this);
		
		ListView list = (ListView) findViewById(android.R.id.list);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);

		View ft = LayoutInflater.from(this).inflate(R.layout.layout_bot_shadow, null);
        list.addFooterView(ft);

        EventBus.getDefault().register(this);
	}

    /**
     * Each handler replaces mMaps with a fresh MyMap.getAllMyMap result before notifying, so the
     * redraw uses the newly read list.
     */
    public void onEventMainThread(MyMapDataChanged e){
		initData();
        adapter.notifyDataSetChanged();
    }

	public void onEventMainThread(EvtRedPointChanged e){
		initData();
		adapter.notifyDataSetChanged();
	}

    public void onEventMainThread(EvtDownloadItemChanged e){
        initData();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
	
	MyAdapter adapter;

	public class MyAdapter extends BaseAdapter {
		Activity activity;
		private LayoutInflater inflater;

        public MyAdapter(Activity a) {
            activity = a;
            inflater = LayoutInflater.from(a);
        }

        public int getCount() {
            return mMaps == null ? 0 : mMaps.size();
        }

        public Object getItem(int position) {
            return mMaps.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

			DownloadItemCtl.SubViewHolder hold;
			
			if (convertView == null) {
				// SubViewHolder is an inner class of DownloadItemCtl, so it needs that instance to
				// be created.
				hold = mDownloadItemCtl.new SubViewHolder();
				convertView = inflater.inflate(R.layout.listitem_mymap, null);

				hold.root = convertView;
				hold.title = (TextView) convertView.findViewById(R.id.item_text);
				hold.rp = (ImageView) convertView.findViewById(R.id.item_redpoint);
				hold.statusbtn = (ImageView) convertView.findViewById(R.id.item_showmap);
				hold.stText = (TextView) convertView.findViewById(R.id.item_mapstatus);
				hold.delete = (ImageView) convertView.findViewById(R.id.item_delete);
				hold.sizeOrProg = (TextView) convertView.findViewById(R.id.item_mapsize);
				
				convertView.setTag(hold);
			} else {
				hold = (DownloadItemCtl.SubViewHolder) convertView.getTag();
			}

			MyMap map = mMaps.get(position);
			// A row stores only the map id; its City is looked up in MapData on every draw.
			City city = MapData.getInstance().findByCityMapId(map.mapid);
			// When the city is missing, the title says so and a recycled row keeps neither the
			// previous row's texts nor its actions.
			if (city != null) {
				// Rendering of a found city's row is handed to the same controller that receives
				// resume and pause.
				mDownloadItemCtl.setDownView(hold, map, city);
			} else {
				hold.title.setText("not found:" + map.mapid);
				hold.stText.setText("");
				hold.sizeOrProg.setText("");
				hold.root.setOnClickListener(null);
				hold.statusbtn.setOnClickListener(null);
				hold.stText.setOnClickListener(null);
				hold.delete.setOnClickListener(null);
			}

            return convertView;
        }
    }

	/**
	 * Replaced, not changed in place, by initData; getCount treats null as an empty list.
	 */
	List<MyMap> mMaps;
    private DownloadItemCtl mDownloadItemCtl;

    private void initData() {
		mMaps = MyMap.getAllMyMap();
	}
	
    //-------------------------------------------------------------> lifecycle

	@Override
	public void onResume() {
		super.onResume();
        // The controller already exists here because onCreate builds it before the screen can
        // resume.
        mDownloadItemCtl.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
        mDownloadItemCtl.pause();
	}

}
