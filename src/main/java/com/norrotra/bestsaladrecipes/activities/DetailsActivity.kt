/*
 * Shows one salad recipe chosen by an integer ID from the launching intent. Each column is read
 * through DatabaseHelper by that ID and written into the layout's text views, and the image goes
 * into a KenBurnsView. onCreate must obtain the helper and bind the views before details() runs,
 * because details() dereferences both with !!. The favorite button flips an in-memory 0/1 flag
 * that mirrors the stored favorite value, and the fields cached by details() are reused later to
 * build the share text. An interstitial ad is preloaded on create and on resume and is shown only
 * when a recipe is marked as favorite.
 */
package com.norrotra.bestsaladrecipes.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.flaviofaria.kenburnsview.KenBurnsView
import com.norrotra.bestsaladrecipes.R
import com.norrotra.bestsaladrecipes.databases.DatabaseHelper
import com.norrotra.bestsaladrecipes.utils.CheckInternetConnection
import com.norrotra.bestsaladrecipes.utils.ImageLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class DetailsActivity : AppCompatActivity() {

    /**
     * Set by details() from the intent extra; it is -1 when the intent carries no ID.
     */
    private var id = 0
    private var name: String? = null
    private var type: String? = null
    private var time = 0
    private var calories = 0
    private var serve = 0
    private var ingredients: String? = null
    private var instructions: String? = null
    private var benefits: String? = null
    /**
     * 0 means not favorite and any other value means favorite; it is loaded from the database in
     * details() and flipped on each button click so the next click knows which way to toggle.
     */
    private var isClickAsFavorite = 0
    private val handler = Handler()
    private var runnable: Runnable? = null
    private lateinit var interstitialAds: InterstitialAd
    private var bannerAds: AdView? = null
    private var recipeTitle: TextView? = null
    private var recipeType: TextView? = null
    private var recipeTime: TextView? = null
    private var recipeServe: TextView? = null
    private var recipeCalorie: TextView? = null
    private var recipeIngredient: TextView? = null
    private var recipeInstruction: TextView? = null
    private var recipeBenefits: TextView? = null
    private var favButton: FloatingActionButton? = null
    private var recipeImage: KenBurnsView? = null
    private var helper: DatabaseHelper? = null

    /**
     * Starts a load only when none is in flight and none is already loaded, so calls from
     * onCreate, onResume and onAdClosed don't stack requests.
     */
    private fun requestForAds() {
        if (!interstitialAds.isLoading) {
            if (!interstitialAds.isLoaded) {
                val adRequest = AdRequest.Builder().build()
                interstitialAds.loadAd(adRequest)
            }
        }
    }

    /**
     * Shows only a fully loaded ad; if loading hasn't finished, the favorite click simply goes
     * without one.
     */
    private fun adsShow() {
        if (interstitialAds.isLoaded) {
            interstitialAds.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.details_activity_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.title = "Recipe Details"
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        helper = DatabaseHelper.getInstance(this)
        // The lateinit property is assigned here, before requestForAds or adsShow can run, since
        // both read it without a check.
        interstitialAds = InterstitialAd(this)
        interstitialAds.adUnitId = getString(R.string.ad_unit_id_Interstitial)
        // Load the next interstitial once the current one is dismissed
        interstitialAds.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestForAds()
            }
        }
        bannerAds = findViewById<AdView>(R.id.bannerAds)
        val bannerAdRequest = AdRequest.Builder().build()
        // The banner request is sent before the connectivity check; with no connection the view is
        // only hidden, not left unrequested.
        bannerAds!!.loadAd(bannerAdRequest)
        if (!CheckInternetConnection.isInternetConnectionAvailable(this)) {
            bannerAds!!.visibility = View.GONE
        }
        recipeTitle = findViewById<TextView>(R.id.recipe_name)
        recipeType = findViewById<TextView>(R.id.recipe_type)
        recipeTime = findViewById<TextView>(R.id.recipe_time)
        recipeServe = findViewById<TextView>(R.id.recipe_serve)
        recipeCalorie = findViewById<TextView>(R.id.recipe_calorie)
        recipeIngredient = findViewById<TextView>(R.id.recipe_ingredient)
        recipeInstruction = findViewById<TextView>(R.id.recipe_instruction)
        favButton = findViewById<FloatingActionButton>(R.id.favorite_button)
        recipeImage = findViewById<KenBurnsView>(R.id.recipe_image)
        // Must come after the findViewById calls above, because details() writes into those views
        // and into favButton.
        details()
        favButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The new state is written to the database before the icon changes, and the
                // interstitial is offered only when adding, never when removing.
                if (isClickAsFavorite == 0) {
                    isClickAsFavorite = 1
                    helper!!.setFavoriteById(id, true)
                    favButton!!.setImageResource(R.drawable.fav)
                    Snackbar.make(v, "Added to favorite", Snackbar.LENGTH_SHORT).show()
                    adsShow()
                } else {
                    isClickAsFavorite = 0
                    helper!!.setFavoriteById(id, false)
                    favButton!!.setImageResource(R.drawable.not_fav)
                    Snackbar.make(v, "Delete from favorite", Snackbar.LENGTH_SHORT).show()
                }
            }
        })
        // Uses id as details() set it, so the image is looked up for the same recipe whose text is
        // shown.
        val imageUrl = helper!!.getImageUrlById(id)
        ImageLoader.universalImageLoader(this, imageUrl, recipeImage!!)
        requestForAds()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.details_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.details_activity_share -> shareIntent()
            // Tries the store app's market scheme first; if starting it throws, for example
            // because no app handles that scheme, the same page is opened as a web address
            // instead.
            R.id.more_apps -> try {
                val uri = Uri.parse("market://developer?id=Sample+Studio")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                val uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            R.id.rate_us -> try {
                val uri = Uri.parse("market://details?id=com.norrotra.bestsaladrecipes")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.norrotra.bestsaladrecipes")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    private fun details() {
        // With the default -1, the block below is skipped, so every field keeps its initial value
        // and the views keep their layout text.
        id = intent.getIntExtra("ID", -1)
        if (id >= 0) {
            name = helper!!.getNameById(id)
            recipeTitle!!.text = name
            type = helper!!.getTypeById(id)
            recipeType!!.text = type
            time = helper!!.getTimeById(id)
            // For example, a stored time of 20 shows as "20 minutes"; the fixed English suffixes
            // are why SetTextI18n is suppressed.
            recipeTime!!.text = time.toString() + " minutes"
            calories = helper!!.getCalorieById(id)
            recipeCalorie!!.text = calories.toString() + " calories"
            serve = helper!!.getServeById(id)
            recipeServe!!.text = serve.toString() + " serves"
            ingredients = helper!!.getIngredientsById(id)
            recipeIngredient!!.text = ingredients
            instructions = helper!!.getInstructionsById(id)
            recipeInstruction!!.text = instructions
            isClickAsFavorite = helper!!.getFavoriteById(id)
            // Only a stored 0 shows the empty icon; any nonzero value shows the filled one.
            if (isClickAsFavorite == 0)
                favButton!!.setImageResource(R.drawable.not_fav)
            else
                favButton!!.setImageResource(R.drawable.fav)
        }
    }

    private fun shareIntent() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // Built from the values cached by details(), not re-read from the database, so it matches
        // what the screen shows.
        val recipe = "Recipe Name: $name\n Take Time: $time minutes \nServe: For $serve people \nCalories: $calories KCal\n\nIngredient's:$ingredients\n\nInstructions:\n$instructions\n\nThis Recipe is shared from\n\nhttps://play.google.com/store/apps/details?id=com.norrotra.bestsaladrecipes"
        shareIntent.putExtra(Intent.EXTRA_TEXT, recipe)
        shareIntent.type = "text/plain"
        // Wrapped in a chooser so the user picks the target app each time instead of a remembered
        // default.
        startActivity(Intent.createChooser(shareIntent, "Share Now"))
    }

    override fun onPause() {
        super.onPause()
        // The listener set in onCreate is cleared here, and no shown code reassigns it, so after
        // the first pause reloading depends on onResume alone.
        interstitialAds.adListener = null
    }

    override fun onResume() {
        super.onResume()
        // Showing an ad pauses this screen, so its close is not heard; coming back requests the
        // next interstitial instead.
        requestForAds()
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(runnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
    }
}
