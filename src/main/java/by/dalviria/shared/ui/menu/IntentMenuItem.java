/*
 * Parcelable menu entry of type INTENT that holds an action string, a data URI string and an
 * Intent array, which getIntents exposes through IntentSource. It is built only from a Parcel
 * through CREATOR, reading action, data URI, intents in the order writeToParcel writes them.
 */
package by.dalviria.shared.ui.menu;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class IntentMenuItem implements ItemInfo, IntentSource {

    public static final Creator<IntentMenuItem> CREATOR = new Creator<IntentMenuItem>() {
        @Override
        public IntentMenuItem createFromParcel(Parcel in) {
            return new IntentMenuItem(in);
        }

        @Override
        public IntentMenuItem[] newArray(int size) {
            return new IntentMenuItem[size];
        }
    };

    private final String action;
    private final String dataUri;
    private final Intent[] intents;

    private IntentMenuItem(Parcel in) {
        action = in.readString();
        dataUri = in.readString();
        // the parcel returns a Parcelable[], which cannot be cast to Intent[] directly
        Parcelable[] parcelables = in.readParcelableArray(Intent.class.getClassLoader());
        // A null array reads back as null. Otherwise copyOf makes a typed Intent[] of the same
        // length, and any element that is not an Intent raises ArrayStoreException.
        intents = parcelables == null ? null
                : Arrays.copyOf(parcelables, parcelables.length, Intent[].class);
    }

    public String getAction() {
        return action;
    }

    @Override
    public Intent[] getIntents() {
        return intents;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.INTENT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(dataUri);
        dest.writeParcelableArray(intents, flags);
    }
}
