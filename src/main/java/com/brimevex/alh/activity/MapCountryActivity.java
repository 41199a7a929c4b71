/*
 * Lists the countries of one continent as expandable groups, with their cities as child rows whose
 * download state is drawn through DownloadItemCtl. The continent index and an optional country
 * index arrive as intent extras. initData must run before the adapter and expandGroup read
 * mCurContinent and expandIdx. The activity is registered on EventBus from onCreate until
 * onDestroy, and map data, red point and download events each refresh the list on the main thread;
 * the red point event also refreshes the new-map badge. mDownloadItemCtl is resumed and paused
 * together with the activity.
 */
package com.brimevex.alh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.entity.City;
import com.brimevex.alh.entity.Continent;
import com.brimevex.alh.entity.Country;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.evt.EvtDownloadItemChanged;
import com.brimevex.alh.evt.EvtRedPointChanged;
import com.brimevex.alh.evt.MyMapDataChanged;
import com.brimevex.alh.map.MapData;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MapCountryActivity extends BaseActivity {
    private static final String TAG = "MapCountryActivity";
    
    protected static final String CONTINENT = "continentIdx";
    protected static final String COUNTRYIDX = "contryIdx";
    
    private DownloadItemCtl mDownloadItemCtl;
    
    private Handler mMainHandler = new Handler() {};
    private Continent mCurContinent;
    private ExpandableAdapter adapter;
    
    /**
     * Index of the group expanded on open; it stays 0 unless the country extra is present.
     */
    private int expandIdx = 0;
    private View myMapFLayout;
    private TextView myMapFNum;
    
    private Context mContext;
    
    public static void startActivity(Activity activity, int position, int cpos) {
        Intent intent = new Intent(activity, MapCountryActivity.class);
        intent.putExtra(CONTINENT, position);
        // A negative cpos leaves the extra out, so the receiver falls back to expanding group 0.
        if (cpos >= 0) {
            intent.putExtra(COUNTRYIDX, cpos);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_mapcountry);
        initTopBar();
        setTopBarRes(0, R.string.activity_mapmain, -1);
        initData();
        mDownloadItemCtl = new DownloadItemCtl(this);
        ExpandableListView expandlist = (ExpandableListView) findViewById(android.R.id.list);

        adapter = new ExpandableAdapter(this, mMainHandler);
        expandlist.setAdapter(adapter);
        expandlist.setGroupIndicator(null);
        expandlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
              // Consumes every child click, so the list does nothing further with it.
              return true;
            }
         });
        // expandIdx must be a valid group index; a caller such as MainActivity passes the
        // country's position within its continent.
        expandlist.expandGroup(expandIdx);
        // 在底部增加一个阴影效果
        View footer = LayoutInflater.from(this).inflate(R.layout.layout_bot_shadow, null);
        expandlist.addFooterView(footer);
        
        // 我的地图入口
        findViewById(R.id.map_mymap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MapCountryActivity.this.startActivity(new Intent(MapCountryActivity.this, MapMyDownloadActivity.class));
            }
        });
        myMapFLayout = findViewById(R.id.map_mymap_num_layout);
        myMapFNum = (TextView) findViewById(R.id.map_mymap_num);
        setNewMyMapNum();
        
        EventBus.getDefault().register(this);
    }
    
    private void setNewMyMapNum() {
        // A count of 0 hides the badge; otherwise the number itself is shown, for example 3 as
        // "3".
        long count = MyMap.computNewMyMapCount();
        if (count == 0) {
            myMapFLayout.setVisibility(View.GONE);
        } else {
            myMapFLayout.setVisibility(View.VISIBLE);
            myMapFNum.setText(String.valueOf(count));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that no more events reach the finishing activity; this pairs
        // with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    /**
     * EventBus picks the handler by event type and, because of the onEventMainThread name,
     * delivers on the main thread, where notifyDataSetChanged has to run.
     */
    public void onEventMainThread(MyMapDataChanged e) {
        adapter.notifyDataSetChanged();
    }
    
    public void onEventMainThread(EvtRedPointChanged e) {
        adapter.notifyDataSetChanged();
        setNewMyMapNum();
    }
    
    public void onEventMainThread(EvtDownloadItemChanged e) {
        // 下载状态改变，设置成正确的UI状态
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        mDownloadItemCtl.resume();
    }
    
    @Override
    public void onPause() {
        super.onPause();

        mDownloadItemCtl.pause();
    }

    private void initData() {
        Intent intent = this.getIntent();
        int pos = intent.getIntExtra(CONTINENT, 0);
        List<Continent> mContinents = MapData.getInstance().getContinents();
        // pos defaults to 0 when the extra is missing; an index past the list end makes get throw.
        mCurContinent = mContinents.get(pos);
        // Runs after setTopBarRes in onCreate, so this title is the one set last.
        this.setTitleText(mCurContinent.getChineseName());
        if (intent.hasExtra(COUNTRYIDX)) {
            expandIdx = intent.getIntExtra(COUNTRYIDX, 0);
        }
    }

    // Countries of the current continent as groups, their cities as children
    public class ExpandableAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        Activity activity;

        public ExpandableAdapter(Activity hostActivity, Handler handler) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            activity = hostActivity;
            inflater = LayoutInflater.from(hostActivity);
        }
        
        /**
         * Holds the views found once per inflated group row and is kept as the row's tag, so
         * recycled rows skip findViewById.
         */
        private final class ViewHolder {
            public ImageView image;
            public TextView title;
            public ImageView rp;
          }

        // Get the group at GroupPos
        @Override
        public Object getGroup(int groupPosition) {
            return mCurContinent.getCountries().get(groupPosition);
        }

        // Get the subitem data for the group item
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Country ct = mCurContinent.getCountries().get(groupPosition);
            return ct.getCities().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so the list does not rely on ids
            // surviving data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        // This method is the one which gets called by the
        // ListView to check whweher an item is selectable or not
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Country ct = mCurContinent.getCountries().get(groupPosition);
            
            ViewHolder hold;
            if (convertView == null) {
                hold = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_mapmain, null);
                hold.image = (ImageView) convertView.findViewById(R.id.item_image);
                hold.title = (TextView) convertView.findViewById(R.id.item_text);
                hold.rp = (ImageView) convertView.findViewById(R.id.item_redpoint);
                convertView.setTag(hold);
            } else {
                hold = (ViewHolder) convertView.getTag();
            }
            
            hold.title.setText(ct.getCombinedName());
            // Both branches set the background and the arrow icon, and both red point branches set
            // visibility, so a recycled row never keeps another group's state.
            if (isExpanded) {
                convertView.setBackgroundResource(R.drawable.list_n);
                hold.image.setImageResource(R.drawable.btn_gengduo2_n);
            } else {
                convertView.setBackgroundResource(R.drawable.a_list_bg_sel);
                hold.image.setImageResource(R.drawable.btn_gengduo2_p);
            }
            
            if (ct.isRedPoint()) {
                hold.rp.setVisibility(View.VISIBLE);
            } else {
                hold.rp.setVisibility(View.GONE);
            }
            
            return convertView;
        }
        
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Country ct = mCurContinent.getCountries().get(groupPosition);
            // getChildrenCount reports 0 for such a country, so the list does not ask for its
            // children.
            if (ct.getCities() == null) return null;
            
            City city = ct.getCities().get(childPosition);
            DownloadItemCtl.SubViewHolder hold;
            if (convertView == null) {
                // SubViewHolder is an inner class of DownloadItemCtl and needs an instance;
                // onCreate creates mDownloadItemCtl before the adapter exists.
                hold = mDownloadItemCtl.new SubViewHolder();
                convertView = inflater.inflate(R.layout.listitem_mapsub, null);
                hold.root = convertView;
                hold.title = (TextView) convertView.findViewById(R.id.item_text);
                hold.statusbtn = (ImageView) convertView.findViewById(R.id.item_status);
                hold.stText = (TextView) convertView.findViewById(R.id.item_mapsize);
                hold.sizeOrProg = (TextView) convertView.findViewById(R.id.item_downprog);
                hold.rp = (ImageView) convertView.findViewById(R.id.item_redpoint);
                convertView.setTag(hold);
            } else {
                hold = (DownloadItemCtl.SubViewHolder) convertView.getTag();
            }
            
            // The lookup runs on every bind, so after notifyDataSetChanged each row is drawn from
            // the current MyMap (which may be absent) together with the city.
            MyMap map = MyMap.findMyMap(city.getId(), -1);
            mDownloadItemCtl.setDownView(hold, map, city);
            
            return convertView;
        }

        // Return the size of the current group (Parent)
        @Override
        public int getGroupCount() {
            return mCurContinent.getCountries().size();
        }

        // Get the size of the subitems of a particular item of the
        // parent list
        @Override
        public int getChildrenCount(int groupPosition) {
            Country ct = mCurContinent.getCountries().get(groupPosition);
            // A null city list counts as zero children.
            return ct.getCities() == null ? 0 : ct.getCities().size();
        }
    }
}
