package xyz.dranerex.knockapplauncher.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * A launchable app with its label and icon, loaded once so that lists and searches don't ask the
 * package manager again.
 */
public class CachedResolveInfo {

    public final ResolveInfo resolveInfo;
    private final String mLabel;
    private final Drawable mIcon;

    public CachedResolveInfo(ResolveInfo resolveInfo, PackageManager packageManager) {
        this.resolveInfo = resolveInfo;
        mLabel = resolveInfo.loadLabel(packageManager).toString();
        mIcon = resolveInfo.loadIcon(packageManager);
    }

    public String getPackageName() {
        return resolveInfo.activityInfo.packageName;
    }

    public String getLabel() {
        return mLabel;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Case-insensitive match of the query on the label or the package name.
     */
    public boolean search(String query) {
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        return mLabel.toLowerCase(Locale.ROOT).contains(lowerQuery)
                || getPackageName().toLowerCase(Locale.ROOT).contains(lowerQuery);
    }
}
