/*
 * Depth-first walk: the action runs on a parent before its children, in child order.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

/** Runs [action] on this view and on every view below it. */
fun View.forEachView(action: (View) -> Unit) {
    action(this)
    if (this is ViewGroup) {
        for (i in 0 until childCount) getChildAt(i).forEachView(action)
    }
}
