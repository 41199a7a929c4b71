package com.brimevex.alh.db;

import android.content.Context;
import android.content.ContextWrapper;

import com.brimevex.alh.util.StorageUtils;

import java.io.File;

/**
 * Puts the databases opened through it in StorageUtils.getDbPath().
 */
public class DatabaseContext extends ContextWrapper {

	public DatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		return new File(StorageUtils.getDbPath(), name);
	}
}
