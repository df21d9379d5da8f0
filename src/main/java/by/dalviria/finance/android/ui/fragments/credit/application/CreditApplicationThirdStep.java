/*
 * Runs the final stage before submission. It shows the detail parameters under a
 * submit-application button and, on tap, merges the chosen values into the request's scheme map.
 * Its error handling is the reverse of the first stage's: a timed warning dialog appears only when
 * the error lists invalid fields, and any other error is passed on at once.
 */
package by.dalviria.finance.android.ui.fragments.credit.application;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterRequest;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterRequestException;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.InstanceProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

class CreditApplicationThirdStep extends CreditApplicationStep {
    final CreditApplicationFragment fragment;

    CreditApplicationThirdStep(CreditApplicationFragment fragment, String url,
                               ParameterAdapterEntityTransformer parameterAdapterEntityTransformer,
                               InstanceProvider<List<ParameterAdapterEntity>> provider) {
        super(url, parameterAdapterEntityTransformer, provider);
        this.fragment = fragment;
    }

    @Override
    Observable<SchemeParameterRequest> onStep(SchemeParameterRequest request, List<ParameterAdapterEntity> adapterEntityList) {
        // Step 3 selects all three indicators but shows only the third title. The empty
        // description hides the description text, and the null arguments go straight to the list
        // adapter.
        return Observable.<SchemeParameterRequest>create(s ->
                fragment.showStep(request, adapterEntityList, s, 3, in -> {
                            in.getSchemes().putAll(fragment.mAdapter.getSelectedParameter());
                            return in;
                        },
                        R.string.action_submit_application, "", null))
                .doOnNext(next -> fragment.trackEvent(
                        new TrackingEvent("credit_request", "make", "go_final")))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    Observable<SchemeParameterRequestException> showNotificationDialog(SchemeParameterRequestException error) {
        return Observable.<SchemeParameterRequestException>create(
                s -> {
                    // With invalid fields present, the dialog's delayed callback cancels it and
                    // emits the error after two seconds, unless the subscriber has been disposed
                    // by then.
                    if (!error.getNotValidFields().isEmpty()) {
                        fragment.showNotificationDialog(
                                R.drawable.ic_warning,
                                fragment.getResources().getString(R.string.on_third_step_failed_status),
                                R.string.on_third_step_failed_message,
                                null, s, error, false);
                    } else {
                        s.onNext(error);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }
}
