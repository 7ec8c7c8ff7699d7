/*
 * Shows and hides a side drawer together with its shadow for any host that supplies the two views.
 * Open, close and toggle all route through host.setDrawerState, so a host that overrides that one
 * method changes all three.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

interface DrawerController {

    val drawerView: ViewGroup

    val backgroundShadow: View

    val isDrawerOpen: Boolean
        get() = DrawerController.DrawerControllerDefaults.isDrawerOpen(this)

    fun setDrawerState(open: Boolean) {
        DrawerController.DrawerControllerDefaults.setDrawerState(this, open)
    }

    fun openDrawer() {
        DrawerController.DrawerControllerDefaults.openDrawer(this)
    }

    fun closeDrawer() {
        DrawerController.DrawerControllerDefaults.closeDrawer(this)
    }

    fun showMenu() {
        DrawerController.DrawerControllerDefaults.showMenu(this)
    }

    object DrawerControllerDefaults {
        @JvmStatic
        fun isDrawerOpen(host: DrawerController): Boolean {
            // Only VISIBLE counts as open; an INVISIBLE drawer reads as closed, and showMenu would
            // then open it.
            return host.drawerView.visibility == View.VISIBLE
        }

        @JvmStatic
        fun setDrawerState(host: DrawerController, open: Boolean) {
            // The shadow behind the drawer shows and hides with it.
            val visibility = if (open) View.VISIBLE else View.GONE
            // GONE rather than INVISIBLE, so a closed drawer and its shadow take no layout space.
            host.drawerView.visibility = visibility
            host.backgroundShadow.visibility = visibility
        }

        @JvmStatic
        fun openDrawer(host: DrawerController) {
            host.setDrawerState(true)
        }

        @JvmStatic
        fun closeDrawer(host: DrawerController) {
            host.setDrawerState(false)
        }

        @JvmStatic
        fun showMenu(host: DrawerController) {
            // Toggles: an open drawer closes, a closed one opens.
            host.setDrawerState(!host.isDrawerOpen)
        }
    }
}
