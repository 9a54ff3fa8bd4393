/*
 * Hosts the app's main screen: a navigation drawer whose items swap fragments into one container
 * and update the toolbar title, open store pages, or ask before exiting. On the first launch,
 * detected by a preference flag that defaults to true, it clears the flag and then copies the
 * bundled recipe list from `Data.allData` into the shared `DatabaseHelper` instance. The category
 * list is shown on start. A back press only closes the activity if it comes within 1500 ms of the
 * previous one.
 */
package com.norrotra.bestsaladrecipes.activities

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.norrotra.bestsaladrecipes.R
import com.norrotra.bestsaladrecipes.databases.Data
import com.norrotra.bestsaladrecipes.databases.DatabaseHelper
import com.norrotra.bestsaladrecipes.fragments.AboutFragment
import com.norrotra.bestsaladrecipes.fragments.FavoriteRecipes
import com.norrotra.bestsaladrecipes.fragments.RecipeCategories
import com.kobakei.ratethisapp.RateThisApp

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private var drawer: DrawerLayout? = null
    private var navigationView: NavigationView? = null

    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * gives a difference far above 1500 and shows the toast.
     */
    private var pressedTime: Long = 0

    private var helper : DatabaseHelper? = null

    private var sharedPreferences: SharedPreferences? = null

    companion object {
        /**
         * Used as the preference key of the first-run boolean.
         */
        private var SharedPrefName = "StartApp"
    }

    /**
     * A missing key reads as true, so a fresh install counts as a first run until the flag is
     * written false.
     */
    private fun isFirstTimeRun(): Boolean {
        return sharedPreferences!!.getBoolean(SharedPrefName, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // This title matches the recipe-categories fragment set at the end of `onCreate`.
        setToolbarTitle("Recipe Categories")

        helper = DatabaseHelper.getInstance(this)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Counts this launch for the rating library, sets when its dialog may appear, then shows
        // the dialog if those conditions are met.
        RateThisApp.onCreate(this)
        RateThisApp.init(RateThisApp.Config(2, 1))
        RateThisApp.showRateDialogIfNeeded(this)

        // On the first launch, copy the bundled recipes into the database
        if (isFirstTimeRun()) {

            // The flag is cleared before the copy runs, so the copy is attempted only on the run
            // that first sees the flag as true.
            val editor = sharedPreferences!!.edit()
                    .putBoolean(SharedPrefName, false)
            editor.apply()

            dataCopied()
        }

        drawer = findViewById<DrawerLayout>(R.id.drawer_layout)

        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        drawer!!.addDrawerListener(toggle)

        toggle.syncState()

        navigationView = findViewById<NavigationView>(R.id.nav_view)

        navigationView!!.setNavigationItemSelectedListener(this)

        // The version label lives in the drawer's first header view.
        val headerView = navigationView?.getHeaderView(0)

        val appVersion: TextView = headerView!!.findViewById(R.id.app_version)

        val versionName = "Version : 1.0"

        appVersion.text = versionName

        setFragment(RecipeCategories())
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The drawer is closed first so the chosen screen or dialog is not left behind it.
        if (drawer!!.isDrawerOpen(GravityCompat.START)) drawer!!.closeDrawer(GravityCompat.START)

        when (item.itemId) {
            R.id.recipes -> {
                setFragment(RecipeCategories())
                item.isChecked = true
                setToolbarTitle("Recipe Categories")
            }
            R.id.favorite -> {
                setFragment(FavoriteRecipes())
                item.isChecked = true
                setToolbarTitle("Favorite Recipes")
            }
            // The `market:` URI is tried first. If no app handles it, `startActivity` throws, and
            // the same page is opened through the web URL instead.
            R.id.rate ->
                try {
                    val rateUs = Uri.parse("market://details?id=com.norrotra.bestsaladrecipes")
                    val goToMarket = Intent(Intent.ACTION_VIEW, rateUs)
                    startActivity(goToMarket)
                } catch (e: Exception) {
                    val rateUs = Uri.parse("https://play.google.com/store/apps/details?id=com.norrotra.bestsaladrecipes")
                    val goToMarket = Intent(Intent.ACTION_VIEW, rateUs)
                    startActivity(goToMarket)
                }
            R.id.more_apps -> try {
                val moreApps = Uri.parse("market://developer?id=Example+Publisher")
                val goToMarket = Intent(Intent.ACTION_VIEW, moreApps)
                startActivity(goToMarket)
            }catch (e: Exception) {
                val moreApps = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher")
                val goToMarket = Intent(Intent.ACTION_VIEW, moreApps)
                startActivity(goToMarket)
            }

            R.id.about_us -> {
                setFragment(AboutFragment())
                item.isChecked = true
                setToolbarTitle("About us")
            }
            R.id.exit -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Exit Application!")
                builder.setMessage(" Do you really want to exit?")

                builder.setPositiveButton("Yes") { _, _ -> finish() }.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }.create()
                builder.show()
            }
        }
        // Returning false means `NavigationView` does not mark the item itself. The fragment
        // branches mark their item checked by hand, while the rate, more-apps and exit items stay
        // unmarked.
        return false
    }

    /**
     * Writes every bundled recipe as one database row. The text fields are forced non-null with
     * `!!`, while `time`, `serve` and `calories` are passed through as they are.
     */
    private fun dataCopied() {
        val dataList = Data.allData(this)

        for (recipe in dataList) {
            val name = recipe.name!!
            val type = recipe.type!!
            val imageUrl = recipe.imageUrl!!
            val time = recipe.time
            val serve = recipe.serve
            val calories = recipe.calories
            val ingredient = recipe.ingredient!!
            val instruction = recipe.instruction!!

            helper!!.addItems(name, type, imageUrl, time, serve, calories, ingredient, instruction)
        }
    }

    private fun setToolbarTitle(title: String) {
        if (supportActionBar != null) {
            supportActionBar!!.title = title
        }
    }

    /**
     * Replaces whatever fragment is in the container without adding to the back stack, so back
     * presses go straight to `onBackPressed`. A commit that throws, for example after the state is
     * saved, is only logged.
     */
    private fun setFragment(fragment: Fragment) {
        try {
            supportFragmentManager.beginTransaction().replace(R.id.container_layout, fragment).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // A second back press within 1.5 seconds closes the app
    override fun onBackPressed() {
        // Example: a first press at `t` = 10000 shows the toast and stores 10000. A press at 11200
        // differs by 1200 and finishes the activity, but one at 12000 differs by 2000 and shows
        // the toast again.
        val t = System.currentTimeMillis()
        if (t - pressedTime > 1500) {
            Toast.makeText(baseContext, "Press again for Exit", Toast.LENGTH_SHORT).show()
            pressedTime = t
        } else {
            finish()
        }
    }
}
