package com.privevex.total.safetychecklist.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privevex.total.safetychecklist.data.UserData;
import com.privevex.total.safetychecklist.ui.adapter.AuditListGridAdapter;
import com.privevex.total.safetychecklist.ui.fragment.MyPointsFragment;
import com.privevex.total.safetychecklist.util.IntentUtil;

import mobi.privevex.safetychecklist.R;

public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "MainActivity";

    private UserData mUserData;

    // view
    private GridView mAuditGridView;
    private AuditListGridAdapter mAuditListGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mAuditGridView = findViewById(R.id.audit_grid_view);
    }

    private void initData() {
        mUserData = new UserData(this);

        mAuditListGridAdapter = new AuditListGridAdapter(this, mUserData.getUserAuditDataList());
        mAuditGridView.setAdapter(mAuditListGridAdapter);
    }

    private void initEvent() {
        mAuditGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentUtil.goToFormulaireEntitesActivity(MainActivity.this, position);
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // a points screen restored with the activity keeps the grid hidden
        onBackStackChanged();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // a submission may have changed the points since the screen was left
        refreshUserData();
        supportInvalidateOptionsMenu();
    }

    public UserData getCurrentUserData() {
        return mUserData;
    }

    public void refreshUserData() {
        Log.i(TAG, "refreshUserData");
        mUserData = new UserData(this);
    }

    /**
     * ACTIONBAR
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        getMenuInflater().inflate(R.menu.menu_icon_app, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // "Mes points" only for the users who can see the gifts
        menu.findItem(R.id.menu_mes_points).setVisible(mUserData.isUserCanSeeGift());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_mes_points:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_fragment_container, MyPointsFragment.newInstance(getString(R.string.mes_points_title)))
                        .addToBackStack(null)
                        .commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back from the points screen shows the grid again with the app's title.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setTitle(R.string.app_name);
            mAuditGridView.setVisibility(View.VISIBLE);
        } else {
            mAuditGridView.setVisibility(View.GONE);
        }
    }
}
