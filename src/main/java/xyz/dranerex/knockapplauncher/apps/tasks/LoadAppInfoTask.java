package xyz.dranerex.knockapplauncher.apps.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.google.common.collect.BiMap;

import java.util.ArrayList;
import java.util.List;

import xyz.dranerex.knockapplauncher.utils.CachedResolveInfo;

/**
 * Loads the launcher entry of each stored package in the background. Run as execute(apps,
 * caller), the caller being a Context and an OnFinishListener.
 */
public class LoadAppInfoTask extends AsyncTask<Object, Void, List<CachedResolveInfo>> {

    public interface OnFinishListener {
        void onFinish(List<CachedResolveInfo> apps);
    }

    private OnFinishListener mListener;

    @Override
    protected List<CachedResolveInfo> doInBackground(Object... params) {
        @SuppressWarnings("unchecked")
        BiMap<String, String> apps = (BiMap<String, String>) params[0];
        PackageManager packageManager = ((Context) params[1]).getPackageManager();
        mListener = (OnFinishListener) params[1];

        // Keeps the stored order, and skips packages that have no launcher activity any more.
        List<CachedResolveInfo> appsInfo = new ArrayList<>();
        for (String packageName : apps.keySet()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(packageName);
            List<ResolveInfo> activities = packageManager.queryIntentActivities(launcher, 0);
            if (!activities.isEmpty()) {
                appsInfo.add(new CachedResolveInfo(activities.get(0), packageManager));
            }
        }
        return appsInfo;
    }

    @Override
    protected void onPostExecute(List<CachedResolveInfo> apps) {
        mListener.onFinish(apps);
    }
}
