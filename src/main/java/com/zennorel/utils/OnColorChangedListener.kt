package com.zennorel.utils

/**
 * Told by AwesomeColorLine whenever the user picks a colour other than the selected one.
 */
interface OnColorChangedListener {
    fun onColorChanged(color: Int)
}
