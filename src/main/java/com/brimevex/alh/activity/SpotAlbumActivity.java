/*
 * Shows a grid of the spots of one map, found from the map id in the launching intent, and opens
 * the spot viewer when a cell is tapped. onCreate resolves the map and its city and closes the
 * screen if either is missing. It then builds the adapter before calSpots fills the shared spots
 * list, because calSpots notifies that adapter. The top bar's right button toggles a hidden filter
 * menu whose two entries refill the list. The adapter reads that same list for its count and
 * cells, and loads each cover image from the map's folder in local storage.
 */
package com.brimevex.alh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brimevex.alh.ALHApplication;
import com.brimevex.alh.R;
import com.brimevex.alh.entity.City;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.MyMapExt;
import com.brimevex.alh.map.MapData;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpotAlbumActivity extends BaseActivity {

	/**
	 * Intent extra key that startActivity writes and onCreate reads back.
	 */
	private final static String MY_MAP_ID = "my_map_id";
	private MyMapExt mMyMap;
	private GridView gridview;
	private MyAdapter adapter;
	/**
	 * Spots currently shown; the adapter and the click listener both index into this list, so a
	 * grid position maps to the same spot in both.
	 */
	private List<MyMapExt.beauty_spots> spots=new ArrayList<MyMapExt.beauty_spots>();
	private View mMenu;

	public static void startActivity(Activity activity,String mapid){
		Intent i=new Intent(activity,SpotAlbumActivity.class).putExtra(MY_MAP_ID,mapid);
		activity.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spotalbum);
		initTopBar();
		setTopBarRes(0, R.string.activity_mapmain, R.drawable.a_btn_more2_sel);
		
		// A null id or an unknown map leaves mMyMap null, which finishes the activity before any
		// view is built.
		String mymapId=getIntent().getStringExtra(MY_MAP_ID);
		if(mymapId!=null){
			MyMapExt map=MyMap.getMyMapExt(mymapId);
			if(map!=null){
				mMyMap=map;
			}
		}
		if(mMyMap==null){
			finish();
			return;
		}
		
		// The city lookup uses the same id, and its Chinese name becomes the title, so a map
		// without a city also ends the screen.
		City city=MapData.getInstance().findByCityMapId(mymapId);
		if(city==null){
			finish();
			return;
		}
		setTitleText(city.getChineseName());
		
		gridview = (GridView) findViewById(android.R.id.list);
		adapter=new MyAdapter(this);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				MyMapExt.beauty_spots sp=spots.get(position);
				SpotShowActivity.startActivity(SpotAlbumActivity.this,mMyMap.mapid,sp.id);
				
			}
		});
		
		// Must follow setAdapter because calSpots calls adapter.notifyDataSetChanged; null loads
		// every spot unfiltered.
		calSpots(null);
		initFilter();
		
	}
	
	@Override
	protected void onTopBarClick(View v, boolean left) {
		// The right button toggles the filter menu, which relies on initFilter having set mMenu;
		// the left button keeps the base behaviour.
		if(!left){
			if(mMenu.getVisibility()==View.GONE){
				mMenu.setVisibility(View.VISIBLE);
			}else{
				mMenu.setVisibility(View.GONE);
			}
		}else{
			super.onTopBarClick(v, left);
		}
	}
	
	private void initFilter() {
        mMenu = findViewById(R.id.mymap_menu);
        mMenu.setVisibility(View.GONE);
        // Tapping the menu backdrop only hides it and leaves the current filter in place.
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.setVisibility(View.GONE);
            }
        });
        
        View le=mMenu.findViewById(R.id.menu_left);
        View ri=mMenu.findViewById(R.id.menu_right);
        
        le.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	calSpots("人文景观");
                mMenu.setVisibility(View.GONE);
            }
        });
        
        ri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	calSpots("餐馆");
                mMenu.setVisibility(View.GONE);
            }
        });
    }

	/**
	 * Rebuilds spots from mMyMap in order. With null it copies every spot; otherwise it keeps only
	 * those whose properties string equals prop exactly. For example, with five spots of which two
	 * carry the left entry's label, the grid drops to two cells.
	 */
	private void calSpots(String prop){
		spots.clear();
		if(prop==null){
			spots.addAll(mMyMap.getSpots());
		}else{
			for(MyMapExt.beauty_spots s:mMyMap.getSpots()){
				if(s.properties.equals(prop))spots.add(s);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	
	public class MyAdapter extends BaseAdapter {

		Activity activity;
		private LayoutInflater inflater;

		public MyAdapter(Activity a) {
			activity = a;
			inflater = LayoutInflater.from(a);
		}

		public int getCount() {
			// Reports zero while no map is loaded.
			return mMyMap==null?0:spots.size();
		}

		public Object getItem(int position) {
			return spots.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, so an id names a different spot after the filter
			// changes.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Holder hold;
			// Only new cells inflate the layout and look up the three child views; recycled cells
			// reuse the Holder stored in their tag.
			if (convertView == null) {
				hold = new Holder();
				convertView = inflater.inflate(
						R.layout.listitem_spotalbum, null);
				hold.image = (ImageView) convertView
						.findViewById(R.id.spot_i);
				hold.title = (TextView) convertView
						.findViewById(R.id.spot_title);
				hold.num = (TextView) convertView
						.findViewById(R.id.spot_num);
				
				convertView.setTag(hold);
			} else {
				hold = (Holder) convertView.getTag();
			}

			MyMapExt.beauty_spots sp=spots.get(position);
			hold.title.setText(sp.name);
			// The number label shows how many images the spot has.
			hold.num.setText(String.valueOf(sp.getImages().size()));
			
			String mapPath = StorageUtils.getMapPath()+ File.separator + mMyMap.mapid;
			String fileUri = "file://" + mapPath + File.separator + sp.album_cover;
			ImageLoader.getInstance().displayImage(fileUri, hold.image, 
					ALHApplication.displayImageOptions);

			return convertView;
		}

		private final class Holder {
			public ImageView image;
			public TextView title,num;
		}

	}

}
