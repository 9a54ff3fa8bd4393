package com.norrotra.bestsaladrecipes

import com.norrotra.bestsaladrecipes.databases.DatabaseHelper

/** DatabaseHelper's shared instance outlives a test in the same sandbox: drop it after each. */
fun resetDatabase() {
    val field = DatabaseHelper::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as DatabaseHelper?)?.close()
    field.set(null, null)
}
