/*
 * Keeps two string values, a token and a fixed identifier, in one private SharedPreferences file
 * reached through a single lazily created instance. Each getter returns an empty string until its
 * setter has stored a value, and each setter writes synchronously with commit.
 */
package com.app.android.junggok.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class QuickStartPreferences {

    private static final String PREFERENCE_NAME = "Junggokmarket.Preference.Setting";
    private static final String KEY_GCM_TOKEN = "key_gcm_token";
    private static final String KEY_FIXED_UUID = "key_fixed_uuid";

    /**
     * Created on the first getInstance call and reused after that, so the Context passed on any
     * later call is ignored.
     */
    private static QuickStartPreferences mInstance;

    private final Context mContext;
    private SharedPreferences mSharedPreferences;

    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String REGISTRATION_READY = "registrationReady";

    /**
     *
     * @param context : set Context.
     */
    private QuickStartPreferences(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized QuickStartPreferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QuickStartPreferences(context);
        }
        return mInstance;
    }

    public String getGcmToekn() {
        return mSharedPreferences.getString(KEY_GCM_TOKEN, "");
    }

    public void setGcmToken(String token) {
        // commit blocks until the value is written to storage, so a caller on the main thread
        // waits for the write.
        mSharedPreferences.edit().putString(KEY_GCM_TOKEN, token).commit();
    }

    public String getUUID() {
        return mSharedPreferences.getString(KEY_FIXED_UUID, "");
    }

    public void setUUID(String uuid) {
        mSharedPreferences.edit().putString(KEY_FIXED_UUID, uuid).commit();
    }

}
