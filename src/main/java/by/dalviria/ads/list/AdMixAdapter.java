/*
 * Wraps any ListAdapter and mixes ad rows into its list. An AdPlacement chooses the slots and the
 * AdSources fill them in turn. Ad rows get one extra view type, numbered after the wrapped
 * adapter's own types. Each position shown as an ad is remembered in a sorted set, and type
 * checks, index mapping and source rotation all read that set. Results therefore depend on which
 * rows getView has already built.
 */
package by.dalviria.ads.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import by.dalviria.ads.AdListener;
import by.dalviria.ads.source.AdSource;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AdMixAdapter<WrappedAdapter extends ListAdapter> extends BaseAdapter {

    private final int adViewType;
    private final WrappedAdapter wrappedAdapter;
    /**
     * TreeSet keeps the positions ascending, so countAdsBefore can stop at the first one that is
     * not below the position asked about.
     */
    private final Set<Integer> insertedPositions = new TreeSet<>();
    private final AdPlacement adPlacement;
    private final Context context;
    private boolean hasAds;
    private List<AdSource> adSources;

    public AdMixAdapter(Context context,
                        WrappedAdapter adapter,
                        AdPlacement adPlacement,
                        AdSource... adSources) {
        this.context = context;
        this.wrappedAdapter = adapter;
        this.adPlacement = adPlacement;
        // Ads and sources are enabled only when the placement allows at least one ad for the item
        // count at construction time; otherwise positions pass straight through.
        if (this.adPlacement.getAdsCount(wrappedAdapter.getCount()) > 0) {
            hasAds = true;
            this.adSources = Arrays.asList(adSources);
        }
        // Equals the wrapped type count: with wrapped types 0 and 1, ads use type 2, which matches
        // getViewTypeCount returning 3.
        adViewType = adapter.getViewTypeCount();
    }

    @Override
    public int getCount() {
        int count = wrappedAdapter.getCount();
        if (count > 0 && hasAds) {
            return count + adPlacement.getAdsCount(wrappedAdapter.getCount());
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // && binds tighter than ||, so a recorded row stays an ad. Otherwise a row becomes an ad
        // only while fewer ads are recorded than the placement allows and the placement marks that
        // position.
        if (insertedPositions.contains(position)
                || insertedPositions.size() < adPlacement.getAdsCount(wrappedAdapter.getCount())
                && hasAds && adPlacement.isAdPosition(position)) {
            return adViewType;
        }
        return wrappedAdapter.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == adViewType) {
            insertedPositions.add(position);
            return bindAdView(convertView, position);
        }
        return wrappedAdapter.getView(toWrappedPosition(position), convertView, parent);
    }

    // Maps a list position to the wrapped adapter's position by skipping the ads placed before it.
    public int toWrappedPosition(int position) {
        // Subtracts the larger of the placement's count and the number of recorded ads above.
        // Example: with ads recorded at 3 and 24, position 10 maps to 9 if getAdsCount(9) is at
        // most 1.
        return hasAds ? (position - Math.max(adPlacement.getAdsCount(position - 1),
                countAdsBefore(position))) : position;
    }

    /**
     * Reuses a recycled AdItemView or builds a new one. An ad row is only reached after hasAds was
     * true, so adSources is set here.
     */
    private View bindAdView(View convertView, int position) {
        AdItemView adItemView;
        if (convertView instanceof AdItemView) {
            adItemView = (AdItemView) convertView;
        } else {
            adItemView = new AdItemView(context);
        }

        // Rotates through the sources by the number of ads above this row. With two sources, the
        // first ad uses source 0, the second uses source 1, and the third uses source 0 again.
        AdSource adSource = adSources.get(countAdsBefore(position) % adSources.size());
        if (adSource != null) {
            adItemView.showAd(adSource.getView());
            adSource.loadAd(new AdListener() {
                @Override
                public void onAdLoaded(View adView) {
                }

                @Override
                public void onAdFailed(View adView) {
                }
            });
        }

        return adItemView;
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(toWrappedPosition(position));
    }

    private int countAdsBefore(int position) {
        int count = 0;
        for (int iPosition : insertedPositions) {
            if (iPosition < position) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // Lets the wrapped adapter's own observers hear the change, then notifies this adapter's
        // observers.
        if (wrappedAdapter instanceof BaseAdapter) {
            ((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the mixed positions themselves, not the wrapped adapter's ids.
        return position;
    }
}
