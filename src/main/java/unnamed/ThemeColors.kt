/*
 * Applies the theme colours across a view tree. applyColors visits every view, root included, and
 * initColor changes only TextViews, reading the R.color values through each view's own context.
 */
package unnamed

import android.view.View
import android.widget.TextView

import com.veldeza.psx.tekken_2.R

interface ThemeColors {

    fun applyColors(view: View): Unit? {
        return ThemeColors.ThemeColorsDefaults.applyColors(this, view)
    }

    fun initColor(view: View) {
        ThemeColors.ThemeColorsDefaults.initColor(this, view)
    }

    object ThemeColorsDefaults {
        @JvmStatic
        fun applyColors(host: ThemeColors, view: View): Unit? {
            return view.forEachView { host.initColor(it) }
        }

        @JvmStatic
        fun initColor(host: ThemeColors, view: View) {
            // Texts turn light; a clickable text, a command or a drawer item, gets the control colour.
            if (view !is TextView) return
            view.setTextColor(view.context.getColor(R.color.text))
            // isClickable is read at the moment of the call, so a click listener set later leaves
            // that text without the control background.
            if (view.isClickable) {
                view.setBackgroundColor(view.context.getColor(R.color.control))
            }
        }
    }
}
