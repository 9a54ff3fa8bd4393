/*
 * Shows recipes as cards with name, servings, calories, time, image and a favourite icon read from
 * `DatabaseHelper`. A click opens `DetailsActivity` with the recipe id under the extra "ID". Each
 * click increments the "NumberCount" value in the "InterShared" preferences, the same stored
 * counter the category adapter uses. When the count is a multiple of three, the device is online
 * and an interstitial is loaded, the ad is shown and navigation is deferred until it closes. The
 * first ad is requested in `init`, and another is requested after a close or when none was ready
 * at an ad click.
 */
package com.norrotra.bestsaladrecipes.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.norrotra.bestsaladrecipes.R
import com.norrotra.bestsaladrecipes.activities.DetailsActivity
import com.norrotra.bestsaladrecipes.databases.DatabaseHelper
import com.norrotra.bestsaladrecipes.models.ListItem
import com.norrotra.bestsaladrecipes.utils.CheckInternetConnection
import com.norrotra.bestsaladrecipes.utils.ImageLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class RecipeResultAdapter(listItems: List<ListItem>, internal val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The caller must pass an `ArrayList`; any other `List` implementation makes this cast throw
     * at construction.
     */
    private var listItems: ArrayList<ListItem> = listItems as ArrayList<ListItem>
    private val sharedPrefName = "InterShared"
    /**
     * Used on every bind to look up whether the row's recipe is a favourite.
     */
    private val helper: DatabaseHelper = DatabaseHelper.getInstance(context)
    internal var sharedPref: SharedPreferences? = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
    /**
     * Loaded only at construction, so clicks made through the category adapter after this adapter
     * was created are not reflected in this in-memory value. Each click writes this adapter's own
     * value back to the stored key.
     */
    internal var count: Int = sharedPref!!.getInt("NumberCount",0)
    internal var interstitialAds: InterstitialAd

    init {
        interstitialAds = InterstitialAd(context)
        interstitialAds.adUnitId = context.getString(R.string.ad_unit_id_Interstitial)
        requestForAds()
    }

    internal fun requestForAds(){

        // Returns without a new request while a load is in flight or an ad is waiting, so repeated
        // calls from `init`, the close handler and the not-ready branch are harmless.
        if (!interstitialAds.isLoading && !interstitialAds.isLoaded) {

            val adRequest = AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build()
            interstitialAds.loadAd(adRequest)
        }

    }

    /**
     * Shows the interstitial only if one is loaded, otherwise a toast. The click path checks
     * `isLoaded` first, so the toast is not reached from there.
     */
    internal fun adsShow(){
        if (interstitialAds.isLoaded){
            interstitialAds.show()
        }else{
            Toast.makeText(context, "Ad not show", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rowView = LayoutInflater.from(viewGroup.context).inflate(R.layout.result_custom_layout, viewGroup, false)
        return ViewHolder(rowView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rowHolder = holder as ViewHolder
        val rowItem = listItems[position]
        rowHolder.recipeName.text = rowItem.name
        // These labels use string templates with fixed English suffixes, which is what the
        // `SetTextI18n` suppression covers. For example, a `serve` of 4 shows "4 servings".
        rowHolder.recipeServe.text = "${rowItem.serve} servings"
        rowHolder.recipeCalorie.text = "${rowItem.calories} KCal"
        rowHolder.recipeTime.text = "${rowItem.time} minutes"
        rowHolder.cardView.setBackgroundResource(R.drawable.card_background_color)

        ImageLoader.universalImageLoader(context, rowItem.imageUrl, rowHolder.recipeImage)

        // The try block only covers registering the listener. The lambda body runs later, on a
        // click, outside this block.
        try {

            holder.itemView.setOnClickListener {
                val intent = Intent(context, DetailsActivity::class.java)
                // `DetailsActivity` receives the recipe id under the key "ID".
                intent.putExtra("ID", rowItem.id)

                val editor = sharedPref?.edit()
                count++
                editor!!.putInt("NumberCount", count)
                editor.apply()

                // An interstitial is shown on every third click when one is ready
                if (count % 3 == 0) {

                   if (CheckInternetConnection.isInternetConnectionAvailable(context)){
                       if (interstitialAds.isLoaded){
                           adsShow()

                           // Navigation waits for the ad to close. The listener is dropped, so a
                           // later failed load opens nothing, and the next interstitial is
                           // requested first, so it can be loading before the details screen
                           // opens.
                           interstitialAds.setAdListener(object : AdListener() {
                               override fun onAdClosed() {
                                   interstitialAds.adListener = null
                                   requestForAds()
                                   context.startActivity(intent)
                               }

                               override fun onAdFailedToLoad(errorCode: Int) {
                                   context.startActivity(intent)
                               }
                           })

                       }else{
                           // No ad is ready, for example after a failed load, so another one is asked for.
                           requestForAds()
                           context.startActivity(intent)
                       }
                   }else{
                       // Offline, the details screen opens without any ad attempt.
                       context.startActivity(intent)
                   }

                } else {
                    context.startActivity(intent)
                }

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A result of 0 selects the not-favourite icon and any other value the favourite one. The
        // icon is set on every bind, so a recycled view never keeps the previous row's icon.
        if (helper.getFavoriteById(rowItem.id) == 0){
            rowHolder.favImage.setImageResource(R.drawable.not_fav)
        }else{
            rowHolder.favImage.setImageResource(R.drawable.fav)
        }

    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val recipeName: TextView = itemView.findViewById(R.id.recipe_title)
        val recipeServe: TextView = itemView.findViewById(R.id.serving)
        val recipeCalorie: TextView = itemView.findViewById(R.id.calorie)
        val recipeTime: TextView = itemView.findViewById(R.id.time)
        val recipeImage: ImageView = itemView.findViewById(R.id.main_image)
        val favImage: ImageView = itemView.findViewById(R.id.fav_image)
        val cardView: CardView = itemView.findViewById(R.id.main_card)


    }

    /**
     * Replaces the list with a fresh copy of `newList`, so the caller's later edits to it do not
     * affect the adapter. Every row is then rebound.
     */
    fun setFilter(newList: ArrayList<ListItem>) {
        listItems = ArrayList()
        listItems.addAll(newList)
        notifyDataSetChanged()
    }

}
