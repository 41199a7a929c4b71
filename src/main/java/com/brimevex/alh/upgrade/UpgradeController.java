package com.brimevex.alh.upgrade;

import android.app.Activity;

public class UpgradeController {

	public static void checkUp(Activity activity) {
	}
}
