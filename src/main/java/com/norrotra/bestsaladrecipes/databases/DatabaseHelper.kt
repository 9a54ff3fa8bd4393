/*
 * Keeps recipes in a single SQLite table, with a favorite flag added to each row, behind one
 * shared helper from getInstance. addItems inserts rows with the flag cleared, and setFavoriteById
 * flips it later. getRowByType and getFavoriteRowList turn matching rows into ListItem objects,
 * while the per-id getters each read one column of one row and return a fallback value when no row
 * matches. The table is created on first open, and a version change drops and rebuilds it empty.
 */
package com.norrotra.bestsaladrecipes.databases

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.norrotra.bestsaladrecipes.models.ListItem

class DatabaseHelper(private val context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    /**
     * These column names are used by CREATE_TABLE, the COLUMN projection and every query. Changing
     * one alters the schema, which only reaches existing installs through a DB_VERSION change, and
     * that drops the table.
     */
    companion object {
        /**
         * Holds the helper created by the first getInstance call, together with the Context it was
         * given; the lint suppression covers keeping that Context in a static field.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: DatabaseHelper? = null
        private val DB_NAME = "saladRecipes.db"
        private val TABLE_NAME = "SaladRecipeTable"
        /**
         * Raising this value makes SQLite call onUpgrade on existing databases.
         */
        private val DB_VERSION = 1
        val COL_ID = "_id"
        val COL_NAME = "name"
        val COL_TYPE = "type"
        val COL_IMAGE_URL = "imageUrl"
        val COL_TIME = "time"
        val COL_SERVE = "serve"
        val COL_CALORIES = "calories"
        val COL_INGREDIENTS = "ingredients"
        val COL_INSTRUCTION = "instruction"
        /**
         * SQLite has no boolean storage class, so a Boolean put through ContentValues is stored as
         * 1 or 0. For that reason the queries compare this column with "1".
         */
        val COL_FAVORITE = "favorite"
        private val CREATE_TABLE = " CREATE TABLE $TABLE_NAME ( " +
                "$COL_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COL_NAME TEXT, " +
                "$COL_TYPE TEXT, " +
                "$COL_IMAGE_URL TEXT, " +
                "$COL_TIME INTEGER, " +
                "$COL_SERVE INTEGER, " +
                "$COL_CALORIES INTEGER, " +
                "$COL_INGREDIENTS TEXT, " +
                "$COL_INSTRUCTION TEXT, " +
                "$COL_FAVORITE BOOLEAN )"
        /**
         * This is the projection for the list queries; it includes favorite, but the row-mapping
         * loops never read it.
         */
        private val COLUMN = arrayOf(
            COL_ID,
            COL_NAME,
            COL_TYPE,
            COL_IMAGE_URL,
            COL_TIME,
            COL_SERVE,
            COL_CALORIES,
            COL_INGREDIENTS,
            COL_INSTRUCTION,
            COL_FAVORITE
        )

        /**
         * Creates the helper lazily on the first call and returns that same object afterwards;
         * contexts passed to later calls are ignored.
         */
        fun getInstance(context: Context): DatabaseHelper {
            if (instance == null) {
                instance = DatabaseHelper(context)
            }
            return instance!!
        }
    }

    /**
     * Returns every row whose favorite value is 1, in the order SQLite yields them, as ListItem
     * objects with all fields except favorite filled in.
     */
    fun getFavoriteRowList(): MutableList<ListItem> {
        val result: MutableList<ListItem> = ArrayList()
        val db = this.writableDatabase
        val cursor = db.query(
            TABLE_NAME,
            COLUMN, "$COL_FAVORITE = ?",
            arrayOf("1"), null, null, null, null
        )
        // On an empty result, moveToFirst returns false, so the loop is skipped and an empty list
        // is returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val item = ListItem()
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID))
                item.name = cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME))
                item.type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE))
                item.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE_URL))
                item.calories = cursor.getInt(cursor.getColumnIndexOrThrow(COL_CALORIES))
                item.serve = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SERVE))
                item.time = cursor.getInt(cursor.getColumnIndexOrThrow(COL_TIME))
                item.ingredient = cursor.getString(cursor.getColumnIndexOrThrow(COL_INGREDIENTS))
                item.instruction = cursor.getString(cursor.getColumnIndexOrThrow(COL_INSTRUCTION))
                result.add(item)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return result

    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE)
    }

    /**
     * Every stored row is discarded, favorites included. The table is recreated empty, and nothing
     * here fills it again.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(" DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    /**
     * Inserts one recipe with favorite set to false and returns the new _id. When the insert
     * fails, db.insert gives -1 and the method returns 0 instead.
     */
    fun addItems(
        name: String,
        type: String,
        imageUrl: String,
        time: Int,
        serve: Int,
        calories: Int,
        ingredients: String,
        instructions: String
    ) : Long {
        var insert: Long

        val db = this.readableDatabase

        val values = ContentValues()
        values.put(COL_NAME, name)
        values.put(COL_TYPE, type)
        values.put(COL_IMAGE_URL, imageUrl)
        values.put(COL_TIME, time)
        values.put(COL_SERVE, serve)
        values.put(COL_CALORIES, calories)
        values.put(COL_INGREDIENTS, ingredients)
        values.put(COL_INSTRUCTION, instructions)

        // Set default is Favorite: False
        values.put(COL_FAVORITE, false)

        insert= db.insert(TABLE_NAME, null, values)
        // A positive row id closes the connection. Any other result, such as -1, becomes 0, so
        // callers can treat 0 as failure.
        if (insert > 0) {
            db.close()
        }else{

            insert = 0

        }

        return insert
    }

    /**
     * Matches type exactly with SQLite's default binary comparison, so "Fruit Salad" and "fruit
     * salad" are different types. No match gives an empty list.
     */
    fun getRowByType(type: String): MutableList<ListItem> {
        val result: MutableList<ListItem> = ArrayList()
        val db = this.writableDatabase
        val cursor = db.query(
            TABLE_NAME,
            COLUMN,
            "$COL_TYPE = ? ",
            arrayOf(type),
            null,
            null,
            null,
            null
        )
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val item = ListItem()
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID))
                item.name = cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME))
                item.type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE))
                item.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE_URL))
                item.calories = cursor.getInt(cursor.getColumnIndexOrThrow(COL_CALORIES))
                item.serve = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SERVE))
                item.time = cursor.getInt(cursor.getColumnIndexOrThrow(COL_TIME))
                item.ingredient = cursor.getString(cursor.getColumnIndexOrThrow(COL_INGREDIENTS))
                item.instruction = cursor.getString(cursor.getColumnIndexOrThrow(COL_INSTRUCTION))
                result.add(item)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return result

    }


    /**
     * Each getter below closes its cursor before it returns.
     */
    @SuppressLint("Recycle")
    fun getNameById(id: Int): String {
        // Reads only the name column of the row whose _id equals id and returns "No Name Found"
        // when there is no such row.
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_NAME, arrayOf(
                COL_NAME
            ), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null
        )
        return cursor.use {
            if (cursor.moveToFirst()) {
                // The projection holds a single column, so the index found here is 0.
                cursor.getString(cursor.getColumnIndex(COL_NAME))
            } else {
                "No Name Found"
            }
        }
    }

    @SuppressLint("Recycle")
    fun getTypeById(id: Int): String {
        // No matching row gives "No Type Found".
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_NAME, arrayOf(
                COL_TYPE
            ), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null
        )
        return cursor.use {
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex(COL_TYPE))
            } else {
                "No Type Found"
            }
        }
    }

    @SuppressLint("Recycle")
    fun getCalorieById(id: Int): Int {
        // A missing row returns 0, which looks the same as a stored calorie count of 0.
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_NAME, arrayOf(
                COL_CALORIES
            ), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null
        )
        return cursor.use {
            if (cursor.moveToFirst()) {
                cursor.getInt(cursor.getColumnIndex(COL_CALORIES))
            } else {
                0
            }
        }
    }

    @SuppressLint("Recycle")
    fun getTimeById(id: Int): Int {
        // A missing row gives 0, the same value as a stored time of 0.
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_NAME, arrayOf(
                COL_TIME
            ), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null
        )
        return cursor.use {
            if (cursor.moveToFirst()) {
                cursor.getInt(cursor.getColumnIndex(COL_TIME))
            } else {
                0
            }
        }
    }

    @SuppressLint("Recycle")
    fun getServeById(id: Int): Int {
        // A missing row gives 0, the same value as a stored serve count of 0.
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_NAME,
            arrayOf(
                COL_SERVE
            ),
            "$COL_ID = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )
        return cursor.use {
            if (cursor.moveToFirst()) {
                cursor.getInt(cursor.getColumnIndex(COL_SERVE))
            } else {
                0
            }
        }
    }

    @SuppressLint("Recycle")
    fun getIngredientsById(id: Int): String {
        // When no row matches, this returns the same "No Name Found" text as getNameById.
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_NAME, arrayOf(
                COL_INGREDIENTS
            ), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null
        )
        return cursor.use {
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex(COL_INGREDIENTS))
            } else {
                "No Name Found"
            }
        }
    }

    @SuppressLint("Recycle")
    fun getInstructionsById(id: Int): String {
        // When no row matches, this returns the "No Name Found" text.
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_NAME, arrayOf(
                COL_INSTRUCTION
            ), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null
        )
        return cursor.use {
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex(COL_INSTRUCTION))
            } else {
                "No Name Found"
            }
        }
    }

    @SuppressLint("Recycle")
    fun getImageUrlById(id: Int): String {
        // When no row matches, this returns the "No Name Found" text rather than a URL.
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_NAME, arrayOf(
                COL_IMAGE_URL
            ), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null
        )
        return cursor.use {
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex(COL_IMAGE_URL))
            } else {
                "No Name Found"
            }
        }
    }

    /**
     * Stores 1 or 0 in favorite for the row with this _id. When no row matches, the update changes
     * nothing and nothing is reported.
     */
    fun setFavoriteById(id: Int, isFavorite: Boolean) {
        val contentValues = ContentValues()
        contentValues.put(COL_FAVORITE, isFavorite)
        val db = this.writableDatabase
        db.update(
            TABLE_NAME,
            contentValues, "$COL_ID = ?",
            arrayOf(id.toString())
        )
    }

    @SuppressLint("Recycle")
    fun getFavoriteById(id: Int): Int {
        var favorite = 0
        val db = this.readableDatabase
        val cursor = db.query(
            TABLE_NAME,
            arrayOf(
                COL_FAVORITE
            ),
            "$COL_ID = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )
        if (cursor.moveToFirst()) {
            // The stored value is 1 or 0, so getInt reads it directly.
            favorite = cursor.getInt(cursor.getColumnIndex(COL_FAVORITE))
        }
        cursor.close()
        return favorite
    }

}
