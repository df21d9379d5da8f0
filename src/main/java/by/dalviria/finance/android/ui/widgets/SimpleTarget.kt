/*
 * Implements the Picasso image target with empty callbacks, so subclasses override only the load,
 * failure or prepare events they need.
 */
package by.dalviria.finance.android.ui.widgets

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

open class SimpleTarget : Target {

  override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {}

  override fun onBitmapFailed(errorDrawable: Drawable?) {}

  override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
