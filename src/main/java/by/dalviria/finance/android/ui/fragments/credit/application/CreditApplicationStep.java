/*
 * Runs one step of a credit application flow through the Stepper interface. When no parameters are
 * given, step fetches the screen's parameters from the finance API, turns them into adapter
 * entities and hands them to the subclass's onStep. Errors passed to stumble that are
 * SchemeParameterRequestException go through showNotificationDialog, mark the rejected fields on
 * the last visible parameters, and then run onStep again with those parameters. Stumble passes any
 * other error on unchanged. The API helper is looked up once in the constructor, and the chains
 * are moved onto the shared IO executor.
 */
package by.dalviria.finance.android.ui.fragments.credit.application;

import by.dalviria.finance.android.core.service.FinanceApi;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterRequest;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterRequestException;
import by.dalviria.finance.android.ui.fragments.credit.application.step.Stepper;
import by.dalviria.shared.executor.AppExecutors;
import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.HelperLocator;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must supply onStep and may override showNotificationDialog; the action string is sent
 * with every parameter request this step makes.
 */
abstract class CreditApplicationStep implements Stepper<SchemeParameterRequest, List<ParameterAdapterEntity>> {
    private final String mAction;
    private final FinanceApi mFinanceApi;
    private final ParameterAdapterEntityTransformer mEntityTransformer;
    /**
     * Supplies the parameters currently shown; stumble reads it twice, marking errors on the first
     * read and passing the second read to onStep.
     */
    private final InstanceProvider<List<ParameterAdapterEntity>> mLastVisibleParameters;

    CreditApplicationStep(String parameterRequestAction,
                          ParameterAdapterEntityTransformer entityTransformer,
                          InstanceProvider<List<ParameterAdapterEntity>> lastVisibleParameters) {
        mAction = parameterRequestAction;
        mEntityTransformer = entityTransformer;
        mLastVisibleParameters = lastVisibleParameters;
        // Resolved from the service locator at construction, so the FinanceApi helper must be
        // registered before any step is created.
        mFinanceApi = HelperLocator.getHelper(FinanceApi.class);
    }

    @Override
    public Observable<SchemeParameterRequest> step(SchemeParameterRequest pRequest, List<ParameterAdapterEntity> pAdapterEntities) {
        // Work moves to the IO executor before the possible network call; when pAdapterEntities is
        // non-null no request is made and those entities go straight to onStep.
        return Observable.just(pRequest)
                .observeOn(Schedulers.from(AppExecutors.ioExecutor))
                .flatMap(schemeParameterRequest -> getRemoteData(pAdapterEntities, schemeParameterRequest))
                .flatMap(adapterEntities -> onStep(pRequest, adapterEntities))
                .observeOn(Schedulers.from(AppExecutors.ioExecutor));
    }

    @Override
    public Observable<SchemeParameterRequest> stumble(Throwable err, final SchemeParameterRequest pRequest,
                                             final List<ParameterAdapterEntity> pAdapterEntities) {
        // Wrapping the error in an observable lets validation errors become a recovery path while
        // any other error is re-emitted unchanged.
        return Observable.just(err)
                .flatMap(throwable -> Observable.<SchemeParameterRequest>create(emitter -> {
                    if (throwable instanceof SchemeParameterRequestException) {
                        // The dialog observable decides when recovery continues; once it emits,
                        // the invalid fields get their hints and onStep is retried with the same
                        // request.
                        showNotificationDialog((SchemeParameterRequestException) throwable)
                                .observeOn(Schedulers.from(AppExecutors.ioExecutor))
                                .map(schemeParameterRequestException -> updateHoldParameter(schemeParameterRequestException,
                                        mLastVisibleParameters.getInstance()))
                                .flatMap(parameterAdapterEntities -> onStep(pRequest, mLastVisibleParameters.getInstance()))
                                .subscribe(emitter::onNext, emitter::onError);
                    } else {
                        emitter.onError(throwable);
                    }
                }))
                .observeOn(Schedulers.from(AppExecutors.ioExecutor));
    }

    /**
     * Execute specific logic for concrete step.
     *
     * @param pRequest current state of {@link SchemeParameterRequest}.
     */

    abstract Observable<SchemeParameterRequest> onStep(SchemeParameterRequest pRequest, List<ParameterAdapterEntity> pAdapterEntities);

    /**
     * Retrieve the parameters displayed on screen, loading them from the remote server
     * when no current parameters are given.
     */
    private Observable<List<ParameterAdapterEntity>> getRemoteData(List<ParameterAdapterEntity> pCurrentScreenParameters,
                                                          SchemeParameterRequest pRequest) {
        // Null means the screen has no parameters yet, so they are fetched; the request is
        // serialized to JSON with Gson and sent along with mAction.
        if (pCurrentScreenParameters == null) {
            return mFinanceApi.getCreditApplicationParameters("YOUR_API_KEY", mAction, new com.google.gson.Gson().toJson(pRequest))
                    .flatMap(schemeParameterResponse -> Observable.create(emitter -> {
                        // A non-null invalid-fields map means the server rejected some input; it
                        // becomes a SchemeParameterRequestException that stumble can handle.
                        if (schemeParameterResponse.getNotValidFieldsMap() == null) {
                            if (CollectionUtils.isEmpty(schemeParameterResponse.getParameters())) {
                                // A missing or empty parameter list is also reported as a
                                // validation exception, with an empty map, so stumble clears every
                                // error hint instead of failing.
                                emitter.onError(new SchemeParameterRequestException(new HashMap<>()));
                            } else {
                                // Each server parameter is converted in order and the results are
                                // emitted together as a single list.
                                Observable.fromIterable(schemeParameterResponse.getParameters())
                                        .map(mEntityTransformer::transform)
                                        .toList()
                                        .subscribe((Consumer<List<ParameterAdapterEntity>>) emitter::onNext, emitter::onError);
                            }
                        } else {
                            emitter.onError(new SchemeParameterRequestException(schemeParameterResponse.getNotValidFieldsMap()));
                        }
                    }));
        }
        return Observable.just(pCurrentScreenParameters);
    }

    /**
     * Update error hints of the given parameters from the not valid fields of the exception.
     */
    static List<ParameterAdapterEntity> updateHoldParameter(final SchemeParameterRequestException pException,
                                                            final List<ParameterAdapterEntity> pCurrentParameters) {
        // Changes the entities in place and returns the same list. Example: with the map
        // {"income": "Too low"}, the entity keyed income gets value "" and that hint, and every
        // other entity has its hint cleared.
        final Map<String, String> notValidFields = pException.getNotValidFields();
        final List<ParameterAdapterEntity> parameterAdapterEntities = pCurrentParameters;
        for (ParameterAdapterEntity adapterEntity : parameterAdapterEntities) {
            final String key = adapterEntity.getSchemeParameter().getKey();
            if (notValidFields.containsKey(key)) {
                adapterEntity.setReturnValue("");
                adapterEntity.getSchemeParameter().setErrorHint(notValidFields.get(key));
            } else {
                adapterEntity.getSchemeParameter().setErrorHint(null);
            }
        }
        return parameterAdapterEntities;
    }

    /**
     * Notify about the error; by default the exception is just passed on.
     */
    Observable<SchemeParameterRequestException> showNotificationDialog(final SchemeParameterRequestException pException) {
        // The default emits the exception at once, so recovery proceeds immediately; an override
        // can hold back emission until the user has seen a notice.
        return Observable.just(pException);
    }
}
