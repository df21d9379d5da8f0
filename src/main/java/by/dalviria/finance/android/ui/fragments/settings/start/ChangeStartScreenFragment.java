/*
 * Lets the user pick which screen the app opens on, using a list built from every StartScreens
 * constant. The config is fetched when the fragment attaches, so it is available once the view is
 * created. On each selection the new start screen is saved and tracked with its label, and the
 * list is rebound to move the check mark. A custom divider decoration draws lines between rows but
 * leaves none under the last row.
 */
package by.dalviria.finance.android.ui.fragments.settings.start;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.HelperLocator;

public class ChangeStartScreenFragment extends BaseFragment {

    private Config mConfig;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This is looked up once per attach and then reused by onViewCreated and by the selection
        // callback.
        mConfig = HelperLocator.getHelper(Config.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter receives the stored key as a string and turns it into a constant itself. The
        // callback receives the constant and passes it to the config.
        ChangeStartScreenAdapter adapter = new ChangeStartScreenAdapter(StartScreens.values(), mConfig.getStartScreen(), startScreen -> {
            mConfig.updateStartScreen(startScreen);
            // The event uses this screen's tracking name and the label of the chosen constant, not
            // its key.
            HelperLocator.getHelper(Tracker.class).trackEvent(screenTrackingName(), new TrackingEvent("options", "start_screen", startScreen.getTrackingLabel()));
            // Setting the same adapter again rebinds all rows so the check marks follow the new selection
            list.setAdapter(list.getAdapter());
        });
        list.setAdapter(adapter);
        list.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), linearLayoutManager.getOrientation()) {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // No divider below the last item
                int offset = parent.getChildAdapterPosition(view);
                // With six constants, positions 0 to 4 get the normal divider offset and position
                // 5 gets none. A view that has no adapter position yields -1, which is below the
                // limit, so it still gets a divider.
                if (offset < adapter.getItemCount() - 1) {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        };
        // The default divider drawable is replaced, so the offset the superclass computes comes
        // from the height of this drawable.
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fin_list_divider));
        list.addItemDecoration(divider);

    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_change_start_screen);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("StartScreen");
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_change_start_screen;
    }
}
