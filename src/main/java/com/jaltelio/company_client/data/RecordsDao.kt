package com.jaltelio.company_client.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Search history kept in SQLite: each record is a text under a type (5 = the monitor search).
 * A text searched again moves to the end, so records read back oldest first.
 */
class RecordsDao(context: Context) {

    /**
     * The database opens on first access.
     */
    private val helper = object : SQLiteOpenHelper(context, "records.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, text TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    fun addRecords(type: Int, text: String) {
        val db = helper.writableDatabase
        // Deleting first keeps one row per type and text. A repeated text gets a new, higher id,
        // so it moves to the end.
        db.delete("records", "type = ? AND text = ?", arrayOf(type.toString(), text))
        db.insert("records", null, ContentValues().apply {
            put("type", type)
            put("text", text)
        })
    }

    /**
     * Ordering by id gives the oldest first. The result is never null, and an empty list means no
     * records.
     */
    fun getRecordsListByType(type: Int): List<String>? {
        helper.readableDatabase.query("records", arrayOf("text"), "type = ?", arrayOf(type.toString()),
            null, null, "id").use { cursor ->
            val list = ArrayList<String>()
            while (cursor.moveToNext()) list.add(cursor.getString(0))
            return list
        }
    }

    fun deleteAllRecords() {
        // This clears every type, not only one.
        helper.writableDatabase.delete("records", null, null)
    }
}
