/*
 * Finds a storage root the app can write to and creates its working folders under that root.
 * getBasePath prefers the first non-removable volume that StorageManager reports through
 * reflection. If there is no such volume, it uses the primary external storage directory when that
 * directory is mounted and writable. getAppBasePath appends APP_DIR to that root, or to the app
 * cache directory if the first attempt fails, and caches any non-null result in static fields. The
 * per-purpose getters append one folder name and create the folder, while other helpers scan mount
 * tables and add up file sizes.
 */
package com.brimevex.alh.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import com.brimevex.alh.ALHApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains storage utility methods
 */
public class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * Folder name that checkPermission appends to the chosen root to make the app base path.
     */
    public static final String APP_DIR = "Tourting";
    /**
     * Stays null until getBasePath finds a root, so a failed lookup is tried again on the next
     * call.
     */
    private static String sBasePath;
    private static String sMyBasePath;

    /**
     * Returns the free bytes as available blocks times block size. The cast to long comes before
     * the multiply, so 2,000,000 blocks of 4096 bytes gives 8,192,000,000 and does not wrap in int
     * arithmetic.
     */
    static long computeSize(String path) {
        StatFs statfs = new StatFs(path);
        return (long)statfs.getAvailableBlocks() *
                statfs.getBlockSize();
    }

    /**
     * Can report MEDIA_MOUNTED even when the primary external storage is not mounted, as long as
     * the mount table lists candidate volumes.
     */
    public static String getStorageState() {
        return getExternalStorageState_wrap();
    }

    public static File getStorageDirectory() {
        return getAvilableExtStorage();
    }

    public static boolean storageMounted() {
        return Environment.MEDIA_MOUNTED.equals(getStorageState());
    }

    private static String getExternalStorageState_Org() {
        return Environment.getExternalStorageState();
    }

    private static boolean externalStorageMounted_Org() {
        return Environment.MEDIA_MOUNTED.equals(getExternalStorageState_Org());
    }

    /**
     * The platform state is returned unchanged unless the primary storage is unmounted and
     * getAllExtFile returns at least one entry. In that case the state is replaced with
     * MEDIA_MOUNTED.
     */
    private static String getExternalStorageState_wrap() {
        String mState = getExternalStorageState_Org();
        if(!externalStorageMounted_Org()) {
            File[] f = getAllExtFile();
            if(null != f && f.length > 0) {
                mState = Environment.MEDIA_MOUNTED;
            }

        }
        return mState;

    }

    /**
     * Adds up the lengths of all files in every nested folder by recursion; folders add nothing
     * themselves. If listFiles returns null, as it does for a plain file or an unreadable folder,
     * that branch counts as 0.
     */
    public static long getFileSize(File dir) {
        long size = 0;
        File flist[] = dir.listFiles();
        if (flist == null) {
            return 0;
        }
        for (int i = 0; i < flist.length; i++) {
            if (!flist[i].isDirectory()) {
                size = size + flist[i].length();
            } else {
                size = size + getFileSize(flist[i]);

            }
        }
        return size;
    }

    /**
     * Returns the primary directory as it is when it is mounted. Otherwise it makes up to three
     * passes over the mount-table volumes. A null list, an empty list, or a failure of every pass
     * leaves the primary directory as the result.
     */
    private static File getAvilableExtStorage() {
        File fileExt = Environment.getExternalStorageDirectory();
        if(!externalStorageMounted_Org()) {
            File f[] = getAllExtFile();
            if(f == null) {
                return fileExt;
            }
            int i;
            // prefer a writable volume with more than 1 MB free
            for (i = 0; i < f.length; i++) {
                File file = f[i];
                boolean writeable = file.canWrite();
                if(writeable && computeSize(file.getPath()) > 1024*1024) {
                    fileExt = file;
                    return fileExt;
                }
            }
            // The second pass takes the first writable volume, whatever its free space.
            for (i = 0; i < f.length; i++) {
                File file = f[i];
                boolean writeable = file.canWrite();
                if(writeable) {
                    fileExt = file;
                    return fileExt;
                }
            }
            // The last resort is the first listed volume, even if it is not writable.
            if(null != f && f.length > 0) {
                fileExt = f[0];
            }
        }
        return fileExt;
    }

    /**
     * Turns each mount point into a File and keeps the order. Returns null when the mount table
     * could not be read.
     */
    public static File[] getAllExtFile() {
        String paths[] = getAllExtPath();
        if(paths == null) {
            return  null;
        }
        int num = paths.length;
        File files[] = new File[num];
        for (int i = 0; i < num; i++) {
            String tp = paths[i];
            files[i] = new File(tp);
        }
        return files;
    }
    /**
     * A line in /proc/mounts is considered only if it contains "vfat" or "/mnt". Its second token
     * is taken as the mount point. Any exception, such as a line with too few tokens, makes the
     * method return null instead of a partial list.
     */
    private static String[] getAllExtPath() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            ArrayList<String> list = new ArrayList<String>();
            String sysExt = Environment.getExternalStorageDirectory().getPath();
            while (( line = reader.readLine ()) != null ) {
                Log.i(TAG, line);
                if(line.length() == 0) continue;
                if (line.startsWith("#")) continue; // comments.
                if (line.contains("vfat") || line.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken(); // device (ignore)
                    String mount_point = tokens.nextToken(); // mount point
                    // The primary external storage path is added without the vold filtering below.
                    // Duplicate lines are not collapsed.
                    if(mount_point.equals(sysExt)) {
                        list.add(mount_point);
                        continue;
                    }
                    // Keeps only vold block devices that are not secure, asec, obb, device-mapper
                    // or tmpfs mounts. For example, "/dev/block/vold/179:1 /mnt/sdcard2 vfat rw 0
                    // 0" adds "/mnt/sdcard2".
                    if (line.contains("/dev/block/vold")) {
                        if (!line.contains("/mnt/secure")
                                && !line.contains("/mnt/asec")
                                && !line.contains("/mnt/obb")
                                && !line.contains("/dev/mapper")
                                && !line.contains("tmpfs")) {
                            list.add(mount_point);
                            Log.d(TAG, mount_point);
                        }
                    }
                }
            }
            String[] result = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                 result[i] = list.get(i);
            }

            return result;
        } catch ( Exception e ) {
            return null;
        }finally {
            IOUtilities.closeStream(reader);
        }
    }


    /**
     * Holds the properties read from one StorageManager volume. Entries returned by getVolumeList
     * always have mState set to mounted or mounted read-only.
     */
    static class VolumeParam {
        String mPath;
        boolean mRemovable;
        boolean mEmulated;
        String mDescription;
        String mState;

        /**
         * Rewrites a path under this volume by replacing mPath with one of two fixed labels,
         * chosen by mRemovable; returns null when sub is not under mPath. With mPath
         * "/storage/emulated/0", the path "/storage/emulated/0/a" becomes the label followed by
         * "/a".
         */
        String toShowPath(String sub) {
            if(sub.startsWith(mPath)) {
                String dst = "/\u624b\u673a";
                if(mRemovable) {
                    dst = "/SD\u5361";
                }
                return sub.replace(mPath, dst);
            }
            return null;
        }
    }
    /**
     * Calls getVolumeList on StorageManager by name, then calls each volume's accessors the same
     * way. The state lookup passes its parameter type in a comma-separated method spec together
     * with the path. If the volume array is null, an empty list is returned.
     */
    public static ArrayList<VolumeParam> getVolumeList(Context ctx) {
        StorageManager sm = (StorageManager)ctx.getSystemService(Context.STORAGE_SERVICE);
        ReflectUtil r = new ReflectUtil(sm);
        ArrayList<VolumeParam> ret = new ArrayList<VolumeParam>();
        Object[] volumes = (Object[])r.reflectInvokeMethod("getVolumeList");
        if(volumes != null) {
            if(volumes.length > 0) {
                for (int i = 0; i < volumes.length; i++) {
                    VolumeParam vp = new VolumeParam();
                    ReflectUtil u = new ReflectUtil(volumes[i]);
                    vp.mRemovable = (Boolean) u.reflectInvokeMethod("isRemovable");
                    vp.mEmulated = (Boolean) u.reflectInvokeMethod("isEmulated");
                    vp.mPath = (String) u.reflectInvokeMethod("getPath");
                    vp.mDescription = (String) u.reflectInvokeMethod("getDescription");
                    vp.mState = (String) r.reflectInvokeMethod("getVolumeState,java.lang.String",vp.mPath);
                    // Only mounted or read-only mounted volumes are kept, in the order the
                    // platform reports them.
                    if(vp.mState.equals(Environment.MEDIA_MOUNTED) || vp.mState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        ret.add(vp);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns the union of the paths parsed from vold.fstab and from /proc/mounts. Using a set
     * means a path found in both files appears once.
     */
    public static HashSet<String> getStorageSet() {
        HashSet<String> storageSet = null;
        storageSet = getStorageSet(new File("/system/etc/vold.fstab"), true);
        storageSet.addAll(getStorageSet(new File("/proc/mounts"), false));

        if(storageSet == null || storageSet.isEmpty()) {
            // 通过Environment的方法寻找 sdcard
            String store = Environment.getExternalStorageDirectory().getAbsolutePath();
            storageSet = new HashSet<String>();
            storageSet.add(store);
        }

        return storageSet;
    }

    /**
     * 解析 etc/vold.fstab 或 proc/mounts
     */
    private static HashSet<String> getStorageSet(File file, boolean is_fstab_file) {
        // Skips lines that start with "#" and sends every other line to the parser picked by the
        // flag. If reading fails, the stack trace is printed and the paths collected so far are
        // returned. A file that cannot be opened therefore gives an empty set.
        HashSet<String> storageSet = new HashSet<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }

                Log.i(TAG, line);
                HashSet<String> _storage = null;
                if(is_fstab_file) {
                    _storage = parseVoldFile(line);
                } else {
                    _storage = parseMountsFile(line);
                }

                if(_storage == null || _storage.isEmpty()) {
                    continue;
                }
                storageSet.addAll(_storage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtilities.closeStream(reader);
        }

        return storageSet;
    }


    /**
     * proc/mounts 中的每一项内容解析
     */
    private static HashSet<String> parseMountsFile(String str) {
     // 搜索物理外部存储设备
        HashSet<String> storageSet = null;
        if(str == null || str.length() == 0 || str.startsWith("#")) {
            return storageSet;
        }

        storageSet = new HashSet<String>();
        // Matches a vold block device mounted under /mnt as vfat; group 1 is the shortest /mnt
        // path before " vfat ". For example, "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0"
        // yields "/mnt/sdcard".
        String patternStr = "/dev/block/vold.*?(/mnt/.+?) vfat .*";
        Pattern patter = Pattern.compile(patternStr); //编译正则表达式
        Matcher matcher = patter.matcher(str);
        boolean found = matcher.find();
        if (found) {
            String _group = matcher.group(1);
            Log.d(TAG, "parseMountsFile " + _group);
            storageSet.add(_group);
        } else if(str.startsWith("/dev/fuse")) {
            // 搜索模拟外部存储设备
            patternStr = "/dev/fuse (/(mnt|storage)/[^ ]+?) fuse";
            // For example, "/dev/fuse /storage/emulated/0 fuse rw 0 0" yields
            // "/storage/emulated/0"; a /dev/fuse line under any other folder yields nothing.
            patter = Pattern.compile(patternStr); //编译正则表达式
            matcher = patter.matcher(str);
            if(matcher.find()) {
                String _group = matcher.group(1);
                Log.d(TAG, "parseMountsFile " + _group);
                storageSet.add(_group);
            }
        }

        return storageSet;
    }


    /**
     * 解析 etc/vold.fstab 的每一项
     */
    private static HashSet<String> parseVoldFile(String str) {

        // Each line yields at most one path, taken from the first of three patterns that matches.
        // A null, empty or "#" line returns null, and the caller skips it.
        HashSet<String> storageSet = null;
        if(str == null || str.length() == 0 || str.startsWith("#")) {
            return storageSet;
        }

        storageSet = new HashSet<String>();
        String patternStr, _group;
        Pattern patter;
        Matcher matcher;

        // 先匹配外部SD卡，但不能匹配内部存储
        patternStr = "(/(mnt|storage)/[^ ]+?)((?=[ ]+auto[ ]+)|(?=[ ]+(\\d*[ ]+)))";
        // Matches a /mnt or /storage path followed by spaces and then "auto" or digits. For
        // example, "dev_mount sdcard /mnt/sdcard auto /devices/x" yields "/mnt/sdcard".
        patter = Pattern.compile(patternStr);
        matcher = patter.matcher(str);
        boolean found1 = matcher.find();
        if (found1) {
            _group = matcher.group(1);
            Log.d(TAG, "parseVoldFile 1 " + _group);
            storageSet.add(_group);
        } else{
            // 匹配内部存储
            patternStr = "(/mnt/.+?)[ ]+";
            // Reached only when the first pattern failed. It takes the shortest /mnt path that is
            // followed by at least one space.
            patter = Pattern.compile(patternStr);
            matcher = patter.matcher(str);
            boolean found2 = matcher.find();
            if((!found1) && found2) {
                _group = matcher.group(1);
                Log.d(TAG, "parseVoldFile 2 " + _group);
                storageSet.add(_group);
            } else {
                // 匹配其它不在mnt，storage, data目录下的存储
                patternStr = "/.+?(?= )";
                // Takes the whole match, from the first "/" up to the next space. For example,
                // "dev_mount usb /udisk 1 /devices/x" yields "/udisk".
                patter = Pattern.compile(patternStr);
                matcher = patter.matcher(str);
                boolean found3 = matcher.find();
                if((!found1) && (!found2) && found3) {
                    _group = matcher.group();
                    Log.d(TAG, "parseVoldFile 3 " + _group);
                    storageSet.add(_group);
                }
            }
        }
        return storageSet;
    }

    /**
     * Adds only the lengths of the direct children, so a subfolder counts as its own entry length,
     * not its contents. The loop returns true as soon as the running total passes the threshold.
     * The comparison is strict, so a total equal to the threshold gives false, and a null listing
     * counts as a total of 0.
     */
    public static boolean isDirSizeLargerThan(File rootDir, long maxSizeThreshold) {
        long totalSize = 0;
        File list[] = rootDir.listFiles();
        if(list == null){
            return totalSize > maxSizeThreshold;
        }
        int num = list.length;
        for (int i = 0; i < num; i++) {
            File file = list[i];
            long fileLength = file.length();
            totalSize = totalSize + fileLength;
            if(totalSize > maxSizeThreshold) {
                return true;
            }
        }
        return totalSize > maxSizeThreshold;
    }

    /**
     * Filled on the first getInternal call and never refreshed, so volumes mounted or unmounted
     * later are not seen.
     */
    private static ArrayList<VolumeParam> vss = null;
    /**
     * Returns the first non-removable volume in platform order, or null if there is none.
     */
    private static VolumeParam getInternal(Context ctx) {
        if(vss == null) {
            vss = getVolumeList(ctx);
        }
        for(VolumeParam vp : vss) {
            if(!vp.mRemovable) {
                return vp;
            }
        }
        return null;
    }
    /**
     * Synchronized, so callers that race on the first call wait for one lookup. If the fallback
     * directory is not writable, sBasePath stays null and null is returned.
     */
    public static synchronized String getBasePath() {
       if(sBasePath == null) {
           Context ctx = ALHApplication.getApp();
           VolumeParam vp = getInternal(ctx);
           if(vp == null || vp.mPath == null) {
               if(storageMounted()) {
                   File f = getStorageDirectory();
                   if (f.canWrite()) {
                       sBasePath = f.getAbsolutePath();
                   }
               }
           } else {
               sBasePath = vp.mPath;
           }
       }
       return  sBasePath;
    }

    /**
     * Only builds basePath/dir and makes sure it exists, with one retry if creation fails. Returns
     * null when basePath is null or both attempts fail.
     */
    private static String checkPermission(String basePath,String dir) {
        if(basePath == null) {
            return  null;
        } else {
            String myBasePath = basePath + File.separator + dir;
            if (!createIfNotExist(myBasePath)) {
                if (!createIfNotExist(myBasePath)) {
                    myBasePath = null;
                }
            }
            return myBasePath;
        }
    }

    /**
     * The app cache directory is the fallback root, used when the volume-based root is null or
     * cannot be created. Only a non-null result is cached, so a failure is retried on the next
     * call.
     */
    public static String getAppBasePath() {
        if(sMyBasePath != null) {
            return  sMyBasePath;
        }
        Context ctx = ALHApplication.getApp();
        String ret = checkPermission(getBasePath(), APP_DIR);
        if(ret != null) {
            sMyBasePath = ret;
        } else {
            ret = checkPermission(ctx.getCacheDir().getAbsolutePath(), APP_DIR);
            if(ret != null) {
                sMyBasePath = ret;
            }
        }
        return ret;
    }

    private static synchronized boolean createIfNotExist(String path) {
        return createIfNotExist(path, false);
    }

    /**
     * Returns true if the path already exists or mkdirs creates it along with any missing parents.
     * The .nomedia marker is written only into a folder created by this call. If writing it fails,
     * the failure is only logged and the result stays true.
     */
    private static synchronized boolean createIfNotExist(String path, boolean noMedia) {
        boolean ret = true;
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            } else {
                if (noMedia) {
                    try {
                        new File(file, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        Log.i(TAG, "Can't create \".nomedia\" file in application external cache directory");
                    }
                }
            }
        }
        return ret;
    }

    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * True only when the caller or this app holds the write permission for external storage.
     */
    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
 
    /**
     * Like the other getters below, this appends its folder name to the app base path. It creates
     * the folder if needed and returns null if it cannot be created.
     */
    public static String getAppDownloadPath() {
        String basePath = getAppBasePath();
        String downloadPath = basePath + File.separator + "Download";
        if(!createIfNotExist(downloadPath)) {
            downloadPath = null;
        }
        return downloadPath;
    }
    public static String getAppErrorLogPath() {
        String basePath = getAppBasePath();
        String errorPath = basePath + File.separator + "error";
        if(!createIfNotExist(errorPath)) {
            errorPath = null;
        }
        return errorPath;
    }
    public static String getAppLogPath() {
        String basePath = getAppBasePath();
        String logPath = basePath + File.separator + "log";
        if(!createIfNotExist(logPath)) {
            logPath = null;
        }
        return logPath;
    }
    /**
     * The maps folder is the only one created with a .nomedia marker.
     */
    public static String getMapPath() {
        String basePath = getAppBasePath();
        String mapPath = basePath + File.separator + "maps";
        if(!createIfNotExist(mapPath, true)) {
            mapPath = null;
        }
        return mapPath;
    }
    public static String getDataPath() {
        String basePath = getAppBasePath();
        String dataPath = basePath + File.separator + "data";
        if(!createIfNotExist(dataPath)) {
            dataPath = null;
        }
        return dataPath;
    }
    public static String getRenvinorPath() {
        String basePath = getAppBasePath();
        String renvinorPath = basePath + File.separator + "renvinor";
        if(!createIfNotExist(renvinorPath)) {
            renvinorPath = null;
        }
        return renvinorPath;
    }

    public static String getMaplyPath() {
        String basePath = getAppBasePath();
        String maplyPath = basePath + File.separator + "maply";
        if(!createIfNotExist(maplyPath)) {
            maplyPath = null;
        }
        return maplyPath;
    }

    public static String getDbPath() {
        String basePath = getAppBasePath();
        String dbPath = basePath + File.separator + "db";
        if(!createIfNotExist(dbPath)) {
            dbPath = null;
        }
        return dbPath;
    }

    /**
     * The note folder follows the same create-or-null rule as the other getters.
     */
    public static String getNotePath() {
        String basePath = getAppBasePath();
        String notePath = basePath + File.separator + "note";
        if(!createIfNotExist(notePath)) {
            notePath = null;
        }
        return notePath;
    }
}
