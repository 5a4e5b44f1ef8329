/*
 * Shows a Ponto fragment, created with the flag true, as the only page of a ViewPager. onCreate
 * inflates the layout, binds the pager and sets the adapter, and onResume has the adapter refresh
 * whenever the screen comes back.
 */
package talvito.schoolofnet.com.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.fragments.Ponto;

public class OfflinePonto extends AppCompatActivity {

    @BindView(R.id.container)
    ViewPager pager;
    PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_ponto);
        ButterKnife.bind(this);

        adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }

    class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position is ignored, since a getCount of 1 makes 0 the only valid one.
            return Ponto.newInstance(true);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Depends on onCreate having created adapter first.
        adapter.notifyDataSetChanged();
    }
}
