/*
 * Inflates the about screen and writes a fixed version line into its version label each time the
 * view is created.
 */
package com.norrotra.bestsaladrecipes.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norrotra.bestsaladrecipes.R

class AboutFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.about_us_layout, container, false)
        val version = rootView.findViewById<TextView>(R.id.app_version)
        // The version number is a literal here, so the label changes only when this string is
        // edited.
        version.text = "Version : " + "1.0"
        return rootView
    }
}
