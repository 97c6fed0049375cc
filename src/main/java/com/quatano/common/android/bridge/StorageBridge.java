/*
 * Stores string values for a caller through named actions: doAction maps "saveData", "getData" and
 * "deleteData" onto private helpers. Each helper opens a private SharedPreferences file whose name
 * comes from the key through fileNameOf. One instance is shared through getInstance. setActivity
 * must be called before doAction, because every path logs through the activity and the helpers use
 * it as the Context for preferences. Only getData returns a value; every other path answers with
 * an empty string.
 */
package com.quatano.common.android.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.quatano.common.android.MekBaseActivity;

import java.util.Arrays;
import java.util.List;

public class StorageBridge implements IBridge {

    private static final String TAG = StorageBridge.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked locking in getInstance cannot hand another
     * thread a reference to a partly constructed bridge.
     */
    private static volatile StorageBridge instance;
    private MekBaseActivity activity;
    private List<String> actionNames;

    private StorageBridge() {
        actionNames = Arrays.asList("saveData", "getData", "deleteData");
    }

    /**
     * Creates the bridge on the first call only. The second null check inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    public static StorageBridge getInstance() {
        if (instance == null) {
            synchronized (StorageBridge.class) {
                if (instance == null) {
                    instance = new StorageBridge();
                }
            }
        }
        return instance;
    }

    @Override
    public void setActivity(MekBaseActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public MekBaseActivity getActivity() {
        return activity;
    }

    @Override
    public List<String> getActionNames() {
        return actionNames;
    }

    @Override
    public String doAction(String actionName, String[] arguments) {
        activity.writeLog(Log.DEBUG, TAG, String.format("DoAction: Action name: %s", actionName));
        if (TextUtils.isEmpty(actionName)) {
            activity.writeLog(Log.WARN, TAG, "DoAction: Can't do action. Action name is empty.");
            return "";
        }

        // saveData needs two arguments (key, value) and the other actions need one. A short or
        // null array is skipped without a warning for saveData and deleteData, while getData logs
        // one.
        switch (actionName) {
            case "saveData":
                if (arguments != null && arguments.length > 1) {
                    saveData(arguments[0], arguments[1]);
                }
                break;
            case "getData":
                if (arguments != null && arguments.length > 0) {
                    return getData(arguments[0]);
                } else {
                    activity.writeLog(Log.WARN, TAG, "DoAction: Can't getData from storage, arguments are not valid.");
                }
                break;
            case "deleteData":
                if (arguments != null && arguments.length > 0) {
                    deleteData(arguments[0]);
                }
                break;
            default:
                activity.writeLog(Log.WARN, TAG, String.format("DoAction: Action name %s is not implemented.", actionName));
                break;
        }

        return "";
    }

    private void saveData(String key, String data) {
        if (!TextUtils.isEmpty(key)) {
            // Each key is kept in its own preferences file named after the key
            String fileName = fileNameOf(key);

            SharedPreferences preferences = activity.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // The file is emptied before the put, so it holds only this key. Both edits are
            // applied in order to the same preferences object, so its in-memory state ends up
            // holding just the new value.
            preferences.edit().clear().apply();
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(key, data);
            editor.apply();
            activity.writeLog(Log.INFO, TAG, String.format("Data %s saved with key %s", data, key));
        } else {
            activity.writeLog(Log.WARN, TAG, String.format("Can't save data %s. Name is null or empty.", data));
        }
    }

    private String getData(String key) {
        if (!TextUtils.isEmpty(key)) {
            String fileName = fileNameOf(key);

            SharedPreferences preferences = activity.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // A key that was never saved and a key saved with an empty value both return "", so a
            // caller cannot tell them apart.
            String data = preferences.getString(key, "");
            activity.writeLog(Log.INFO, TAG, String.format("Data %s found for key %s", data, key));

            return data;
        } else {
            activity.writeLog(Log.WARN, TAG, "Can't return data from storage. Key is null or empty");
        }

        return "";
    }

    private void deleteData(String key) {
        if (!TextUtils.isEmpty(key)) {
            String fileName = fileNameOf(key);
            SharedPreferences preferences = activity.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // Clearing the whole file removes the value, because saveData leaves no other entry in
            // that file.
            preferences.edit().clear().apply();
            activity.writeLog(Log.INFO, TAG, String.format("Data deleted for key %s", key));
        } else {
            activity.writeLog(Log.WARN, TAG, "Can't delete data from storage. Key is null or empty");
        }
    }

    /** The key with its path separators encoded, so that the file stays in the preferences folder. */
    private static String fileNameOf(String key) {
        // For example, the key "user/profile" gives the file name "user%2Fprofile"; a key without
        // slashes is used unchanged.
        return key.replace("/", "%2F");
    }

    @Override
    public String getBridgeName() {
        return "AndroidStorage";
    }
}
