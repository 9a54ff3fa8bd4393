/*
 * Shows recipe categories as cards, each with its title, image and the number of recipes
 * `Data.getRecipeItems` returns for it. A click opens `ResultActivity` with the category under the
 * extra "Title". Each click also advances a counter stored in the "InterShared" preferences under
 * "NumberCount". On even counts, if the device is online and an interstitial is loaded, the ad is
 * shown and navigation waits until it closes; every other click opens the screen at once. The
 * first ad is requested in `init`, and another is requested after an ad closes or when none is
 * ready at an ad click.
 */
package com.norrotra.bestsaladrecipes.adapters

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
import com.norrotra.bestsaladrecipes.activities.ResultActivity
import com.norrotra.bestsaladrecipes.databases.Data
import com.norrotra.bestsaladrecipes.models.RowItem
import com.norrotra.bestsaladrecipes.utils.CheckInternetConnection
import com.norrotra.bestsaladrecipes.utils.ImageLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class RecipeCategoriesAdapter(listItems: List<RowItem>, internal val context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast needs the caller's list to be an `ArrayList` at runtime; any other `List` throws
     * `ClassCastException` while the adapter is constructed.
     */
    private var listItems: ArrayList<RowItem> = listItems as ArrayList<RowItem>
    private val sharedPrefName = "InterShared"
    internal var sharedPref: SharedPreferences? = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
    /**
     * The counter is read once, at construction; after that it only grows in memory and is written
     * back on each click. The preferences file and key are the same ones `RecipeResultAdapter`
     * uses.
     */
    internal var count: Int = sharedPref!!.getInt("NumberCount",0)
    internal var interstitialAds: InterstitialAd

    init {
        interstitialAds = InterstitialAd(context)
        interstitialAds.adUnitId = context.getString(R.string.ad_unit_id_Interstitial)
        requestForAds()
    }

    internal fun requestForAds(){

        // Skips the request while one is loading or one is already loaded, so `init`, the close
        // handler and the not-ready branch can all call it without starting a second load.
        if (!interstitialAds.isLoading && !interstitialAds.isLoaded) {

            val adRequest = AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build()
            interstitialAds.loadAd(adRequest)

        }

    }

    /**
     * Shows the ad only when one is loaded, otherwise it shows a toast; the click handler checks
     * `isLoaded` before calling it.
     */
    internal fun adsShow(){
        if (interstitialAds.isLoaded){
            interstitialAds.show()
        }else{
            Toast.makeText(context, "Ad not show", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rowView = LayoutInflater.from(viewGroup.context).inflate(R.layout.categorie_custom_layout, viewGroup, false)
        return ViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rowHolder = holder as ViewHolder
        val rowItem = listItems[position]
        rowHolder.rowTitle.text = rowItem.recipeType
        rowHolder.cardView.setBackgroundResource(R.drawable.card_background_color)
        // Builds the category's recipe list on every bind just to show its size; `recipeType` must
        // be non-null here or `!!` throws.
        rowHolder.listSize.text = Data.getRecipeItems(context, rowItem.recipeType!!).size.toString()
        
        ImageLoader.universalImageLoader(context, rowItem.recipeTypeImageUrl, rowHolder.rowImage)

        holder.itemView.setOnClickListener {
            // The intent is built before the counter changes, so every branch below opens the same
            // screen with the same extra.
            val intent = gotoResultActivity("Title", rowItem.recipeType, ResultActivity::class.java)

            val editor = sharedPref?.edit()
            // For example, a stored value of 3 becomes 4 on this click, which is even, so the ad
            // path is tried; the next click makes 5 and navigates directly.
            count++
            editor!!.putInt("NumberCount", count)
            editor.apply()

            // An interstitial is shown on every second click when one is ready
            if (count % 2 == 0){

                // When offline, no ad is attempted and the screen opens immediately.
                if (CheckInternetConnection.isInternetConnectionAvailable(context)){
                    if (interstitialAds.isLoaded){
                        adsShow()

                        // The listener is set after show() and still defers navigation. When the
                        // ad closes, the listener is dropped (so a later failed load opens nothing),
                        // the next ad is requested and then the result screen opens.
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
                    context.startActivity(intent)
                }

            }else{
                context.startActivity(intent)
            }

        }
}

    override fun getItemCount(): Int {
        return listItems.size
    }

    internal fun gotoResultActivity(key: String, value: String?, resultActivity: Class<*>): Intent {

        val intent = Intent(context, resultActivity)
        intent.putExtra(key, value)
        return intent
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rowTitle: TextView = itemView.findViewById(R.id.row_title)
        val rowImage: ImageView = itemView.findViewById(R.id.row_image)
        val cardView: CardView = itemView.findViewById(R.id.main_card)
        val listSize: TextView = itemView.findViewById(R.id.list_size)


    }

    /**
     * Copies `newList` into a fresh list, so later changes the caller makes to `newList` do not
     * reach the adapter. `notifyDataSetChanged` then rebinds every row.
     */
    fun setFilter(newList: ArrayList<RowItem>) {
        listItems = ArrayList()
        listItems.addAll(newList)
        notifyDataSetChanged()
    }

}
