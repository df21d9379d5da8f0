/*
 * When the messaging token is refreshed, schedules an immediate token sync job along with the
 * daily one. Any error from scheduling is logged instead of escaping the service.
 */
package by.dalviria.firebase;

import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.HelperLocator;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class TutFirebaseInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try {
            TutFirebaseSubscriber.schedule(this, true);
        } catch (Throwable e) {
            HelperLocator.getHelper(ErrorLogger.class).logException(e);
        }
    }
}
