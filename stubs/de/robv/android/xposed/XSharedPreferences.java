/*
 * Stand-in for Xposed's XSharedPreferences, which no registry here serves: the members that this
 * app calls, reading another package's preferences file from disk as another process would.
 */
package de.robv.android.xposed;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class XSharedPreferences {

    private final File mFile;
    private Map<String, ?> mMap = new HashMap<>();

    public XSharedPreferences(String packageName, String prefFileName) {
        String dataDir;
        try {
            dataDir = ActivityThread.currentApplication().getPackageManager()
                    .getApplicationInfo(packageName, 0).dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            dataDir = "/data/data/" + packageName;
        }
        mFile = new File(dataDir, "shared_prefs/" + prefFileName + ".xml");
    }

    public boolean makeWorldReadable() {
        return mFile.exists() && mFile.setReadable(true, false);
    }

    /**
     * Reads the file again; a missing or unreadable file leaves no values.
     */
    public void reload() {
        try (InputStream in = new FileInputStream(mFile)) {
            mMap = XmlUtils.readMapXml(in);
        } catch (Exception e) {
            mMap = new HashMap<>();
        }
    }

    public String getString(String key, String defValue) {
        Object value = mMap.get(key);
        return value instanceof String ? (String) value : defValue;
    }
}
