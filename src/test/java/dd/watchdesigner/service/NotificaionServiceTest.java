/*
 * Checks that the service hands out a binder for its intent action, that the binder works as the
 * AIDL interface for a post call, and that an intent-less start command runs without throwing.
 */
package dd.watchdesigner.service;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificaionServiceTest {

    @Test
    public void serviceBindsAndTakesPost() throws Exception {
        NotificaionService service = Robolectric.setupService(NotificaionService.class);
        IBinder binder = service.onBind(new Intent(NotificaionService.INTENT_ACTION));

        IPushAidlInterface push = IPushAidlInterface.Stub.asInterface(binder);
        // asInterface returns the local object itself when the binder lives in the same process,
        // so sameness shows the service returned its own stub.
        assertSame(binder, push);
        push.post("id");
        // restarted by the system without an intent
        service.onStartCommand(null, 0, 2);
    }
}
