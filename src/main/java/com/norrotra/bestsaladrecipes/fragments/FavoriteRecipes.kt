/*
 * Shows the favorite recipes stored in the database in a list, with a banner ad, and rebuilds that
 * list on every resume. onCreateView only finds the views and starts the ad. onPause saves the
 * first visible row and its pixel offset. onResume reloads the favorites, restores that position
 * on the shared layout manager and chooses between the list and an empty-state layout. The layout
 * manager field outlives each view, so onDestroyView detaches it.
 */
package com.norrotra.bestsaladrecipes.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.norrotra.bestsaladrecipes.R
import com.norrotra.bestsaladrecipes.adapters.RecipeResultAdapter
import com.norrotra.bestsaladrecipes.databases.DatabaseHelper
import com.norrotra.bestsaladrecipes.models.ListItem
import com.norrotra.bestsaladrecipes.utils.CheckInternetConnection
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class FavoriteRecipes : Fragment() {

    // use a linear layout manager
    private val linearLayoutManager = LinearLayoutManager(this.context)
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecipeResultAdapter
    private var mRecyclerViewItems: MutableList<ListItem> = ArrayList()
    private lateinit var helper: DatabaseHelper
    /**
     * Gap in pixels between the first visible row's top and the list's top padding, saved in
     * onPause.
     */
    private var topOffset: Int = 0
    /**
     * Adapter position of the first visible row; it starts at 0, so the first resume scrolls to
     * the top.
     */
    private var positionIndex: Int = 0
    private lateinit var bannerAds: AdView
    private lateinit var emptyLayout: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.favorite_recipes_layout, container, false)
        bannerAds = rootView.findViewById(R.id.bannerAds)
        val adRequest = AdRequest.Builder().build()
        bannerAds.loadAd(adRequest)
        // The ad request has already been made; without a connection only the banner view is
        // hidden.
        if (!CheckInternetConnection.isInternetConnectionAvailable(context!!)) bannerAds.visibility = View.GONE
        helper = DatabaseHelper.getInstance(context!!)
        recyclerView = rootView.findViewById(R.id.favoriteList)
        emptyLayout = rootView.findViewById(R.id.empty_layout)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The layout manager outlives the view, so it is let go for the next view to take.
        recyclerView.layoutManager = null
    }

    override fun onPause() {
        super.onPause()
        // Remember the scroll position to restore it in onResume
        positionIndex = linearLayoutManager.findFirstVisibleItemPosition()
        val startView = recyclerView.getChildAt(0)
        // For example, a row top at 40 with a top padding of 16 stores 24, so that row keeps the
        // same gap after resume; with no rows shown the offset is 0.
        topOffset = if (startView == null) 0 else startView.top - recyclerView.paddingTop
    }

    override fun onResume() {
        super.onResume()
        helper = DatabaseHelper.getInstance(context!!)
        // The list is read again on each resume, so favorites changed while this screen was paused
        // show up.
        mRecyclerViewItems = helper.getFavoriteRowList()
        adapter = RecipeResultAdapter(mRecyclerViewItems, context!!)
        recyclerView.setHasFixedSize(true)
        // NO_POSITION is returned when no row was visible, and then no scroll is requested.
        if (positionIndex != RecyclerView.NO_POSITION) {
            linearLayoutManager.scrollToPositionWithOffset(positionIndex, topOffset)
        }
        recyclerView.layoutManager = linearLayoutManager
        // When there are no favorites, the list and the banner give way to the empty-state layout,
        // and they come back once favorites exist on a later resume.
        if (adapter.itemCount == 0) {
            recyclerView.visibility = View.GONE
            bannerAds.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            // The banner comes back only when a connection is available, matching the check in
            // onCreateView.
            if (CheckInternetConnection.isInternetConnectionAvailable(context!!)) bannerAds.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }
        try {
            recyclerView.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
