/*
 * Checks that age counts only completed years from an ISO birthdate, giving -1 for other formats
 * or null, and that FIO() leaves out empty name parts.
 */
package ru.jalnezo.simedpatientcommon.core.entities

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

class UserDataModelTest {

    private fun ageOf(birthdate: String?) = UserDataModel().apply { Birthdate = birthdate }.age

    @Test
    fun ageCountsOnlyFullYears() {
        assertEquals(18, ageOf(LocalDate.now().minusYears(18).toString()))
        // One day short of the 18th birthday gives 17.
        assertEquals(17, ageOf(LocalDate.now().minusYears(18).plusDays(1).toString()))
        // A dotted date is not read as a birthdate, so the age is -1.
        assertEquals(-1, ageOf("17.05.1990"))
        assertEquals(-1, ageOf(null))
    }

    @Test
    fun fioSkipsEmptyParts() {
        val user = UserDataModel().apply { Surname = "Петров"; Name = "Иван"; Patronymic = "" }
        assertEquals("Петров Иван", user.FIO())
    }
}
