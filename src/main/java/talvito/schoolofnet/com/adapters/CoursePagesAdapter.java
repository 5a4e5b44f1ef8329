package talvito.schoolofnet.com.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import talvito.schoolofnet.com.activities.fragments.CourseDetails;
import talvito.schoolofnet.com.activities.fragments.CourseVideos;

/**
 * The two pages of a course: its videos first, then its details. Both fragments exist from the
 * start, so the activity can reach them before the pager shows them.
 */
public class CoursePagesAdapter extends FragmentPagerAdapter {

    public CourseVideos courseVideos;
    public CourseDetails courseDetails;

    public CoursePagesAdapter(FragmentManager fm) {
        super(fm);
        // Created once here, and getItem hands back these same instances every time.
        courseVideos = CourseVideos.newInstance();
        courseDetails = CourseDetails.newInstance();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return courseVideos;
        }
        // Any position other than 0 gets the details page.
        return courseDetails;
    }

    @Override
    public int getCount() {
        // Must agree with getItem, which has exactly two pages.
        return 2;
    }
}
