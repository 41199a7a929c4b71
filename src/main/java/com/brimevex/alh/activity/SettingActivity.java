package com.brimevex.alh.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.upgrade.UpgradeController;
import com.brimevex.alh.util.ALHSettings;

/**
 * The voice push settings, kept in ALHSettings, plus feedback, the upgrade check and the version.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private static final int[] DISTANCE_IDS = { R.id.voice_set_distance_50, R.id.voice_set_distance_100,
			R.id.voice_set_distance_200, R.id.voice_set_distance_300 };
	private static final int[] DISTANCES = { 50, 100, 200, 300 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		initTopBar();
		setTopBarRes(0, R.string.activity_setting, -1);

		ALHSettings settings = ALHSettings.getInstance();
		RadioGroup group = (RadioGroup) findViewById(R.id.voice_set_distance_group);
		for (int i = 0; i < DISTANCES.length; i++) {
			if (DISTANCES[i] == settings.getVoiceDistance()) {
				group.check(DISTANCE_IDS[i]);
			}
		}
		group.setOnCheckedChangeListener(this);
		initCheck(R.id.voice_set_ring, settings.getVoiceRing());
		initCheck(R.id.voice_set_lockscreenpush, settings.getVoiceLockScreenPush());
		initCheck(R.id.voice_set_playvoice, settings.getVoicePlayDefault());

		findViewById(R.id.set1).setOnClickListener(this);
		findViewById(R.id.set2).setOnClickListener(this);

		try {
			String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version_name)).setText("版本 " + ver);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initCheck(int id, boolean checked) {
		CheckBox cb = (CheckBox) findViewById(id);
		cb.setChecked(checked);
		cb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < DISTANCE_IDS.length; i++) {
			if (DISTANCE_IDS[i] == checkedId) {
				ALHSettings.getInstance().setVoiceDistance(DISTANCES[i]);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked) {
		switch (v.getId()) {
		case R.id.voice_set_ring:
			ALHSettings.getInstance().setVoiceRing(checked);
			break;
		case R.id.voice_set_lockscreenpush:
			ALHSettings.getInstance().setVoiceLockScreenPush(checked);
			break;
		case R.id.voice_set_playvoice:
			ALHSettings.getInstance().setVoicePlayDefault(checked);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set1:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.set2:
			UpgradeController.checkUp(this, true);
			break;
		default:
			break;
		}
	}
}
