/*
 * Edits the knock pattern of an app already in the list and adds a delete action to the recording
 * and saving screen it extends. It starts from the knocks passed in the intent. A delete is
 * reported back to the caller as RESULT_DELETED.
 */
package xyz.dranerex.knockapplauncher.apps;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.knockview.KnockListener;

public class AppEditActivity extends AppSettingActivity implements
        KnockListener {

    public static final int RESULT_DELETED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String knocks = getIntent().getStringExtra("knocks");
        // Must follow super.onCreate, which resets the knocks to empty and builds the views this
        // updates.
        setKnocks(knocks);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;

        // offer a delete option unless the caller disabled it.
        if (getIntent().getBooleanExtra("disable_delete", true))
            result = super.onCreateOptionsMenu(menu);
        else
            getMenuInflater().inflate(R.menu.menu_app_edit, menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_delete:
                setResult(RESULT_DELETED);
                finish();
                break;
        }
        return false;
    }
}
