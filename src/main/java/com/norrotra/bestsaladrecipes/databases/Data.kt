/*
 * Builds the recipe list from the bundled asset "salad_recipes.json", whose top-level object maps
 * each category name to an array of recipe objects. allData concatenates six categories in a fixed
 * order by calling getRecipeItems once per category. Each of those calls reads and parses the
 * whole asset again through loadJsonFromAssets, then copies every array element into a ListItem.
 */
package com.norrotra.bestsaladrecipes.databases

import android.content.Context
import com.norrotra.bestsaladrecipes.models.ListItem
import org.json.JSONException
import org.json.JSONObject

object Data {

    /**
     * The result keeps category order and, within each category, the order of the JSON array; a
     * category that fails to parse contributes nothing.
     */
    fun allData(context: Context): ArrayList<ListItem> {
        val allData = ArrayList<ListItem>()

        allData.addAll(getRecipeItems(context, "Chicken Salad"))
        allData.addAll(getRecipeItems(context, "Beef Salad"))
        allData.addAll(getRecipeItems(context, "Vegetable Salad"))
        allData.addAll(getRecipeItems(context, "Fruit Salad"))
        allData.addAll(getRecipeItems(context, "Fish Salad"))
        allData.addAll(getRecipeItems(context, "Pasta Salad"))

        return allData
    }

    /**
     * Returns the recipes under arrayName. A JSONException, such as a missing key or a field of
     * the wrong type, is only printed. Recipes added before the failing element stay in the list,
     * so the result can be partial or empty.
     */
    fun getRecipeItems(context: Context, arrayName: String): ArrayList<ListItem> {
        val list = ArrayList<ListItem>()

        try {
            // Load JSON from assets
            val jsonString = loadJsonFromAssets(context)
            val jsonObject = JSONObject(jsonString)
            val jsonArray = jsonObject.getJSONArray(arrayName)

            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)

                val name = jsonObject.getString("name")
                val type = jsonObject.getString("type")
                val time = jsonObject.getInt("time")
                val imageUrl = jsonObject.getString("imageUrl")
                val serve = jsonObject.getInt("serve")
                val calories = jsonObject.getInt("calories")
                val ingredients = jsonObject.getString("ingredients")
                val instructions = jsonObject.getString("instructions")

                // The constructor takes the three Int fields after the strings, which is not the
                // order in which they are read above.
                val recipe = ListItem(name, type, imageUrl, ingredients, instructions, time, serve, calories)

                list.add(recipe)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. The bytes are decoded as
     * UTF-8. Any exception is printed and leaves the result null.
     */
    private fun loadJsonFromAssets(context: Context): String? {
        var json: String? = null
        try {
            val inputStream = context.assets.open("salad_recipes.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)

            inputStream.read(buffer)
            inputStream.close()

            json = String(buffer, charset("UTF-8"))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return json
    }

}
