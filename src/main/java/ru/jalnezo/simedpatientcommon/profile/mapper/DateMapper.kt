/*
 * Turns dd.MM.yyyy date strings into yyyy-MM-dd form.
 */
package ru.jalnezo.simedpatientcommon.profile.mapper

import java.text.DateFormat
import java.text.SimpleDateFormat

object DateMapper {

    var formatterPoint: DateFormat = SimpleDateFormat("dd.MM.yyyy")
    var formatterUsa: DateFormat = SimpleDateFormat("yyyy-MM-dd")

    fun datePointToUsaFormat(date: String): String {
        // parse throws ParseException on text it cannot read.
        var oldDate = formatterPoint.parse(date)
        return formatterUsa.format(oldDate)
    }
}
