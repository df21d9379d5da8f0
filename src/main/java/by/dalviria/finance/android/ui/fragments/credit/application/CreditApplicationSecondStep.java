/*
 * Runs the middle stage, where the user picks banks. It shows the step's entries under a
 * bank-selection description and, on continue, copies only the selections with a non-empty value
 * into the request's bank map. The scheme parameter key of every entry is passed to the list
 * adapter as its arguments, and an analytics event fires on each emission.
 */
package by.dalviria.finance.android.ui.fragments.credit.application;

import android.text.TextUtils;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterRequest;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CreditApplicationSecondStep extends CreditApplicationStep {
    final CreditApplicationFragment fragment;

    CreditApplicationSecondStep(CreditApplicationFragment fragment, String url,
                                ParameterAdapterEntityTransformer parameterAdapterEntityTransformer,
                                InstanceProvider<List<ParameterAdapterEntity>> provider) {
        super(url, parameterAdapterEntityTransformer, provider);
        this.fragment = fragment;
    }

    @Override
    Observable<SchemeParameterRequest> onStep(SchemeParameterRequest request, List<ParameterAdapterEntity> adapterEntityList) {
        // Subscribed on the main thread since showStep updates views; step number 2 marks the
        // first two indicators selected and shows only the second title.
        return Observable.<SchemeParameterRequest>create(s ->
                fragment.showStep(request, adapterEntityList, s, 2, in -> {
                            // Entries whose value is null or empty are dropped. For example,
                            // selections {a=x, b=""} add only a=x to the banks map, and existing
                            // bank entries with other keys stay in place.
                            Set<Map.Entry<String, String>> entryList = fragment.mAdapter.getSelectedParameter().entrySet();
                            Map<String, String> banks = new HashMap<>();
                            for (Map.Entry<String, String> i : entryList) {
                                if (!TextUtils.isEmpty(i.getValue())) {
                                    banks.put(i.getKey(), i.getValue());
                                }
                            }
                            in.getBanks().putAll(banks);
                            return in;
                        },
                        R.string.action_continue, fragment.getResources().getString(R.string.select_bank_description),
                        CollectionUtils.mapAll(adapterEntityList, v ->  v.getSchemeParameter().getKey())))
                .doOnNext(next -> fragment.trackEvent(
                        new TrackingEvent("credit_request", "make", "go_bankchoice")))
                .subscribeOn(AndroidSchedulers.mainThread());
    }
}
