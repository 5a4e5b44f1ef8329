/*
 * Opens the support screen under Robolectric and reads the URL its web view last loaded: the
 * web_url extra when the intent has one, otherwise a fixed forum address.
 */
package talvito.schoolofnet.com.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private String loadedUrl(Intent intent) {
        Support support = Robolectric.buildActivity(Support.class, intent).setup().get();
        return shadowOf(support.webView).getLastLoadedUrl();
    }

    @Test
    public void loadsTheGivenUrlOrTheForum() {
        Intent withUrl = new Intent().putExtra("web_url", "http://localhost/page");
        assertEquals("http://localhost/page", loadedUrl(withUrl));
        assertEquals("http://www.academy.example/forum", loadedUrl(new Intent()));
    }
}
