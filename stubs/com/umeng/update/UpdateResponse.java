// Stand-in for the Umeng update SDK: a newer version as the update service reports it.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
	public String path;
}
