/*
 * Converts between cookie maps and header-style strings of key=value pairs separated by
 * semicolons.
 */
package com.sydarex.trusteeshiplib

import java.util.concurrent.ConcurrentHashMap

class CookieUtil {
    companion object {
        /**
         * Each pair ends in ';', so {a=1, b=2} gives "a=1;b=2;" in the map's iteration order, and
         * an empty map yields no pairs.
         */
        fun map2String(map: HashMap<String, String>): String {
            val sb = StringBuilder()
            for ((key, value) in map) {
                sb.append(key).append("=").append(value).append(";")
            }
            return sb.toString()
        }

        fun map2String(map: ConcurrentHashMap<String, String>): String {
            val sb = StringBuilder()
            for ((key, value) in map) {
                sb.append(key).append("=").append(value).append(";")
            }
            return sb.toString()
        }

        fun string2CookieMap(s: String): HashMap<String, String> {
            val map = HashMap<String, String>()
            // All spaces and line breaks are removed, even inside values, and pieces without '='
            // are dropped.
            val array = s.replace(" ", "")
                .replace("\r", "")
                .replace("\n", "")
                .split(";").filter { it.contains("=") }
            array.forEach { item ->
                val cookieItem = item.split("=", limit = 2)
                if (cookieItem.size >= 2) map[cookieItem[0]] = cookieItem[1]
            }
            return map
        }
    }
}
