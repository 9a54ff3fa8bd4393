/*
 * Lists the recipes of one type, named by the `"Title"` extra, which is both the toolbar title and
 * the type passed to `getRowByType`. The list and adapter are rebuilt from the database on every
 * resume. `onPause` records the first visible row and its pixel offset, which the next resume
 * restores. The search box filters the loaded list in memory and hands the matches to the adapter,
 * and a banner ad is loaded and hidden when there is no connection.
 */
package com.norrotra.bestsaladrecipes.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.norrotra.bestsaladrecipes.R
import com.norrotra.bestsaladrecipes.adapters.RecipeResultAdapter
import com.norrotra.bestsaladrecipes.databases.DatabaseHelper
import com.norrotra.bestsaladrecipes.models.ListItem
import com.norrotra.bestsaladrecipes.utils.CheckInternetConnection
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class ResultActivity : AppCompatActivity() {
    /**
     * Holds the full result of the last database query. Search builds new lists from it without
     * changing it, so clearing the query shows every row again.
     */
    private var mRecyclerViewItems: MutableList<ListItem> = ArrayList()
    private var adapter: RecipeResultAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var helper: DatabaseHelper? = null
    private lateinit var bannerAds: AdView
    private var toolbar: Toolbar? = null
    private var title: String? = null

    /**
     * One layout manager is kept for the activity's lifetime so the saved position can be applied
     * to it again on resume.
     */
    internal var linearLayoutManager = LinearLayoutManager(this)
    internal var topOffset: Int = 0
    internal var positionIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.result_activity_layout)

        title = intent.getStringExtra("Title")
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.title = title
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        bannerAds = findViewById<AdView>(R.id.bannerAds)

        val bannerAdRequest = AdRequest.Builder().build()
        // The ad request is sent whatever the connection state, and the view is only hidden
        // afterwards when the check finds no connection.
        bannerAds.loadAd(bannerAdRequest)

        if (!CheckInternetConnection.isInternetConnectionAvailable(this))
            bannerAds.setVisibility(View.GONE)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        val search = menu?.findItem(R.id.search_menu)?.actionView as SearchView

        searchTerm(search)

        return true
    }

    private fun searchTerm(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the default handling, since filtering already
            // happens on each text change.
            override fun onQueryTextSubmit(query: String): Boolean {

                return false
            }

            override fun onQueryTextChange(searchTerm: String): Boolean {
                // Matching is a case-insensitive substring test. For example, typing "CAE" becomes
                // "cae" and keeps a recipe named "Caesar Salad".
                val query = searchTerm.toLowerCase()

                val newList = ArrayList<ListItem>()
                for (item in mRecyclerViewItems) {
                    val name = item.name?.toLowerCase()
                    if (name?.contains(query)!!) {
                        newList.add(item)
                    }
                }
                adapter?.setFilter(newList)
                return true
            }
        })
    }

    override fun onPause() {
        super.onPause()

        positionIndex = linearLayoutManager.findFirstVisibleItemPosition()

        val startView = recyclerView!!.getChildAt(0)
        // Offset of the first visible child from the list's top padding, negative when it is
        // partly scrolled off. For example, a top of -40 with padding 8 gives -48. An empty list
        // stores 0.
        topOffset = if (startView == null) 0 else startView.top - recyclerView!!.paddingTop

    }

    override fun onResume() {
        super.onResume()

        helper = DatabaseHelper.getInstance(this)

        val title = intent.getStringExtra("Title")

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // Queried again on each resume, so rows changed on other screens appear when the user
        // returns.
        mRecyclerViewItems = helper!!.getRowByType(title)

        adapter = RecipeResultAdapter(mRecyclerViewItems, this)

        recyclerView!!.setHasFixedSize(true)

        // `positionIndex` starts at 0, so the first resume scrolls to the top. `NO_POSITION` is
        // what a pause with an empty list records, and in that case the restore is skipped.
        if (positionIndex != RecyclerView.NO_POSITION) linearLayoutManager.scrollToPositionWithOffset(positionIndex, topOffset)

        recyclerView!!.layoutManager = linearLayoutManager

        try {
            recyclerView!!.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
            System.out.print(Unit)
        }
    }
}
