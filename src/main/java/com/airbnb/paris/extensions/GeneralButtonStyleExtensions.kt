/*
 * Adds a style extension to GeneralButton that hands the resource id to a
 * GeneralButtonStyleApplier.
 */
package com.airbnb.paris.extensions

import fensalix.utils.stuikit.core.button.GeneralButton
import fensalix.utils.stuikit.core.button.GeneralButtonStyleApplier

fun GeneralButton.style(styleResId: Int) = GeneralButtonStyleApplier(this).apply(styleResId)
