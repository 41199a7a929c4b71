/*
 * Home screen built around a GL globe view. A pick on the globe reports a cell index. That index
 * is posted through a Handler, turned into the cell's center in radians and then into a country
 * lookup. When one of that country's cities has a MyMap, MapCountryActivity opens at that
 * continent and country; otherwise a toast says no map is available. The bottom buttons and the
 * menu open the last map, the map list or settings, and the GL view pauses and resumes along with
 * the activity.
 */
package com.brimevex.alh.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlavan.maply.GlobeController;
import com.ixlavan.maply.MaplyBaseController;
import com.ixlavan.maply.Point2d;
import com.ixlavan.maply.QuadImageTileLayer;
import com.brimevex.alh.R;
import com.brimevex.alh.alarm.AlarmService;
import com.brimevex.alh.entity.City;
import com.brimevex.alh.entity.Continent;
import com.brimevex.alh.entity.Country;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.map.MapData;
import com.brimevex.alh.opengl.MyGLSurfaceView;
import com.brimevex.alh.opengl.OnSurfacePickedListener;
import com.brimevex.alh.upgrade.UpgradeController;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

    private static final boolean USE_MAPLY = false;
    private static final boolean USE_MYGL = true;
    
    protected GLSurfaceView mGLSurfaceView;
    /*
     * the base image layer for the globe
     */
    private QuadImageTileLayer baseLayer = null;
    /*
     * the primary control for the globe
     */
    private GlobeController globeControl = null;
    /**
     * the primary control for the flat map
     */
    private MaplyBaseController baseControl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FrameLayout globeLayout =  (FrameLayout) findViewById(R.id.main_gl);
        // The message carries only the cell index in msg.what, and handleMessage runs on the
        // thread that created this Handler, here the main thread, where the toasts and activity
        // starts happen.
        Handler myHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                checkCityAndOpen(MyGLSurfaceView.getCellCenter(msg.what));
            }
        
        };
        
        mGLSurfaceView = new MyGLSurfaceView(this, new OnSurfacePickedListener() {
            
            @Override
            public void onSurfacePicked(int which) {
               
                myHandler.sendEmptyMessage(which);
            }
        });
        globeLayout.addView(mGLSurfaceView);
        
        mGLSurfaceView.requestFocus();
        mGLSurfaceView.setFocusableInTouchMode(true);

        // A translucent surface format lets views behind the GL surface show through wherever it
        // draws transparent pixels.
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        
        View bottomButton1 = findViewById(R.id.bot1);
        View bottomButton2 = findViewById(R.id.bot2);
        View bottomButton3 = findViewById(R.id.bot3);
        ImageView settingButton = (ImageView) findViewById(R.id.main_setting);

        bottomButton2.setSelected(true);

        bottomButton1.setOnClickListener(this);
        bottomButton2.setOnClickListener(this);
        bottomButton3.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        
        // 统计时长
        MobclickAgent.setSessionContinueMillis(5L);
        UpgradeController.checkUp(this);
    }
    
    private void checkCityAndOpen(Point2d loc) {
        // Converts radians to degrees, x into lang and y into lat: for example, x = π/2 gives
        // 90.0.
        double lang = loc.getX() * 180.0 / Math.PI;
        double lat = loc.getY() * 180.0 / Math.PI;
        
        Toast.makeText(this, lang + "," + lat, Toast.LENGTH_SHORT).show();
        
        // A null result means no country matched the point, which leads straight to the "no map"
        // toast.
        final Country c = MapData.getInstance().searchCountry(lang, lat);
        if (c != null) {
            List<City> cites = c.getCities();
            // The first city that has a MyMap and whose country resolves to a continent wins. A
            // city without a map, or a country without a continent, falls through to the next city
            // and finally to the toast.
            for (City city : cites) {
                MyMap mm = MyMap.findMyMap(city.getId());
                if (mm != null) {
                    Continent continent = MapData.getInstance().getContinentOfCountry(c);
                    if (continent != null) {
                        // Both indexes are positions in MapData's lists, which MapCountryActivity
                        // reads back. If cpos is -1, the country extra is left out and the first
                        // group expands.
                        final int position = MapData.getInstance().getContinents().indexOf(continent);
                        final int cpos = continent.getCountries().indexOf(c);
                      
                        MapCountryActivity.startActivity(this, position, cpos);
                        
                        return;
                    }
                }
            }
        }
        
        Toast.makeText(this, "没有可用的地图!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_settings:
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
            break;
        case R.id.action_exit:
            AlarmService.startService(this,
                    "ACTION_STOP_PUSH",
                    null);
            SplashActivity.sInited = false;
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_setting:
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
            break;
        case R.id.bot1:
            // Null means there is no offline map yet, so the user is asked to download one
            // instead.
            MyMap mm = MyMap.getLast();
            if (mm == null) {
                Toast.makeText(this, "没有离线地图，请下载！", Toast.LENGTH_SHORT).show();
            } else {
                MapShowActivity.startActivity(this, mm.mapid);
            }
            break;
        case R.id.bot3:
            startActivity(new Intent(MainActivity.this, MapMainActivity.class));
            break;
        default:
            break;
        }
    }
}
