/*
 * Converts between string lists and comma-joined text, and checks whether a string is a plain
 * decimal number.
 */
package com.jaltelio.common_library.utils

import java.util.regex.Pattern

object StringUtils {
    //数组调整为字符串
    fun listToString(stringList: List<String>?): String? {
        if (stringList == null) {
            return null
        }
        val result = StringBuilder()
        // flag skips the comma before the first element, so ["a","b"] gives "a,b" and an empty
        // list gives "".
        var flag = false
        for (string in stringList) {
            if (flag) {
                result.append(",")
            } else {
                flag = true
            }
            result.append(string)
        }
        return result.toString()
    }

    //字符串调整为数组
    fun stringToList(string: String): List<String> {
        // Not an exact inverse of listToString: elements that contain commas get split, and ""
        // gives [""].
        return string.split(",").toList()
    }

//    判断String是否是int或float数字
    fun isNumeric(input: String?): Boolean {
        if (input == null || input.isEmpty()) return false
        // Allows an optional minus sign and a fraction part: "-3.5" matches, while "+3", ".5",
        // "3." and "1e5" do not.
        val pattern =
            Pattern.compile("-?[0-9]+(\\.[0-9]+)?")
        return pattern.matcher(input).matches()
    }

}
