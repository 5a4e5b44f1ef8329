/*
 * Shows the Courses fragment, created with the flag true, as the single page of a ViewPager.
 * onCreate binds the pager and gives it the adapter, and onResume asks the adapter to refresh each
 * time the screen returns.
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
import talvito.schoolofnet.com.activities.fragments.Courses;

public class OfflineCourse extends AppCompatActivity {

    @BindView(R.id.container)
    ViewPager pager;
    PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_course);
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
            // Position is ignored; with a count of 1 it is always 0, and each call builds a new
            // fragment.
            return Courses.newInstance(true);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is set in onCreate, which always runs before onResume.
        adapter.notifyDataSetChanged();
    }
}
