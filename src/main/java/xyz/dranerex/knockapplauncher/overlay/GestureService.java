/*
 * Runs a knock pad in its own overlay window for as long as the service lives, added in onCreate
 * and removed in onDestroy. Each knock is checked against the stored codes read anew from Utils. A
 * long press clears the pad's code so a new one can begin.
 */
package xyz.dranerex.knockapplauncher.overlay;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.knockview.KnockListener;
import xyz.dranerex.knockapplauncher.knockview.KnockView;
import xyz.dranerex.knockapplauncher.utils.Utils;

/**
 * Shows a knock pad over other apps while it runs. A stored code knocked on it opens its app.
 */
public class GestureService extends Service implements KnockListener {

    private WindowManager mWindowManager;
    private KnockView mKnockView;

    @Override
    public void onCreate() {
        super.onCreate();
        mKnockView = new KnockView(this);
        mKnockView.setKnockListener(this);
        mKnockView.setRippleColor(getResources().getColor(R.color.colorAccent));

        int size = Utils.dpToPx(this, 200);
        // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26 on, and TYPE_PHONE before it.
        int type = Utils.isAtLeastApi(26) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // A square of 200 dp. FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and
        // TRANSLUCENT lets the pad's see-through parts show it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mKnockView, params);
    }

    @Override
    public void onDestroy() {
        // The window manager holds the view until it is removed, so this must come before the
        // service is gone.
        mWindowManager.removeView(mKnockView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding gets nothing.
        return null;
    }

    @Override
    public void onKnock(String knocks) {
        // Read anew on each knock, so codes saved while the service runs count at once.
        Utils.launchAppFromCode(this, Utils.getApps(this).inverse(), mKnockView, knocks);
    }

    @Override
    public boolean onLongClick() {
        // Returning true consumes the long press, so no click and no knock follow it.
        mKnockView.reset();
        return true;
    }
}
