/*
 * Checks that the manifest routes the messaging event to FMService, and that the service's
 * onMessageReceived logs the message data under the tag "fcm message".
 */
package talvito.schoolofnet.com.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FMServiceTest {

    @Test
    public void aPushedMessageReachesFMServiceWhichLogsItsData() {
        Context context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Resolves the services for the event from the app's manifest; the first match must be
        // FMService.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        assertEquals(FMService.class.getName(), services.get(0).serviceInfo.name);

        FMService service = Robolectric.buildService(FMService.class, event).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "Novo curso")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("fcm message");
        // The expected text is how a one-entry map prints. Only the last entry under the tag is
        // checked, so earlier log entries are allowed.
        assertEquals("{title=Novo curso}", logs.get(logs.size() - 1).msg);
    }
}
