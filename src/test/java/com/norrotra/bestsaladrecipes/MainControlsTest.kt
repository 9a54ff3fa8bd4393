/*
 * Drives MainActivity's controls through TestSupport's helpers: drawer items are chosen with
 * select, posted work is run with idle, and dialogs and toasts are read back from Robolectric's
 * shadows. Each test launches its own MainActivity, and the database singleton is dropped after
 * it. The drawer test needs settle after each open or close, since the drawer only slides as its
 * scroll is computed between looper steps.
 */
package com.norrotra.bestsaladrecipes

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.norrotra.bestsaladrecipes.activities.DetailsActivity
import com.norrotra.bestsaladrecipes.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** About, exit, back twice, rate prompt, drawer and titles, banners. */
@RunWith(RobolectricTestRunner::class)
class MainControlsTest {

    @After
    fun tearDown() = resetDatabase()

    private fun title(main: MainActivity) = main.supportActionBar!!.title

    @Test
    fun aboutShowsTheVersion() {
        val main = launchMain()
        select(main, R.id.about_us)
        assertEquals("About us", title(main))
        // The version is looked up inside the fragment container, because the drawer header holds
        // a view with the same id, which the drawer test checks.
        val container = main.findViewById<View>(R.id.container_layout)
        assertEquals("Version : 1.0", container.findViewById<TextView>(R.id.app_version).text)
    }

    @Test
    fun exitAsksFirstThenFinishesOnYesOnly() {
        val main = launchMain()
        select(main, R.id.exit)
        // The exit prompt is a support AlertDialog, while the rate prompt below is android.app's,
        // so the two casts differ.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(main.isFinishing)

        select(main, R.id.exit)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backTwiceWithinOneAndAHalfSecondsExits() {
        val main = launchMain()
        main.onBackPressed()
        assertEquals("Press again for Exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        // Too late for the second press: the toast shows again and the wait starts anew.
        Thread.sleep(1600)
        // Clearing the toast record shows that the text below comes from the second press.
        ShadowToast.reset()
        main.onBackPressed()
        assertEquals("Press again for Exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun ratePromptWaitsForTwoDaysThenStopsOnNoThanks() {
        // No prompt after one launch: the install time in the RateThisApp preferences is still too
        // recent.
        launchMain()
        assertNull(ShadowDialog.getLatestDialog())

        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE)
        // Backdating the install by 3 × 86,400,000 = 259,200,000 ms puts it past the two-day wait,
        // so the next launch asks.
        prefs.edit().putLong("install_date", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L).apply()
        launchMain()
        var dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Later stores no opt-out, so the next launch shows the prompt again.
        dialog.getButton(Dialog.BUTTON_NEUTRAL).performClick()
        idle()

        val main = launchMain()
        dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Rate now stores the opt-out and opens this package's market: page.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.norrotra.bestsaladrecipes", shadowOf(main).nextStartedActivity.dataString)

        // Resetting first means the null check can only pass if the opted-out launch shows no new
        // dialog.
        ShadowDialog.reset()
        launchMain()
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** Runs the frames in which the drawer slides; Robolectric draws none by itself. */
    private fun settle(drawer: DrawerLayout) = repeat(20) {
        // Each round lets 50 ms of looper time pass, so 20 rounds make one second, and
        // computeScroll then moves the drawer as a drawn frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        drawer.computeScroll()
    }

    @Test
    fun drawerTogglesAndItsItemsSetTheTitle() {
        val main = launchMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // The toggle is taken as the first ImageButton among the toolbar's children; with none
        // there, first throws.
        val toggle = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }
        toggle.performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        toggle.performClick()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        assertEquals("Version : 1.0", nav.getHeaderView(0).findViewById<TextView>(R.id.app_version).text)
        // The drawer is opened before each item, so the closed-drawer check proves that choosing
        // the item closed it.
        for ((item, expected) in listOf(R.id.favorite to "Favorite Recipes", R.id.about_us to "About us", R.id.recipes to "Recipe Categories")) {
            drawer.openDrawer(GravityCompat.START)
            settle(drawer)
            select(main, item)
            settle(drawer)
            assertEquals(expected, title(main))
            assertTrue(nav.menu.findItem(item).isChecked)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }
    }

    @Test
    fun bannersShowOnlineAndHideOffline() {
        val main = launchMain()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bannerAds).visibility)

        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is what CheckInternetConnection reads as offline; banners are
        // checked only on screens shown after the change.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        select(main, R.id.favorite)
        assertEquals(View.GONE, main.findViewById<View>(R.id.bannerAds).visibility)
        val details = launch(DetailsActivity::class.java, android.content.Intent(main, DetailsActivity::class.java).putExtra("ID", 1))
        assertEquals(View.GONE, details.findViewById<View>(R.id.bannerAds).visibility)
    }
}
