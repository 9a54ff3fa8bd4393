/*
 * Checks the recipe data as the screens present it. storedRows sums DatabaseHelper's rows over the
 * six category names, and the list checks read cells through the RecyclerView.row helper. search
 * sets the query on the toolbar's SearchView, then runs idle so the filtered list reaches the
 * adapter before it is read. The database singleton is dropped after each test.
 */
package com.norrotra.bestsaladrecipes

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.norrotra.bestsaladrecipes.activities.ResultActivity
import com.norrotra.bestsaladrecipes.adapters.RecipeCategoriesAdapter
import com.norrotra.bestsaladrecipes.databases.Data
import com.norrotra.bestsaladrecipes.databases.DatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** First-run copy, categories, category search, a category's recipes, recipe search. */
@RunWith(RobolectricTestRunner::class)
class RecipeDataTest {

    /**
     * storedRows counts rows of these six types only; a row of any other type is not counted.
     */
    private val categories = listOf("Chicken Salad", "Beef Salad", "Vegetable Salad", "Fruit Salad", "Fish Salad", "Pasta Salad")

    @After
    fun tearDown() = resetDatabase()

    private fun storedRows(main: AppCompatActivity) =
        categories.sumOf { DatabaseHelper.getInstance(main).getRowByType(it).size }

    @Test
    fun firstLaunchCopiesTheRecipesOnce() {
        val main = launchMain()
        // Twelve rows over six categories after the first launch; the second launchMain must leave
        // 12, so the copy runs once.
        assertEquals(12, storedRows(main))
        launchMain()
        assertEquals(12, storedRows(main))
    }

    @Test
    fun categoriesShowTheirRecipeCounts() {
        val main = launchMain()
        // Counts are read after the fragment's view is rebuilt, so they must survive a detach and
        // attach.
        rebuildView(main)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(6, list.adapter!!.itemCount)
        // Position 3 holds Fruit Salad, matching its place in categories; its count cell shows 2
        // as text.
        assertEquals("Fruit Salad", list.row<TextView>(3, R.id.row_title).text)
        assertEquals("2", list.row<TextView>(3, R.id.list_size).text)
        // A category the asset lacks counts no recipes.
        assertEquals(0, Data.getRecipeItems(list.context, "Soup Salad").size)
    }

    private fun search(toolbar: Toolbar, text: String) {
        (toolbar.menu.findItem(R.id.search_menu).actionView as SearchView).setQuery(text, false)
        idle()
    }

    @Test
    fun categorySearchFiltersByCaseInsensitiveSubstring() {
        val main = launchMain()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        // FRUIT finds Fruit Salad despite the case; salad then matches all six, soup none, and the
        // empty query restores the full list.
        search(toolbar, "FRUIT")
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Fruit Salad", list.row<TextView>(0, R.id.row_title).text)
        search(toolbar, "salad")
        assertEquals(6, list.adapter!!.itemCount)
        search(toolbar, "soup")
        assertEquals(0, list.adapter!!.itemCount)
        search(toolbar, "")
        assertEquals(6, list.adapter!!.itemCount)
    }

    @Test
    fun tappingACategoryOpensItsRecipesWithAnAdEverySecondTap() {
        val main = launchMain()
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        // Position 1 is Beef Salad; the first tap opens its recipes at once.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val first = shadowOf(main).nextStartedActivity
        assertEquals("Beef Salad", first.getStringExtra("Title"))

        // The second tap shows the interstitial; the list opens once it is closed.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        // InterstitialAd.show posts onAdClosed to the main looper, so the recipe list opens only
        // when idle runs it.
        idle()
        assertEquals("Beef Salad", shadowOf(main).nextStartedActivity.getStringExtra("Title"))
        // The next ad's load failing later opens nothing.
        (list.adapter as RecipeCategoriesAdapter).interstitialAds.adListener?.onAdFailedToLoad(2)
        assertNull(shadowOf(main).nextStartedActivity)

        // The first tap's intent is replayed, so ResultActivity takes its title from the Title
        // extra.
        val result = launch(ResultActivity::class.java, first)
        assertEquals("Beef Salad", result.supportActionBar!!.title)
        val recipes = result.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, recipes.adapter!!.itemCount)
        assertEquals("Warm Beef Salad", recipes.row<TextView>(0, R.id.recipe_title).text)
        assertEquals("2 servings", recipes.row<TextView>(0, R.id.serving).text)
        assertEquals("410 KCal", recipes.row<TextView>(0, R.id.calorie).text)
        assertEquals("25 minutes", recipes.row<TextView>(0, R.id.time).text)
        assertEquals(R.drawable.not_fav, shadowOf(recipes.row<android.widget.ImageView>(0, R.id.fav_image).drawable).createdFromResId)
    }

    @Test
    fun recipeSearchFiltersTheListByName() {
        val main = launchMain()
        // ResultActivity opens straight from an intent with a Title extra, with no category tap.
        val intent = android.content.Intent(main, ResultActivity::class.java).putExtra("Title", "Pasta Salad")
        val result = launch(ResultActivity::class.java, intent)
        val recipes = result.findViewById<RecyclerView>(R.id.recycler_view)
        search(result.findViewById(R.id.toolbar), "greek")
        assertEquals(1, recipes.adapter!!.itemCount)
        assertEquals("Greek Pasta Salad", recipes.row<TextView>(0, R.id.recipe_title).text)
    }
}
