/*
 * Drives the first stage of the credit application. It hands the step's parameter list to the
 * fragment for display and emits the request once the user taps continue, after merging the chosen
 * parameter values into the request's scheme map. It also decides how a failed lookup is reported:
 * a timed warning dialog appears only when the error names no invalid fields.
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

class CreditApplicationFirstStep extends CreditApplicationStep {
    final CreditApplicationFragment fragment;

    CreditApplicationFirstStep(CreditApplicationFragment fragment, String url,
                               ParameterAdapterEntityTransformer parameterAdapterEntityTransformer,
                               InstanceProvider<List<ParameterAdapterEntity>> provider) {
        super(url, parameterAdapterEntityTransformer, provider);
        this.fragment = fragment;
    }

    @Override
    Observable<SchemeParameterRequest> onStep(SchemeParameterRequest request, List<ParameterAdapterEntity> adapterEntityList) {
        // The emitter goes to showStep, whose submit click listener calls onNext. That listener
        // removes itself first, so each displayed step emits at most once. Work is subscribed on
        // the main thread because showStep updates views, and the analytics event fires on each
        // emission.
        return Observable.<SchemeParameterRequest>create(s ->
                fragment.showStep(request, adapterEntityList, s, 1, in -> {
                            in.getSchemes().putAll(fragment.mAdapter.getSelectedParameter());
                            return in;
                        },
                        R.string.action_continue, "", null))
                .doOnNext(next -> fragment.trackEvent(
                        new TrackingEvent("credit_request", "make", "go_terms")))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    Observable<SchemeParameterRequestException> showNotificationDialog(SchemeParameterRequestException error) {
        return Observable.<SchemeParameterRequestException>create(
                s -> {
                    // An error without per-field problems gets a warning dialog whose delayed
                    // callback cancels it and emits the error after two seconds. An error listing
                    // invalid fields is emitted immediately, with no dialog.
                    if (error.getNotValidFields().isEmpty()) {
                        fragment.showNotificationDialog(
                                R.drawable.ic_warning,
                                fragment.getResources().getString(R.string.not_found_credit),
                                R.string.get_scheme_parameter_failed_message,
                                null, s, error, false);
                    } else {
                        s.onNext(error);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }
}
