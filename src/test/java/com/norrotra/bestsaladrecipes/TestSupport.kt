package com.norrotra.bestsaladrecipes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norrotra.bestsaladrecipes.activities.MainActivity
import com.norrotra.bestsaladrecipes.databases.DatabaseHelper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** DatabaseHelper's shared instance outlives a test in the same sandbox: drop it after each. */
fun resetDatabase() {
    val field = DatabaseHelper::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as DatabaseHelper?)?.close()
    field.set(null, null)
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T {
    val started = Robolectric.buildActivity(activity, intent).setup().get()
    idle()
    return started
}

fun launchMain(): MainActivity = launch(MainActivity::class.java)

/** Chooses a drawer item, as a tap on it in the NavigationView does. */
fun select(main: MainActivity, item: Int) {
    main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    idle()
}

/** Takes the shown fragment's view down and builds it again, as leaving and coming back by the back stack does. */
fun rebuildView(main: MainActivity) {
    val fragment = main.supportFragmentManager.findFragmentById(R.id.container_layout)!!
    main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
    main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
    idle()
}

/** The view of the given id in row [position] of a laid-out RecyclerView. */
fun <T : View> RecyclerView.row(position: Int, id: Int): T =
    findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
