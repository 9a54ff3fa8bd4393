/*
 * Pairs a recipe type name with an image URL, both nullable and mutable.
 */
package com.norrotra.bestsaladrecipes.models

class RowItem(var recipeType: String?, var recipeTypeImageUrl: String?)
