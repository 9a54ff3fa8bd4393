/*
 * Plays a scale animation on the launcher image and, when it ends, opens `MainActivity`. The
 * splash then finishes itself, so back from the main screen does not return to it.
 */
package com.norrotra.bestsaladrecipes.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.norrotra.bestsaladrecipes.R

class SplashScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen_activity_layout)

        val imageView = findViewById<ImageView>(R.id.ice_cream_launcher_image)

        val splashImageAnim = AnimationUtils.loadAnimation(this, R.anim.scal)
        imageView.animation = splashImageAnim

        splashImageAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                startActivity(Intent(this@SplashScreen, MainActivity::class.java))
                // Finishing here removes the splash from the back stack once the main screen has
                // been started.
                finish()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

    }
}
