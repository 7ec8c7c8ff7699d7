/*
 * Plays a screen's entry animations. animateViews staggers the TextViews that are direct children
 * of a ViewGroup, and animateToolbar slides a view down. Each view is first set to its start
 * state, then a ViewPropertyAnimator moves it back to rest.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

interface ViewAnimator {

    fun animateViews(view: View): Unit? {
        return ViewAnimator.ViewAnimatorDefaults.animateViews(this, view)
    }

    fun animateText(view: TextView, index: Int) {
        ViewAnimator.ViewAnimatorDefaults.animateText(this, view, index)
    }

    fun animateToolbar(view: View) {
        ViewAnimator.ViewAnimatorDefaults.animateToolbar(this, view)
    }

    object ViewAnimatorDefaults {
        @JvmStatic
        fun animateViews(host: ViewAnimator, view: View): Unit? {
            // The texts directly under view come in one after another, by their index.
            return (view as? ViewGroup)?.run {
                // The delay index counts every child, not just TextViews, so a non-text child
                // leaves a gap; a view that is not a ViewGroup animates nothing and returns null.
                for (i in 0 until childCount) (getChildAt(i) as? TextView)?.let { host.animateText(it, i) }
            }
        }

        @JvmStatic
        fun animateText(host: ViewAnimator, view: TextView, index: Int) {
            view.alpha = 0f
            view.translationX = -200f
            // Example: index 2 waits 240 ms, then fades in while sliding 200 px right over 400 ms,
            // ending at 640 ms.
            view.animate().alpha(1f).translationX(0f).setStartDelay(index * 120L).setDuration(400L)
        }

        @JvmStatic
        fun animateToolbar(host: ViewAnimator, view: View) {
            // The toolbar slides down into place.
            view.translationY = -150f
            view.animate().translationY(0f).setDuration(400L)
        }
    }
}
