// Stand-in for the map SDK: the status of a map package being processed.
package com.renvinor.packagemanager;

public class PackageStatus {
}
