/*
 * Decides which list rows hold ads and how many ads an item count allows.
 */
package by.dalviria.ads.list;

public interface AdPlacement {
    boolean isAdPosition(int position);
    int getAdsCount(int itemsCount);
}
