/*
 * Reads the bundled asset city.json as text, parses it with Gson into CityJson records and
 * converts each record into a SourceCity, returning them as a list of City. Callers reach the
 * loader through CitDB.get(), which creates one shared instance on first use. getAllData rereads
 * and reparses the asset on every call.
 */
package com.quaranix.giggling.citypicker.db

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quaranix.giggling.citypicker.model.City
import com.quaranix.giggling.citypicker.model.SourceCity
import com.quaranix.giggling.entity.CityJson
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class CitDB private constructor() {
    /**
     * Replaced by the parsed records on each getAllData call; the empty list only holds before the
     * first call.
     */
    private var sourceData: List<CityJson> = ArrayList()

    fun getAllData(context: Context): List<City> {
        val json = getJson(context, "city.json")
        // The anonymous TypeToken subclass keeps the generic List<CityJson> type so Gson builds
        // CityJson elements.
        val type = object : TypeToken<List<CityJson>>() {

        }.type
        sourceData = Gson().fromJson<List<CityJson>>(json, type)

        val result = ArrayList<City>()
        for (bean in sourceData) {
            val city = SourceCity(
                bean.id,
                bean.pid,
                bean.name,
                bean.shortname,
                bean.first,
                bean.code,
                bean.lng,
                bean.lat,
                bean.first
            )
            result.add(city)
        }

        return result
    }

    /**
     * 从asset路径下读取对应文件转String输出
     */
    private fun getJson(context: Context, fileName: String): String {

        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            // Lines are joined without their line breaks; on IOException the stack trace is
            // printed and whatever text was read so far, possibly none, is returned.
            val bf = BufferedReader(InputStreamReader(
                assetManager.open(fileName)))
            var line: String?
            line = bf.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = bf.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return stringBuilder.toString()
    }

    companion object {

        private var INSTANCE: CitDB? = null

        private val instance: CitDB
            get() {
                // Created lazily on the first get() call and reused afterwards.
                if (INSTANCE == null) {
                    INSTANCE = CitDB()
                }
                return INSTANCE as CitDB
            }

        fun get(): CitDB {
            return instance
        }
    }

}
