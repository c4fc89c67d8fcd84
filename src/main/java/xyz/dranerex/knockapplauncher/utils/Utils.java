/*
 * Static helpers for storing the map between packages and knock codes as JSON in preferences,
 * storing per-app colors, launching apps, controlling the overlay gesture service, and building
 * colors and ripple drawables. The app map is written both to the default preferences and to a
 * world-readable "xposed" file. getApps() reads the world-readable copy through
 * XSharedPreferences, while getApps(Context) reads the default copy. launchAppFromCode takes the
 * inverse map, keyed by knock string, and resets the knock view before starting the launch intent.
 */
package xyz.dranerex.knockapplauncher.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.graphics.Palette;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.robv.android.xposed.XSharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.knockview.KnockView;
import xyz.dranerex.knockapplauncher.overlay.GestureService;

public class Utils {

    /**
     * Name of the world-readable preferences file; the writer in getWorldReadableSharedPrefs and
     * the reader in getXSharedPrefs must use the same name.
     */
    public static String prefsTag = "xposed";
    /**
     * Package whose preferences XSharedPreferences opens, so it must match the app's real package
     * for the Xposed side to read the file setApps writes.
     */
    public static String packageName = "xyz.dranerex.knockapplauncher";

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressLint("WorldReadableFiles")
    public static SharedPreferences getWorldReadableSharedPrefs(Context context){
        // World-readable mode lets getXSharedPrefs open this file from another process.
        return context.getSharedPreferences(prefsTag, Context.MODE_WORLD_READABLE);
    }

    public static boolean isXposedEnabled() {
        return false;
    }

    public static XSharedPreferences getXSharedPrefs() {
        // makeWorldReadable tries to open the file's permissions for the hooked process, and
        // reload re-reads it so values written since construction are seen.
        XSharedPreferences prefs = new XSharedPreferences(packageName, prefsTag);
        prefs.makeWorldReadable();
        prefs.reload();
        return prefs;
    }

    /**
     * Parses "apps" from the world-readable copy; a missing key falls back to "{}" and gives an
     * empty map, and malformed JSON is logged and also gives an empty map.
     */
    public static BiMap<String, String> getApps() {
        XSharedPreferences prefs = getXSharedPrefs();
        BiMap<String, String> apps = HashBiMap.create();

        try {
            String jsonString = prefs.getString("apps",  "{}");
            JSONObject jsonObject = new JSONObject(jsonString);

            Iterator<String> keysItr = jsonObject.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                String value = jsonObject.getString(key);

                // BiMap.put throws IllegalArgumentException when a value is already bound to
                // another key, and that exception is not caught here, so each stored value must be
                // distinct.
                apps.put(key, value);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    public static SharedPreferences.Editor editSharedPrefs(Context context) {
        return getSharedPrefs(context).edit();
    }

    /**
     * Same parsing as getApps(), but from the default preferences; duplicate values throw here
     * too.
     */
    public static BiMap<String, String> getApps(Context context) {
        SharedPreferences prefs = getSharedPrefs(context);
        BiMap<String, String> apps = HashBiMap.create();

        try {
            String jsonString = prefs.getString("apps",  "{}");
            JSONObject jsonObject = new JSONObject(jsonString);

            Iterator<String> keysItr = jsonObject.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                String value = jsonObject.getString(key);

                apps.put(key, value);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * Synchronous form of the three-argument setApps.
     */
    public static void setApps(Context context, BiMap<String, String> apps) {
        setApps(context, apps, false);
    }

    @SuppressLint("CommitPrefEdits")
    public static boolean setApps(Context context, BiMap<String, String> apps, boolean async) {
        JSONObject jsonObject = new JSONObject(apps);
        String jsonString = jsonObject.toString();

        SharedPreferences.Editor editor = editSharedPrefs(context);
        SharedPreferences.Editor editorWorld = getWorldReadableSharedPrefs(context).edit();
        editor.putString("apps", jsonString);
        editorWorld.putString("apps", jsonString);
        // With async false, commit() writes before returning; the apply() calls below run on both
        // paths, so with async true only the background apply writes.
        if (!async) {
            editor.commit();
            editorWorld.commit();
        }
        editor.apply();
        editorWorld.apply();
        return true;
    }

    /**
     * Reads "appsColor" as a JSON object from package name to color int. If a value fails getInt,
     * the entries read before it are kept and the rest are dropped.
     */
    public static Map<String, Integer> getAppsColor(Context context) {
        SharedPreferences prefs = getSharedPrefs(context);
        Map<String, Integer> appsColor = new HashMap<>();

        try {
            String jsonString = prefs.getString("appsColor",  "{}");
            JSONObject jsonObject = new JSONObject(jsonString);

            Iterator<String> keysItr = jsonObject.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                int value = jsonObject.getInt(key);

                appsColor.put(key, value);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return appsColor;
    }

    /**
     * Replaces the whole color map with a synchronous commit, and only in the default preferences,
     * unlike setApps.
     */
    public static void setAppsColor(Context context, Map<String, Integer> appsColor) {
        JSONObject jsonObject = new JSONObject(appsColor);
        String jsonString = jsonObject.toString();

        SharedPreferences.Editor editor = editSharedPrefs(context);
        editor.putString("appsColor", jsonString);
        editor.commit();
    }

    /**
     * Re-reads and parses the whole color map on each call, and falls back to colorAccent when the
     * package has no stored color.
     */
    public static int getAppColor(Context context, String packageName) {
        Map<String, Integer> appsColor = getAppsColor(context);
        return (appsColor.containsKey(packageName)) ? appsColor.get(packageName) :
                context.getResources().getColor(R.color.colorAccent);
    }

    /**
     * Returns false without starting anything when the package manager has no launch intent for
     * the package.
     */
    public static boolean launchAppFromPackageName(Context context, String packageName) {
        boolean launched = false;
        Intent in = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (in!=null) {
            context.startActivity(in);
            launched=true;
        }
        return launched;
    }

    /**
     * Only codes longer than three characters are looked up, so "123" never launches but "1234"
     * can. The view is reset only when an intent is found, so a code that does not match keeps the
     * current input.
     */
    public static boolean launchAppFromCode(Context context, BiMap<String, String> mAppsInverse, KnockView mKnockView, String mKnocks) {
        boolean launched = false;
        if (mKnocks.length() > 3) {
            Intent in = getAppLaunchIntentFromCode(context, mAppsInverse, mKnocks);
            if (in!=null) {
                mKnockView.reset();
                context.startActivity(in);
                launched=true;
            }
        }
        return launched;
    }

    private static Intent getAppLaunchIntentFromCode(Context context, BiMap<String, String> mAppsInverse, String knocks) {
        // A mapped code whose package has no launch intent shows a toast; an unmapped code returns
        // null silently.
        if (mAppsInverse.containsKey(knocks)) {
            final Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(mAppsInverse.get(knocks));
            if (launchIntent != null) {
                return launchIntent;
            } else {
                Toast.makeText(context, "App not installed.", Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    /**
     * Always stops the service first, then starts it again only when enableoverlay is true, so a
     * changed setting takes effect.
     */
    public static void restartOverlayService(Context context) {
        boolean overlayEnabled = getSharedPrefs(context).getBoolean("enableoverlay", false);
        stopOverlayService(context);
        if (overlayEnabled) {
            startOverlayService(context);
        }
    }

    public static void startOverlayService(Context context) {
        // From API 23 the overlay permission is checked; without it, enableoverlay is set to
        // false, so later restarts skip starting the service.
        if (isAtLeastApi(23)) {
            if (Settings.canDrawOverlays(context)) {
                context.startService(new Intent(context, GestureService.class));
            } else {
                SharedPreferences.Editor edit = editSharedPrefs(context);
                edit.putBoolean("enableoverlay", false);
                edit.commit();
            }
        } else {
            context.startService(new Intent(context, GestureService.class));
        }
    }

    public static void stopOverlayService(Context context) {
        context.stopService(new Intent(context, GestureService.class));
    }

    public static boolean isAtLeastApi(int apiLevel){
        if(android.os.Build.VERSION.SDK_INT >= apiLevel){
            return true;
        }else{
            return false;
        }
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the density bucket, as Android's dp does; at densityDpi 320, 10 dp becomes
        // round(10 * 2.0) = 20 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Tries the palette swatches in the order vibrant, light vibrant, dark muted, light muted, and
     * treats a result equal to colorAccent as missing. Returns colorAccent when all four are
     * missing. Each step renders the icon again to a 128x128 bitmap and rebuilds the palette.
     */
    public static int generateColor(Context context, Drawable mIcon) {
        int defaultColor = context.getResources().getColor(R.color.colorAccent);
        int color;

        color = Palette.from(convertToBitmap(mIcon, 128, 128)).generate().getVibrantColor(defaultColor);
        if (color == defaultColor) {
            color = Palette.from(convertToBitmap(mIcon, 128, 128)).generate().getLightVibrantColor(defaultColor);
            if (color == defaultColor) {
                color = Palette.from(convertToBitmap(mIcon, 128, 128)).generate().getDarkMutedColor(defaultColor);
                if (color == defaultColor) {
                    color = Palette.from(convertToBitmap(mIcon, 128, 128)).generate().getLightMutedColor(defaultColor);
                }
            }
        }
        return color;
    }

    public static Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        // ARGB_8888 keeps transparency, so the areas the icon leaves transparent stay transparent
        // in the bitmap.
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        // Scales the drawable to fill the whole bitmap; this changes the drawable's own bounds as
        // a side effect.
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);

        return mutableBitmap;
    }

    @TargetApi(21)
    public static Drawable getAdaptiveRippleDrawable(int color) {
        // No content layer, so only the ripple draws, clipped to the rounded mask.
        return new RippleDrawable(ColorStateList.valueOf(color), null, getRippleMask(color));
    }

    @TargetApi(21)
    public static Drawable getAdaptiveRippleDrawable(int color, int backgroundColor) {
        // The same ripple, drawn over a rounded background filled with backgroundColor.
        return new RippleDrawable(ColorStateList.valueOf(color), getRippleMask(backgroundColor), getRippleMask(color));
    }

    /**
     * Rounded rectangle whose corner radii are all 3 raw pixels, not converted from dp.
     */
    private static Drawable getRippleMask(int color) {
        // Eight values: an x and a y radius for each of the four corners.
        float[] outerRadii = new float[8];
        float radius = 3.0f;
        Arrays.fill(outerRadii, radius);
        RoundRectShape r = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        // When used as a ripple mask, only the shape's alpha counts, so an opaque color clips to
        // the full rounded shape.
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * Returns a new list that keeps the input order; whether an app matches is decided by
     * CachedResolveInfo.search.
     */
    public static List<CachedResolveInfo> search(List<CachedResolveInfo> apps, String query) {
        List<CachedResolveInfo> searchApps = new ArrayList<>();
        for (CachedResolveInfo app : apps) {
            if (app.search(query)) {
                searchApps.add(app);
            }
        }
        return searchApps;
    }
}
