/*
 * Builds a list row from the ad layout, gives it a background chosen by the current theme, and
 * hosts one ad view inside its container. Before the ad view is added, it is moved out of any
 * earlier parent.
 */
package by.dalviria.ads.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import by.dalviria.ads.R;

public class AdItemView extends RelativeLayout {

    private FrameLayout adContainer;

    public AdItemView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.list_item_ad, this);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a resource id, so each theme can supply its own row
        // background.
        context.getTheme().resolveAttribute(R.attr.tutAdItemBackground, typedValue, true);
        findViewById(R.id.parent).setBackgroundResource(typedValue.resourceId);
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
    }

    public void showAd(View view) {
        // A view that still has a parent cannot be added elsewhere, so its old container is
        // emptied first; that also drops any other children of that container.
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeAllViews();
        }
        adContainer.removeAllViews();
        adContainer.addView(view);
    }
}
