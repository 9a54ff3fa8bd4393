/*
 * Checks the cold start. The test finds the launcher activity through the package manager instead
 * of naming it, and expects that activity to finish and start MainActivity once main-looper time
 * passes. It then replays that intent into MainActivity and checks its title and six category
 * rows.
 */
package com.norrotra.bestsaladrecipes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.norrotra.bestsaladrecipes.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as Android's launcher does: the manifest's MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun splashAnimatesThenOpensTheCategories() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splashClass = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(splashClass, launch).setup().get()

        // The main looper runs no delayed work by itself here; moving its clock two seconds ahead
        // lets whatever the splash posted within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertTrue(splash.isFinishing)
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = launch(MainActivity::class.java, next)
        assertEquals("Recipe Categories", main.supportActionBar!!.title)
        assertEquals(6, main.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }
}
