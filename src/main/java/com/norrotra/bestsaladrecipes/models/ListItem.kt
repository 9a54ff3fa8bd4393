/*
 * Holds one recipe's fields as mutable properties; either constructor may be used, and callers can
 * change any property afterwards.
 */
package com.norrotra.bestsaladrecipes.models

class ListItem {
    var id = 0
    var name: String? = null
    var type: String? = null
    var imageUrl: String? = null
    var ingredient: String? = null
    var instruction: String? = null
    var time = 0
    var serve = 0
    var calories = 0

    /**
     * Leaves every string null and every number zero.
     */
    constructor() {}
    /**
     * Sets every field except id, which stays 0 until assigned.
     */
    constructor(
        name: String,
        type: String,
        imageUrl: String,
        ingredient: String,
        instruction: String,
        time: Int,
        serve: Int,
        calories: Int
    ) {
        this.name = name
        this.type = type
        this.imageUrl = imageUrl
        this.ingredient = ingredient
        this.instruction = instruction
        this.time = time
        this.serve = serve
        this.calories = calories
    }
}
