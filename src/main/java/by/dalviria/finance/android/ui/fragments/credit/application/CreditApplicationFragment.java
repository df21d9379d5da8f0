/*
 * Hosts a three-stage credit application form and submits the collected request to the server at
 * the end. A StepController walks the three step objects and then the final submit stage, starting
 * from the last saved request snapshot. Each step calls back into showStep to render its
 * parameters and waits for the user's tap, and the steps read the currently shown parameters
 * through providers bound to mLastVisibleParameters. The outcome, either a per-bank result list or
 * an error, appears in a popup dialog, with an offline panel and swipe-to-refresh for network
 * failures. The snapshot, controller state and adapter list are kept in the saved instance state.
 */
package by.dalviria.finance.android.ui.fragments.credit.application;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.service.FinanceApi;
import by.dalviria.finance.android.ui.activities.NavigationUtils;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;
import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationResponse;
import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationResult;
import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationStatus;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterRequest;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterRequestException;
import by.dalviria.finance.android.ui.fragments.credit.application.step.LastStepper;
import by.dalviria.finance.android.ui.fragments.credit.application.step.StepController;
import by.dalviria.finance.android.ui.fragments.credit.application.step.Stepper;
import by.dalviria.finance.android.ui.widget.VerticalSpaceItemDecorator;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.executor.AppExecutors;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.ui.menu.ItemInfo;
import by.dalviria.shared.ui.menu.MenuHost;
import by.dalviria.shared.ui.menu.SimpleMenuItem;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.KeyboardUtils;
import by.dalviria.shared.util.ObjectUtils;
import by.dalviria.shared.util.Transformer;
import by.dalviria.shared.widget.ProgressIndicator;
import by.dalviria.shared.widget.TutSwipeRefreshLayout;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CreditApplicationFragment extends BaseFragment implements ProgressIndicator {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate and onViewCreated.
     */
    private static final String SAVED_STATE_SCHEME_PARAMETER_REQUEST = "saved_state_scheme_parameter_request";
    private static final String SAVED_STATE_PARAMETERS_ADAPTER = "saved_state_parameters_adapter";
    private static final String SAVED_STATE_STEP_CONTROLLER = "saved_state_step_controller";
    /**
     * Step numbers compared in showStep: a step equal to a number shows that title, and any step
     * at or above it marks that indicator selected.
     */
    private static final int STEP_FIRST = 1;
    private static final int STEP_SECOND = 2;
    private static final int STEP_THIRD = 3;
    /**
     * Shared by the first and third steps; the second step gets its own transformer built with the
     * string "true".
     */
    private ParameterAdapterEntityTransformer mEntityTransformer = new ParameterAdapterEntityTransformer();
    private FinanceApi mFinanceApi = HelperLocator.getHelper(FinanceApi.class);
    /**
     * The providers are lambdas, so each step reads mLastVisibleParameters at the moment it needs
     * it and gets the list most recently stored by showStep, not the null held during
     * construction.
     */
    private final Stepper<SchemeParameterRequest, List<ParameterAdapterEntity>> mFirstStep =
            new CreditApplicationFirstStep(this, "get_credit_main_schemes", mEntityTransformer, () -> this.mLastVisibleParameters);
    private final Stepper<SchemeParameterRequest, List<ParameterAdapterEntity>> mSecondStep =
            new CreditApplicationSecondStep(this, "get_banks_schemes",
                    new ParameterAdapterEntityTransformer(Boolean.TRUE.toString()), () -> this.mLastVisibleParameters);
    private final Stepper<SchemeParameterRequest, List<ParameterAdapterEntity>> mThirdStep =
            new CreditApplicationThirdStep(this, "get_credit_detail_schemes", mEntityTransformer, () -> this.mLastVisibleParameters);
    /**
     * Final stage. It moves onto the I/O executor, serializes the accumulated request to JSON with
     * Gson and submits it. A response with a null invalid-fields map is emitted and completes the
     * chain. Any map becomes a SchemeParameterRequestException, which is first passed with the
     * visible parameters to CreditApplicationStep.updateHoldParameter and then emitted as an
     * error.
     */
    private final LastStepper<SchemeParameterRequest, CreditApplicationResponse> mLastStep =
            in ->
                    Observable.just(in)
                            .observeOn(Schedulers.from(AppExecutors.ioExecutor))
                            .flatMap(r -> mFinanceApi.submitCreditSchemes("API_KEY_PLACEHOLDER",
                                    "submit_credit_schemes", new Gson().toJson(r)))
                            .flatMap(response -> Observable
                                            .<CreditApplicationResponse>create(emitter -> {
                                                        if (response.getNotValidFieldsMap() == null) {
                                                            emitter.onNext(response);
                                                            emitter.onComplete();
                                                        } else {
                                                            SchemeParameterRequestException error =
                                                                    new SchemeParameterRequestException(response.getNotValidFieldsMap());
                                                            CreditApplicationStep.updateHoldParameter(error, this.mLastVisibleParameters);
                                                            emitter.onError(error);
                                                        }
                                                    }
                                            ));
    private TextView mDescription;
    private RecyclerView mParametersView;
    private View mProgress;
    private TextView mSubmit;
    private View mStepFirstView;
    private View mStepFirstTitleView;
    private View mStepSecondView;
    private View mStepSecondTitleView;
    private View mStepThirdView;
    private View mStepThirdTitleView;
    private ViewGroup mStepContainer;
    private StepController<SchemeParameterRequest, List<ParameterAdapterEntity>, CreditApplicationResponse> mStepController;
    private NestedScrollView mContainer;
    private TutSwipeRefreshLayout mRefresh;
    private ViewGroup mNoWifiContainer;
    private TextView mWifiMessage;
    private ProgressIndicator mActiveProgressIndicator;
    /**
     * Copy of the list last handed to showStep; read by the step providers and by the final
     * stage's error path.
     */
    private List<ParameterAdapterEntity> mLastVisibleParameters;
    /**
     * Request built so far; replaced on every submit tap and saved with the instance state so a
     * later walk starts from it.
     */
    private SchemeParameterRequest mLastSnapshot;
    /**
     * Package-visible so the step classes can read the user's selections in their transformers;
     * replaced only when a step has a non-empty list.
     */
    ParametersListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or missing entry falls back to a request with two empty maps, so
        // loadData always has a request to walk.
        if (savedInstanceState != null) {
            mLastSnapshot = savedInstanceState.getParcelable(SAVED_STATE_SCHEME_PARAMETER_REQUEST);
        }
        if (mLastSnapshot == null) {
            mLastSnapshot = new SchemeParameterRequest(new HashMap<>(), new HashMap<>());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDescription = (TextView) view.findViewById(R.id.credit_application_description);
        mProgress = view.findViewById(R.id.credit_application_progress);
        mRefresh = (TutSwipeRefreshLayout) view.findViewById(R.id.swipe);
        // Swipe-to-refresh reloads with the refresh layout as the progress indicator instead of
        // the fragment's own progress view.
        mRefresh.setOnRefreshListener(() -> loadData(mRefresh));
        mNoWifiContainer = (ViewGroup) view.findViewById(R.id.wifi_message_container);
        mWifiMessage = (TextView) mNoWifiContainer.findViewById(R.id.wifiMessage);
        mSubmit = (TextView) view.findViewById(R.id.credit_application_action);
        mContainer = (NestedScrollView) view.findViewById(R.id.credit_application_container);
        mParametersView = (RecyclerView) view.findViewById(R.id.credit_application_list);
        mParametersView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mParametersView.addItemDecoration(new VerticalSpaceItemDecorator((int) getResources().getDimension(R.dimen.tut_padding_medium)));
        mStepContainer = (ViewGroup) view.findViewById(R.id.step_container);
        mStepFirstView = view.findViewById(R.id.step_first);
        mStepFirstTitleView = view.findViewById(R.id.step_first_title);
        mStepSecondView = view.findViewById(R.id.step_second);
        mStepSecondTitleView = view.findViewById(R.id.step_second_title);
        mStepThirdView = view.findViewById(R.id.step_third);
        mStepThirdTitleView = view.findViewById(R.id.step_third_title);
        // A fresh controller gets only the stages. After recreation it also receives the saved
        // controller bundle and the saved adapter list.
        if (savedInstanceState == null) {
            mStepController = new StepController<>(Arrays.asList(mFirstStep, mSecondStep, mThirdStep), mLastStep);
        } else {
            mStepController = new StepController<>(Arrays.asList(mFirstStep, mSecondStep, mThirdStep), mLastStep,
                    savedInstanceState.getBundle(SAVED_STATE_STEP_CONTROLLER),
                    savedInstanceState.getParcelableArrayList(SAVED_STATE_PARAMETERS_ADAPTER));
        }
        // The first load uses the fragment itself as indicator, so the spinner replaces the
        // description and list.
        loadData(this);
    }

    /**
     * Records the indicator before starting, so stopProgress later hides the same one that was
     * shown. The walk emits the final server response. Success and non-network failures end in a
     * dialog whose cancel leaves the screen, while an IOException shows the offline panel instead.
     */
    private void loadData(final ProgressIndicator progressIndicator) {
        startProgress(progressIndicator);
        unSubscribeOnDestroyView(inBackGround(mStepController.walk(mLastSnapshot))
                .subscribe(response -> {
                            CreditApplicationStatus status = response.getStatus();
                            // Message 0 hides the message line, so the dialog shows only the
                            // status icon, title and per-bank results.
                            showNotificationDialog(status.getIconRes(), status.getTitle(), 0,
                                    response.getList(), null, null, true);
                            stopProgress();
                        },
                        throwable -> {
                            stopProgress();
                            if (throwable instanceof IOException) {
                                // Network failure: show the offline panel, hide the form and
                                // enable swipe-to-refresh, whose listener runs loadData again.
                                setVisibilityMainContent(View.VISIBLE, View.GONE,
                                        R.drawable.ic_wi_fi_disconnect,
                                        getResources().getString(R.string.wi_fi_disconnect_format));
                            } else {
                                showNotificationDialog(R.drawable.ic_warning,
                                        getResources().getString(R.string.some_error_during_credit_application_title),
                                        R.string.some_error_during_credit_application_message,
                                        null, null, null, true);
                                // Only non-network failures are logged.
                                HelperLocator.getHelper(ErrorLogger.class).logException(throwable);
                            }
                        }));
    }

    /**
     * Toggles between the offline panel and the form, and enables refresh only while the offline
     * panel is visible. A drawable of 0 or a null message leaves the panel's current icon or text
     * unchanged, which is how showStep hides the panel without touching them.
     */
    private void setVisibilityMainContent(int viewNoWifi, int viewContent, int drawable, String message) {
        mRefresh.setEnabled(viewNoWifi == View.VISIBLE);
        mNoWifiContainer.setVisibility(viewNoWifi);
        mStepContainer.setVisibility(viewContent);
        mDescription.setVisibility(viewContent);
        mParametersView.setVisibility(viewContent);
        mSubmit.setVisibility(viewContent);
        if (drawable > 0) {
            mWifiMessage.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        }
        if (message != null) {
            mWifiMessage.setText(message);
        }
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_credit_application;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each piece is saved only when it exists; the controller is null before the view is
        // created, and the adapter is null until a step shows a non-empty list.
        if (mStepController != null) {
            outState.putBundle(SAVED_STATE_STEP_CONTROLLER, mStepController.onSaveState());
        }
        if (mAdapter != null) {
            // These entries are handed back to the StepController constructor in onViewCreated on
            // recreation.
            outState.putParcelableArrayList(SAVED_STATE_PARAMETERS_ADAPTER, (ArrayList<? extends Parcelable>) mAdapter.getList());
        }
        if (mLastSnapshot != null) {
            outState.putParcelable(SAVED_STATE_SCHEME_PARAMETER_REQUEST, mLastSnapshot);
        }
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_credit_application);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("CreditRequest_");
    }

    /**
     * Hides the spinner and brings back the description and list; showStep may then hide the
     * description again.
     */
    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
        mDescription.setVisibility(View.VISIBLE);
        mParametersView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        mDescription.setVisibility(View.GONE);
        mParametersView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Remembers which indicator is active so stopProgress hides the same one, whether that is the
     * fragment or the refresh layout.
     */
    private void startProgress(ProgressIndicator indicator) {
        mActiveProgressIndicator = indicator;
        indicator.showProgress();
    }

    private void stopProgress() {
        mActiveProgressIndicator.hideProgress();
    }

    /**
     * Renders one step and wires its submit button to the step's emitter. On tap, the button
     * detaches its own listener, starts the fragment's progress, runs the transformer to record
     * the user's choices in the request, stores the result as the new snapshot and emits it. A
     * step with an empty list shows no submit button and keeps the previous adapter.
     */
    final void showStep(SchemeParameterRequest request, List<ParameterAdapterEntity> list, ObservableEmitter<? super SchemeParameterRequest> s,
                  int step, Transformer<SchemeParameterRequest, SchemeParameterRequest> transformer,
                  int titleAction, String description, List<String> arguments) {
        // A copy, so the step providers keep this list even if the caller later changes its own.
        mLastVisibleParameters = new ArrayList<>(list);
        KeyboardUtils.hideKeyboard(getActivity(), getView());
        // This must run before the description visibility is set below, because the fragment's
        // hideProgress makes the description visible.
        stopProgress();
        setVisibilityMainContent(View.GONE, View.VISIBLE, 0, null);
        // For example, at step 2 the first and second indicators are selected, the third is not,
        // and only the second title is visible.
        mStepFirstTitleView.setVisibility(step == STEP_FIRST ? View.VISIBLE : View.GONE);
        mStepFirstView.setSelected(step >= STEP_FIRST);
        mStepSecondTitleView.setVisibility(step == STEP_SECOND ? View.VISIBLE : View.GONE);
        mStepSecondView.setSelected(step >= STEP_SECOND);
        mStepThirdTitleView.setVisibility(step == STEP_THIRD ? View.VISIBLE : View.GONE);
        mStepThirdView.setSelected(step >= STEP_THIRD);
        if (TextUtils.isEmpty(description)) {
            mDescription.setVisibility(View.GONE);
        } else {
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setText(description);
        }
        if (CollectionUtils.isEmpty(list)) {
            mSubmit.setVisibility(View.GONE);
        } else {
            mSubmit.setVisibility(View.VISIBLE);
            mSubmit.setText(titleAction);
            mSubmit.setOnClickListener(v -> {
                // Removing the listener first means a second tap before the next step arrives
                // cannot emit the request twice.
                mSubmit.setOnClickListener(null);
                startProgress(this);
                // The snapshot is updated before emitting, so state saved while the next stage
                // loads already holds these choices.
                mLastSnapshot = transformer.transform(request);
                s.onNext(mLastSnapshot);
            });
            mAdapter = new ParametersListAdapter(getActivity(), list, arguments);
            mParametersView.setAdapter(mAdapter);
        }
        // Posted so the scroll to the top runs after the new content has been laid out.
        mContainer.post(() -> mContainer.scrollTo(0, 0));
    }

    /**
     * Builds the popup used for both step warnings and final results. With isFinish, cancelling
     * the dialog switches the host to the menu item whose id equals the configured start screen.
     * If no item matches, it falls back to a BestRatesFragment item with id best_rates. With an
     * emitter, the dialog closes itself after two seconds and then emits the given error, unless
     * the subscriber has been disposed.
     */
    final void showNotificationDialog(final int icon, final String title, final int message,
                                final List<CreditApplicationResult> resultList,
                                final ObservableEmitter<? super SchemeParameterRequestException> s,
                                final SchemeParameterRequestException error,
                                final boolean isFinish) {
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.view_credit_notification_popup, null);
        ((TextView) viewGroup.findViewById(R.id.notification_popup_text_status)).setText(title);
        ((ImageView) viewGroup.findViewById(R.id.notification_popup_icon)).setImageResource(icon);
        showResultMessage(message, viewGroup);
        if (!CollectionUtils.isEmpty(resultList)) {
            showResultsLists(resultList, viewGroup);
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isFinish) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(dialogInterface -> {
                final Maybe<ItemInfo> itemIt = CollectionUtils
                        .findFirst(NavigationUtils.getMenuItems(getActivity()),
                                inner -> (inner instanceof SimpleMenuItem)
                                        && ObjectUtils.areEqual(HelperLocator.getHelper(Config.class).getStartScreen(),
                                        ((SimpleMenuItem) inner).getId()));
                ((MenuHost) getActivity()).switchTo((ItemInfo) itemIt
                        .orElse(new SimpleMenuItem(BestRatesFragment.class, "best_rates")));
            });
        }
        dialog.show();
        // Content is set after show, and the window is then widened to the full screen width with
        // its height wrapping the content.
        dialog.setContentView(viewGroup);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }
        if (s != null) {
            // Cancel runs before onNext. The cancel listener is set only with isFinish, which the
            // step classes pass as false, so for them this only closes the dialog.
            viewGroup.postDelayed(() -> {
                if (!s.isDisposed()) {
                    dialog.cancel();
                    s.onNext(error);
                }
            }, 2000);
        }
    }

    /**
     * A message resource of 0 or less hides the message line instead of setting text.
     */
    private void showResultMessage(int message, ViewGroup viewGroup) {
        if (message > 0) {
            final TextView messageView = (TextView) viewGroup.findViewById(R.id.notification_popup_text_message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            viewGroup.findViewById(R.id.notification_popup_text_message).setVisibility(View.GONE);
        }
    }

    /**
     * Splits results by isSuccess, keeping order within each group, and fills the two lists:
     * successful banks by name only, failed ones with bank name and description. The divider
     * appears only when both groups are non-empty, and an empty group leaves its list untouched.
     */
    private void showResultsLists(List<CreditApplicationResult> resultList, ViewGroup viewGroup) {
        List<CreditApplicationResult> success = new LinkedList<>();
        List<CreditApplicationResult> failed = new LinkedList<>();
        for (CreditApplicationResult i : resultList) {
            if (i.isSuccess()) {
                success.add(i);
                continue;
            }
            failed.add(i);
        }
        if (!CollectionUtils.isEmpty(success)) {
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.list_item_success_application_credit, R.id.item_success,
                    CollectionUtils.mapAll(success, CreditApplicationResult::getBank));
            final ListView successListView = (ListView) viewGroup.findViewById(R.id.notification_popup_success_list);
            successListView.setVisibility(View.VISIBLE);
            successListView.setAdapter(adapter);
        }
        if (!CollectionUtils.isEmpty(success) && !CollectionUtils.isEmpty(failed)) {
            viewGroup.findViewById(R.id.notification_popup_divider).setVisibility(View.VISIBLE);
        }
        if (!CollectionUtils.isEmpty(failed)) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // Resource id 0 is never inflated, because getView is overridden and inflates the
            // failed-item layout itself, reusing convertView when the list recycles a row.
            final ArrayAdapter<CreditApplicationResult> failedAdapter = new ArrayAdapter<CreditApplicationResult>(
                    getActivity(), 0, failed) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = convertView;
                    if (v == null) {
                        v = layoutInflater.inflate(R.layout.list_item_failed_application_credit, parent, false);
                    }
                    CreditApplicationResult item = getItem(position);
                    if (item != null) {
                        ((TextView) v.findViewById(R.id.item_failed_title)).setText(item.getBank());
                        ((TextView) v.findViewById(R.id.item_failed_detail)).setText(item.getDescription());
                    }
                    return v;
                }
            };
            final ListView failedListView = (ListView) viewGroup.findViewById(R.id.notification_popup_failed_list);
            failedListView.setVisibility(View.VISIBLE);
            failedListView.setAdapter(failedAdapter);
        }
    }
}
