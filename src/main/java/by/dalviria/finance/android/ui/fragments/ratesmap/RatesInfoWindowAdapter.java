/*
 * Builds the full info window for a map marker from the exchange rate that the provider returns
 * for it. Each call inflates a new layout and fills in the bank name, place name, address, current
 * schedule text and a formatted update time, which is marked by whether SyncUtils judges that time
 * actual.
 */
package by.dalviria.finance.android.ui.fragments.ratesmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.utils.PlaceUtils;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.finance.android.ui.utils.SyncUtils;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.HelperLocator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class RatesInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private final Context mContext;
	private final MapDataProvider<ExchangeRate> mRatesProvider;

	public RatesInfoWindowAdapter(Context context, MapDataProvider<ExchangeRate> ratesProvider) {
		mContext = context;
		mRatesProvider = ratesProvider;
	}

	@Override
	public View getInfoWindow(Marker pMarker) {
		// A new view on every call, with no parent, so no state carries over between markers.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.info_window_rates, null);

		final ExchangeRate exchangeRate = mRatesProvider.getDataItem(pMarker);
		// With no rate found, the exception naming the marker title is logged rather than thrown,
		// and the empty layout is still shown.
		if (exchangeRate != null) {
			((TextView) contentView.findViewById(R.id.parent)).setText(exchangeRate.getPlace().getBank().name());
			((TextView) contentView.findViewById(R.id.title)).setText(exchangeRate.getPlace().getName());
			((TextView) contentView.findViewById(R.id.address)).setText(exchangeRate.getPlace().getAddress());
			((TextView) contentView.findViewById(R.id.schedule)).setText(PlaceUtils.currentScheduleString(exchangeRate.getPlace()));
			((TextView) contentView.findViewById(R.id.update_time)).setText(FormatUtils.formatActualTime(mContext, exchangeRate.getUpdateTime(), SyncUtils.isActual(exchangeRate.getUpdateTime().getTime())));
		} else
			HelperLocator.getHelper(ErrorLogger.class).logException(new IllegalStateException("cant find ExchangeRate for " + pMarker.getTitle()));
		// Returned in both branches, so the map always gets a custom window.
		return contentView;
	}

    @Override
    public View getInfoContents(Marker pMarker) {
        // Returns null, leaving all window content to getInfoWindow.
        return null;
    }
}
