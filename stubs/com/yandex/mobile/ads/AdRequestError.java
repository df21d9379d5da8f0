/*
 * Stand-in for Yandex mobile ads' AdRequestError (the ad service is not served here): the type the
 * failure callbacks take. Loads never fail here, so none is made.
 */
package com.yandex.mobile.ads;

public final class AdRequestError {
}
