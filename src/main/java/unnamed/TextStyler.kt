/*
 * Makes every TextView in a view tree bold. styleViews walks the tree, root included, and calls
 * the overridable styleText on each TextView, keeping the existing typeface family. A null view
 * does nothing and returns null.
 */
package unnamed

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

interface TextStyler {

    fun styleViews(view: View?): Unit? {
        return TextStyler.TextStylerDefaults.styleViews(this, view)
    }

    fun styleText(view: TextView) {
        TextStyler.TextStylerDefaults.styleText(this, view)
    }

    object TextStylerDefaults {
        @JvmStatic
        fun styleViews(host: TextStyler, view: View?): Unit? {
            return view?.forEachView { if (it is TextView) host.styleText(it) }
        }

        @JvmStatic
        fun styleText(host: TextStyler, view: TextView) {
            view.setTypeface(view.typeface, Typeface.BOLD)
        }
    }
}
