/*
 * Shows a fixed list of salad categories, each a name and an image address, with a banner ad, and
 * filters it by name from a search field in the options menu. onCreate asks for the options menu.
 * onCreateView rebuilds the category list, wires the adapter and starts the ad. Each text change
 * in the search view builds a filtered copy of the full list and passes it to the adapter, so the
 * full list itself stays whole for the next query.
 */
package com.norrotra.bestsaladrecipes.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import com.norrotra.bestsaladrecipes.R
import com.norrotra.bestsaladrecipes.adapters.RecipeCategoriesAdapter
import com.norrotra.bestsaladrecipes.models.RowItem
import com.norrotra.bestsaladrecipes.utils.CheckInternetConnection
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class RecipeCategories : Fragment() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Null until onCreateView creates it; the search listener reaches it through a safe call.
     */
    private var adapter: RecipeCategoriesAdapter? = null
    /**
     * Full category list; filtering only reads from it and builds a new list, so clearing the
     * query can always show every category again.
     */
    private val mRecyclerViewItems = ArrayList<RowItem>()
    private lateinit var bannerAds: AdView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.recipe_categories_layout, container, false)
        recyclerView = rootView.findViewById(R.id.recycler_view)
        // The list lives as long as the fragment, so it is emptied before the categories are added
        // for a recreated view.
        mRecyclerViewItems.apply {
            clear()
            add(RowItem("Chicken Salad", "https://docs.google.com/uc?id=1BntIPMNDrJtZ0cx1Bl77oRPolapw_dEu"))
            add(RowItem("Beef Salad", "https://docs.google.com/uc?id=13vI4_ql9FX8dx7Kq8TINzRAm3fbzRP_a"))
            add(RowItem("Vegetable Salad", "https://docs.google.com/uc?id=1hyeEpABoZIHWL2bHn_ndaEaKzN84zESg"))
            add(RowItem("Fruit Salad", "https://docs.google.com/uc?id=1dbQ9UCGSZJBRLLN4prTVVIi0y35q83dz"))
            add(RowItem("Fish Salad", "https://docs.google.com/uc?id=1ZUtRCM_wd2KihGqaOmTMnPK3ltFrayK8"))
            add(RowItem("Pasta Salad", "https://docs.google.com/uc?id=1VvKibhZxfGHdTjlDTqTv2VNOtJgwxs56"))
        }
        adapter = RecipeCategoriesAdapter(mRecyclerViewItems, context!!)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView = rootView.findViewById(R.id.recycler_view)
        bannerAds = rootView.findViewById(R.id.bannerAds)
        val adRequest = AdRequest.Builder().build()
        bannerAds.loadAd(adRequest)
        // The ad request has already been made; without a connection only the banner view is
        // hidden.
        if (!CheckInternetConnection.isInternetConnectionAvailable(context!!)) bannerAds.visibility = View.GONE

        recyclerView.adapter = adapter

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first leaves the menu holding only what search_menu inflates.
        menu?.clear()
        inflater?.inflate(R.menu.search_menu, menu)
        val searchView = menu?.findItem(R.id.search_menu)?.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves the submit to the search view's default handling; the
                // list is already filtered as the user types.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Both the query and each category name are lowercased, so matching ignores case:
                // "pasta" matches "Pasta Salad".
                val query: String? = newText?.toLowerCase()
                val filterList = ArrayList<RowItem>()
                // A row is kept when its name contains the query anywhere: "salad" keeps all six
                // categories, while "fish" keeps only "Fish Salad".
                mRecyclerViewItems.filterTo(filterList) {
                    it.recipeType?.toLowerCase()?.contains(query!!)!!
                }
                adapter?.setFilter(filterList)
                // Returning true marks the text change as handled by this listener.
                return true
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

}
