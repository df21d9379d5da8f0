/*
 * Base activity that inflates a layout chosen by the subclass, optionally installs a Toolbar as
 * the support action bar, and keeps that toolbar matched to the TutBaseFragment in the fragment
 * container. The toolbar is rebuilt on each back-stack change and on each resume of fragments.
 * Each rebuild takes the title, subtitle, logo and navigation icon from the current fragment. A
 * fragment with a navigate level above zero gets a back button that runs navigateBack; otherwise
 * the menu button calls the subclass's onHomeAction. Error and info messages go to the MessageView
 * the subclass creates.
 */
package by.dalviria.shared.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import by.dalviria.shared.R;
import by.dalviria.shared.ui.fragment.TutBaseFragment;
import by.dalviria.shared.ui.message.MessageIdProvider;
import by.dalviria.shared.ui.message.MessageView;
import by.dalviria.shared.ui.widgets.Toolbar;

public abstract class TutBaseFragmentActivity extends AppCompatActivity implements MessageView {

    /**
     * Assigned while the base constructor runs, before subclass fields are initialized, so the
     * abstract getters used in these field initializers must not depend on subclass instance
     * fields.
     */
    private final int layoutResId = getLayoutResId();
    protected abstract int getLayoutResId();

    private Toolbar toolbar;
    protected abstract int getToolbarResId();

    private final int fragmentContainerId = getFragmentContainerId();
    protected abstract int getFragmentContainerId();

    private final MessageView messageView = createMessageView();
    protected abstract MessageView createMessageView();

    private boolean hasToolbar() {
        return toolbar != null;
    }

    /**
     * Null until onCreate has set the layout, and when the layout has no toolbar.
     */
    protected Toolbar toolbar() {
        return toolbar;
    }

    /**
     * Messages to this activity are shown by the view that createMessageView made.
     */
    @Override
    public void showError(MessageIdProvider message) {
        messageView.showError(message);
    }

    @Override
    public void showInfo(String message) {
        messageView.showInfo(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        // A toolbar id of zero or below means the layout has no toolbar, so toolbar stays null and
        // the toolbar steps are skipped.
        if(getToolbarResId() > 0) {
            toolbar = (Toolbar) findViewById(getToolbarResId());
            setSupportActionBar(toolbar);
            // Pushing or popping a fragment changes what fills the container, so the toolbar is
            // rebuilt from the new current fragment.
            getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                refreshToolbar();
            });
        }
    }

    private void refreshToolbar() {
        if (getCurrentFragment() != null) {
            applyFragmentToolbar(getCurrentFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Toolbar menu clicks go through onMenuItemSelected with the options-panel feature, which
        // hands them to onOptionsItemSelected like action bar items.
        if(hasToolbar()) {
            toolbar.setOnMenuItemClickListener(this::onToolbarMenuItemSelected);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private boolean onToolbarMenuItemSelected(MenuItem menuItem) {
        return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as back, but the item is still passed to super, and super's result
        // is returned.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires the toolbar to exist. A null or empty subtitle picks the large title style and any
     * other picks the small one; for example, ("Map", "") resolves tutAbTitleLarge.
     */
    protected void setToolbarTitles(@Nullable String title, @Nullable String subTitle) {
        toolbar.setTitle(title);
        toolbar.setSubtitle(subTitle);

        TypedValue titleTextStyle = new TypedValue();
        // the purpose is to set text size depending if subtitle is empty or not
        if (TextUtils.isEmpty(subTitle)) {
            getTheme().resolveAttribute(R.attr.tutAbTitleLarge, titleTextStyle, true);
        } else {
            getTheme().resolveAttribute(R.attr.tutAbTitleSmall, titleTextStyle, true);
        }

        TypedValue subTitleTextStyle = new TypedValue();
        getTheme().resolveAttribute(R.attr.subtitleTextStyle, subTitleTextStyle, true);
        // The data of each resolved attribute is applied as that line's text appearance; the
        // subtitle style always comes from subtitleTextStyle.
        toolbar.setSubtitleTextAppearance(this, subTitleTextStyle.data);
        toolbar.setTitleTextAppearance(this, titleTextStyle.data);
    }

    protected void applyFragmentTitles(TutBaseFragment fragment) {
        if (fragment != null) {
            setToolbarTitles(fragment.getTitle(), fragment.getSubTitle());
        }
    }

    protected void applyFragmentToolbar(final TutBaseFragment fragment) {
        toolbar.showHomeLayout();

        applyFragmentTitles(fragment);

        // Level 0 gives the menu icon and onHomeAction; any positive level, for example 2, gives
        // the back icon and navigateBack.
        final boolean showBack = fragment.getNavigateLevel() > 0;
        final TypedValue iconTextStyle = new TypedValue();
        int iconContentDescriptionResId;

        if (showBack) {
            getTheme().resolveAttribute(R.attr.tutAbBackButton, iconTextStyle, true);
            iconContentDescriptionResId = R.string.tut_ic_ab_back;
        } else {
            getTheme().resolveAttribute(R.attr.tutAbMenuButton, iconTextStyle, true);
            iconContentDescriptionResId = R.string.tut_ic_ab_menu;
        }

        toolbar.setLogo(fragment.getLogoId());
        toolbar.setNavigationIcon(iconTextStyle.resourceId);
        toolbar.setNavigationContentDescription(iconContentDescriptionResId);

        // showBack is fixed when this listener is made, so a later change of level shows only
        // after the next applyFragmentToolbar call.
        toolbar.setHomeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showBack) {
                    TutBaseFragmentActivity.this.navigateBack();
                } else {
                    TutBaseFragmentActivity.this.onHomeAction();
                }
            }
        });
    }

    /**
     * Applies the toolbar on each resume, which also covers cases where no back-stack change
     * fires, such as the first fragment.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if(hasToolbar() && getCurrentFragment() != null) {
            applyFragmentToolbar(getCurrentFragment());
        }
    }

    /**
     * Logic to be executed when the home menu item is pressed.
     */
    protected abstract void onHomeAction();

    protected void navigateBack() {
        // The current fragment must exist here and gets the first chance. If it does not handle
        // up, API levels above JELLY_BEAN try onNavigateUp and fall back to onBackPressed, while
        // older levels call onBackPressed directly.
        if(!getCurrentFragment().navigateUp()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                if (!onNavigateUp())
                    onBackPressed();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Returns null when the container is empty; refreshToolbar and onResumeFragments check for
     * that.
     */
    public TutBaseFragment getCurrentFragment() {
        // The cast requires a TutBaseFragment, and any other fragment type throws
        // ClassCastException.
        return (TutBaseFragment)getSupportFragmentManager().findFragmentById(fragmentContainerId);
    }
}
