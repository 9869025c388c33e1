package com.zennorel.utils

import android.graphics.Color

object ColorPalette {

    /**
     * The palette AwesomeColorLine draws in edit mode: red, orange, yellow, green, blue, indigo
     * and purple. A new array each call, so a caller may change it freely.
     */
    fun defaultColors(): IntArray {
        return intArrayOf(
                Color.parseColor("#F44336"),
                Color.parseColor("#FF9800"),
                Color.parseColor("#FFEB3B"),
                Color.parseColor("#4CAF50"),
                Color.parseColor("#2196F3"),
                Color.parseColor("#3F51B5"),
                Color.parseColor("#9C27B0")
        )
    }
}
