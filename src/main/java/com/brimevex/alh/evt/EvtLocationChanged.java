package com.brimevex.alh.evt;

import android.location.Location;

public class EvtLocationChanged {
	public Location location;

	public EvtLocationChanged(Location l) {
		location = l;
	}
}
