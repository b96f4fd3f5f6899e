/*
 * Opens the history-video search screen for one device and hosts a HistoryVideoEventSearchFragment
 * in R.id.fragment_container. newIntent stores the device ID and the whole device as JSON.
 * onCreate sets the layout, then initView attaches the fragment, passes it the device and makes
 * the back view finish the activity.
 */
package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.google.gson.Gson;

public class HistoryVideoSearchActivity extends FragmentActivity implements View.OnClickListener
{
    private static final String TAG = "sAnChu";
    private static final String EXTRA_DEV_ID = "DevID";
    private FragmentTabHost mTabHost;
    private HistoryVideoEventSearchFragment mEventSearchFragment;
    private DevListItemContent mDev;
    /**
     * dev must be non-null, since its ID is read directly.
     */
    public static Intent newIntent(Context ctx, DevListItemContent dev)
    {
        Intent i = new Intent(ctx, HistoryVideoSearchActivity.class);
        i.putExtra(EXTRA_DEV_ID, dev.ID);
        i.putExtra("Dev", new Gson().toJson(dev));

        return i;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_video_search);

        initView();
    }
    private void initView()
    {
        initFm();

        findViewById(R.id.vBack).setOnClickListener(this);
    }
    /**
     * Reads the device from the "Dev" JSON extra, which newIntent sets; EXTRA_DEV_ID is not read
     * here. A missing "Dev" extra leaves mDev null, and mDev.ID then throws.
     */
    private void initFm(){
        FragmentManager sFm = getSupportFragmentManager();
        // The tag "f" finds a fragment the FragmentManager restored after recreation.
        Fragment restored = sFm.findFragmentByTag("f");
        mEventSearchFragment = restored != null ? (HistoryVideoEventSearchFragment) restored : new HistoryVideoEventSearchFragment();
        mDev=new Gson().fromJson(getIntent().getStringExtra("Dev"),DevListItemContent.class);
        mEventSearchFragment.setDEV_ID(mDev.ID);
        mEventSearchFragment.setDev(mDev);
        // After recreation the restored fragment gets the device again and is not added twice.
        if (restored == null)
            sFm.beginTransaction().add(R.id.fragment_container, mEventSearchFragment, "f").show(mEventSearchFragment).commit();
    }
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.vBack:
                finish();
                break;

        }
    }
}
