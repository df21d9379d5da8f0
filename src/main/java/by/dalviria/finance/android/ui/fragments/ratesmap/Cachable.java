/*
 * Declares one method that returns a string key for the implementing value.
 */
package by.dalviria.finance.android.ui.fragments.ratesmap;

public interface Cachable {
  String cacheKey();
}
