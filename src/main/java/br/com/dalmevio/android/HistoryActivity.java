/*
 * Shows the history screen with a list that is always bound to an empty string array, so no rows
 * appear. It opens only when an application context and an active profile exist, and otherwise
 * closes immediately. The action bar's home button closes it; other menu items go to the
 * superclass. Menu handling is wrapped in ClickTracer enter and exit calls.
 */
package br.com.dalmevio.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.unipassbra.android.R;
import app.profile.ProfileManager;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import tracing.ClickTracer;

public class HistoryActivity extends LockTimeoutActivity {

    private ListView historyList;
    private int count = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((ApplicationHelper.getContext() != null) && (ProfileManager.getInstance().getActiveProfile() != null)) {
            setContentView(R.layout.activity_history);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // the list starts empty
            String[] values = new String[0];
            // The adapter uses the platform single-line item layout and its text1 view, so any
            // entries added to it later would show as one line of text each.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, values);
            historyList = (ListView) findViewById(R.id.lsthist);
            historyList.setAdapter(adapter);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ClickTracer.onMenuItemClickEnter(item);
        try {
            int id = item.getItemId();
            // Home closes the screen without setting a result.
            if (id == android.R.id.home) {
                finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } finally {
            ClickTracer.onMenuItemClickExit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
