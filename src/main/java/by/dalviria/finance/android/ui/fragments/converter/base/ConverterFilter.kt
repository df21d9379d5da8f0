/*
 * Value object holding the display title of one converter tab.
 */
package by.dalviria.finance.android.ui.fragments.converter.base

data class ConverterFilter(val title : String)
