/*
 * Stores app settings as preferences through PreferenceUtils, with one key constant per setting.
 * Each getter reads storage on every call and passes its own default to the read. getInstance
 * builds a shared instance on the application context the first time it is called. The public
 * constructor also allows separate instances bound to any Context.
 */
package com.brimevex.alh.util;

import android.content.Context;

import com.brimevex.alh.ALHApplication;

public class ALHSettings {
    /**
     * These strings are the stored preference names; renaming one leaves values saved under the
     * old name unread.
     */
    private static final String SETTING_KEY_VOICE_DISTANCE = "SETTING_KEY_VOICE_DISTANCE";
    private static final String SETTING_KEY_VOICE_RING = "SETTING_KEY_VOICE_RING";
    private static final String SETTING_KEY_VOICE_LOCKSCREENPUSH = "SETTING_KEY_VOICE_LOCKSCREENPUSH";
    private static final String SETTING_KEY_VOICE_PLAY_DEF = "SETTING_KEY_VOICE_PLAY_DEF";
    private static final String USER_KEY_TEST_POS = "USER_KEY_TEST_POS";
    private static final String USER_KEY_VOICE_PUSH_CITYID = "USER_KEY_VOICE_PUSH_CITYID";
    private static final String UPGRADE_HAVE_UP_VER = "UPGRADE_HAVE_UP_VER";
    private static final String DEBUG_KEY = "DEBUG_KEY";
    private static final String CUR_CITY_ID = "CUR_CITY_ID";
    private static final String USER_KEY_LAST_DOWN_CITYID = "USER_KEY_LAST_DOWN_CITYID";

    /**
     * Context used for every preference read and write made by this instance.
     */
    private Context mContext = null;

    private static ALHSettings sALHSettings = null;

    /**
     * The first call creates the instance from ALHApplication.getApp(); later calls return that
     * same object.
     */
    public static ALHSettings getInstance(){
        if(sALHSettings == null){
            sALHSettings = new ALHSettings(ALHApplication.getApp());
        }

        return sALHSettings;
    }

    public ALHSettings(Context context){
        mContext = context;
    }

    public void setVoiceDistance(int value) {
        PreferenceUtils.setPrefInt(mContext, SETTING_KEY_VOICE_DISTANCE, value);
    }

    public int getVoiceDistance() {
        // Falls back to 200 when no distance has been stored.
        return PreferenceUtils.getPrefInt(mContext, SETTING_KEY_VOICE_DISTANCE, 200);
    }

    public void setVoiceRing(boolean value) {
        PreferenceUtils.setPrefBoolean( mContext, SETTING_KEY_VOICE_RING, value);
    }

    public boolean getVoiceRing() {
        // Ring, lock-screen push and default play all fall back to true, so they start enabled
        // until set otherwise.
        return PreferenceUtils.getPrefBoolean(mContext, SETTING_KEY_VOICE_RING, true);
    }


    public void setVoiceLockScreenPush(boolean value ) {
        PreferenceUtils.setPrefBoolean(mContext, SETTING_KEY_VOICE_LOCKSCREENPUSH, value);
    }

    public boolean getVoiceLockScreenPush() {
        return PreferenceUtils.getPrefBoolean(mContext, SETTING_KEY_VOICE_LOCKSCREENPUSH, true);
    }

    public void setVoicePlayDefault(boolean value) {
        PreferenceUtils.setPrefBoolean(mContext, SETTING_KEY_VOICE_PLAY_DEF, value);
    }

    public boolean getVoicePlayDefault() {
        return PreferenceUtils.getPrefBoolean(mContext, SETTING_KEY_VOICE_PLAY_DEF, true);
    }

    public void setTestPos(String value){
        PreferenceUtils.setPrefString(mContext, USER_KEY_TEST_POS, value);
    }

    public String getTestPos(){
        // String settings fall back to null, so callers must handle a setting that was never
        // stored.
        return PreferenceUtils.getPrefString(mContext, USER_KEY_TEST_POS, null );
    }

    public void setCurCityId(String value){
        PreferenceUtils.setPrefString(mContext, CUR_CITY_ID, value);
    }

    public String getCurCityId(){
        return PreferenceUtils.getPrefString(mContext, CUR_CITY_ID, null );
    }

    /**
     * Written under UPGRADE_HAVE_UP_VER and read back by getUpVer, despite the different method
     * names.
     */
    public void setHaveUpVer(String version){
        PreferenceUtils.setPrefString(mContext, UPGRADE_HAVE_UP_VER, version);
    }

    public String getUpVer(){
        return PreferenceUtils.getPrefString(mContext, UPGRADE_HAVE_UP_VER, null);
    }

    /**
     * Debug falls back to false until setDebug stores a value.
     */
    public boolean getDebug(){ return PreferenceUtils.getPrefBoolean(mContext, DEBUG_KEY, false);}

    public void setDebug(boolean debug){PreferenceUtils.setPrefBoolean(mContext, DEBUG_KEY, debug);}
}
