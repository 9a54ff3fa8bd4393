/*
 * Exercises the recipe details screen and the screens around it. results launches MainActivity
 * into main and then a ResultActivity for one category. details, idOf and the favourite checks all
 * go through that main, so results, or the direct build in the favourites test, must run first in
 * every test. idOf finds a recipe by name among the Fish Salad rows, and icon reads which drawable
 * resource an ImageView was given.
 */
package com.norrotra.bestsaladrecipes

import android.content.Intent
import android.net.Uri
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.norrotra.bestsaladrecipes.activities.DetailsActivity
import com.norrotra.bestsaladrecipes.activities.MainActivity
import com.norrotra.bestsaladrecipes.activities.ResultActivity
import com.norrotra.bestsaladrecipes.adapters.RecipeResultAdapter
import com.norrotra.bestsaladrecipes.databases.DatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Recipe details, favourite toggle, share, rate us and more apps, favourites. */
@RunWith(RobolectricTestRunner::class)
class RecipeDetailsTest {

    @After
    fun tearDown() = resetDatabase()

    /**
     * Set by results or directly in a test; reading it before then throws, as with any unset
     * lateinit.
     */
    private lateinit var main: MainActivity

    /** The result list of a category, from a launched main screen. */
    private fun results(category: String): ResultActivity {
        main = launchMain()
        return launch(ResultActivity::class.java, Intent(main, ResultActivity::class.java).putExtra("Title", category))
    }

    private fun details(id: Int) = launch(DetailsActivity::class.java, Intent(main, DetailsActivity::class.java).putExtra("ID", id))

    /**
     * Only the Fish Salad rows are searched, so a name from another category makes first throw
     * NoSuchElementException.
     */
    private fun idOf(name: String) = DatabaseHelper.getInstance(main).getRowByType("Fish Salad")
        .first { it.name == name }.id

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * createdFromResId is the resource id the drawable was made from, so icons compare by
     * resource.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun tappingARecipeShowsItsDetailsWithAnAdEveryThirdTap() {
        val result = results("Fish Salad")
        val row = result.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!.itemView
        // The first two taps open the details at once; the third waits for the ad.
        row.performClick()
        row.performClick()
        val second = shadowOf(result).nextStartedActivity
        // Both taps hit row 1, so either intent carries the same ID; this read empties the queue
        // so the null check after tap three sees only that tap.
        shadowOf(result).nextStartedActivity
        row.performClick()
        assertNull(shadowOf(result).nextStartedActivity)
        // idle runs the posted ad close, which then starts the details for the same row.
        idle()
        assertEquals(second.getIntExtra("ID", -1), shadowOf(result).nextStartedActivity.getIntExtra("ID", -1))
        // The next ad's load failing later opens nothing.
        (result.findViewById<RecyclerView>(R.id.recycler_view).adapter as RecipeResultAdapter).interstitialAds.adListener?.onAdFailedToLoad(2)
        assertNull(shadowOf(result).nextStartedActivity)

        val details = launch(DetailsActivity::class.java, second)
        assertEquals("Salmon Potato Salad", text(details, R.id.recipe_name))
        assertEquals("Fish Salad", text(details, R.id.recipe_type))
        // The details use other units than the result row: calories and serves here, where the row
        // shows KCal and servings.
        assertEquals("30 minutes", text(details, R.id.recipe_time))
        assertEquals("380 calories", text(details, R.id.recipe_calorie))
        assertEquals("3 serves", text(details, R.id.recipe_serve))
        assertEquals("Salmon, new potatoes, dill, sour cream", text(details, R.id.recipe_ingredient))
        assertEquals("Boil potatoes, flake salmon, fold with dill and cream.", text(details, R.id.recipe_instruction))
        assertEquals(R.drawable.not_fav, icon(details.findViewById<FloatingActionButton>(R.id.favorite_button)))
    }

    @Test
    fun detailsWithoutAnIdKeepTheLayoutText() {
        results("Fish Salad")
        val details = launch(DetailsActivity::class.java, Intent(main, DetailsActivity::class.java))
        assertEquals("Recipe", text(details, R.id.recipe_name))
        assertEquals("Time", text(details, R.id.recipe_time))
    }

    @Test
    fun favouriteButtonTogglesTheStoredFlagAndIcon() {
        val result = results("Fish Salad")
        val id = idOf("Tuna Bean Salad")
        val details = details(id)
        val button = details.findViewById<FloatingActionButton>(R.id.favorite_button)
        val helper = DatabaseHelper.getInstance(main)

        // The stored flag and the icon change within the click; the confirming text is looked for
        // only after idle.
        button.performClick()
        assertEquals(1, helper.getFavoriteById(id))
        assertEquals(R.drawable.fav, icon(button))
        idle()
        val shown = ArrayList<View>()
        // findViewsWithText matches by text content, so exactly one view in the details window
        // reads Added to favorite.
        details.window.decorView.findViewsWithText(shown, "Added to favorite", View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
        val recipes = result.findViewById<RecyclerView>(R.id.recycler_view)
        // Rebinding the result list's rows makes them read the stored flag again, so row 0 then
        // shows fav.
        recipes.adapter!!.notifyDataSetChanged()
        idle()
        assertEquals(R.drawable.fav, icon(recipes.row(0, R.id.fav_image)))

        button.performClick()
        assertEquals(0, helper.getFavoriteById(id))
        assertEquals(R.drawable.not_fav, icon(button))
        // An unknown id reads as not a favourite.
        assertEquals(0, helper.getFavoriteById(999))
    }

    @Test
    fun shareSendsTheRecipeAsText() {
        results("Fish Salad")
        val details = details(idOf("Tuna Bean Salad"))
        // clickMenuItem runs the options-item handling as a tap on the share entry would.
        shadowOf(details).clickMenuItem(R.id.details_activity_share)
        val chooser = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the ACTION_SEND intent in its EXTRA_INTENT extra.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // Each part is checked on its own, so the order and layout of the shared text may vary;
        // the missing part becomes the failure message.
        for (part in listOf("Tuna Bean Salad", "10 minutes", "For 2 people", "300 KCal", "Tuna, white beans", "Drain tuna"))
            assertTrue(part, text.contains(part))
    }

    @Test
    fun storeLinksAskForTheMarketAndFallBackToTheWebPage() {
        results("Fish Salad")
        val details = details(idOf("Tuna Bean Salad"))
        shadowOf(details).clickMenuItem(R.id.rate_us)
        assertEquals("market://details?id=com.norrotra.bestsaladrecipes", shadowOf(details).nextStartedActivity.dataString)
        select(main, R.id.more_apps)
        assertEquals("market://developer?id=Example+Publisher", shadowOf(main).nextStartedActivity.dataString)

        // With no store app the market: intent fails and the https page opens instead.
        shadowOf(details.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"))
        shadowOf(details.packageManager).addResolveInfoForIntent(web, android.content.pm.ResolveInfo())
        shadowOf(details).clickMenuItem(R.id.more_apps)
        assertEquals(web.dataString, shadowOf(details).nextStartedActivity.dataString)
    }

    @Test
    fun favouritesListsTheStoredFavouritesOrShowsTheEmptyLayout() {
        // Built here rather than through launchMain, to keep the controller for the pause and
        // resume below.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = screen.get()
        select(main, R.id.favorite)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_layout).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.favoriteList).visibility)

        // A favourite added elsewhere shows when the same screen resumes, and after its view is rebuilt.
        DatabaseHelper.getInstance(main).setFavoriteById(idOf("Salmon Potato Salad"), true)
        // Pausing and resuming the same controller lets the screen reload its favourites without a
        // new activity.
        screen.pause().resume()
        idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.favoriteList).visibility)
        // The same result must hold after the fragment builds its view again.
        rebuildView(main)
        val list = main.findViewById<RecyclerView>(R.id.favoriteList)
        assertEquals(View.GONE, main.findViewById<View>(R.id.empty_layout).visibility)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Salmon Potato Salad", list.row<TextView>(0, R.id.recipe_title).text)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(idOf("Salmon Potato Salad"), shadowOf(main).nextStartedActivity.getIntExtra("ID", -1))
    }
}
