/*
 * Sets every TextView in a view tree to show in capitals. formatLabels walks the tree with
 * forEachView, root included, and calls formatLabel on each TextView; formatLabel is the step a
 * host can override. The result is always Unit, the value forEachView returns.
 */
package unnamed

import android.view.View
import android.widget.TextView

interface LabelFormatter {

    fun formatLabels(view: View): Unit? {
        return LabelFormatter.LabelFormatterDefaults.formatLabels(this, view)
    }

    fun formatLabel(view: TextView) {
        LabelFormatter.LabelFormatterDefaults.formatLabel(this, view)
    }

    object LabelFormatterDefaults {
        @JvmStatic
        fun formatLabels(host: LabelFormatter, view: View): Unit? {
            return view.forEachView { if (it is TextView) host.formatLabel(it) }
        }

        @JvmStatic
        fun formatLabel(host: LabelFormatter, view: TextView) {
            // Labels show in capitals; the text itself stays as written.
            view.isAllCaps = true
        }
    }
}
