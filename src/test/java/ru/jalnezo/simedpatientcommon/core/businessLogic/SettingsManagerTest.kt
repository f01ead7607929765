/*
 * Checks how integer and boolean clinic settings are read: a missing setting, a null context or
 * unparseable text gives the caller's default, and stored values apply only to their own clinic id
 * (the second argument).
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnezo.simedpatientcommon.authorization.putSetting
import ru.jalnezo.simedpatientcommon.core.constants.SettingType

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The setting key as text, used both to store with putSetting and to read with getIntOption.
     */
    private val key = SettingsManager.SettingType.PhoneValidationMode.toString()

    @Test
    fun absentOrUnreadableSettingGivesDefault() {
        assertEquals(1, SettingsManager.getIntOption(context, 1, key, 1))
        // With a null context the default passed in, 3, is returned.
        assertEquals(3, SettingsManager.getIntOption(null, 1, key, 3))
        // Non-numeric text is stored, so the next read must fall back to the default 1.
        putSetting(context, 1, key, "не число")
        assertEquals(1, SettingsManager.getIntOption(context, 1, key, 1))
        // Nothing is stored for this boolean, so the default true comes back.
        assertTrue(SettingsManagerV2.getBooleanOption(context, 1, SettingType.AllowRecordWithoutServices, true))
    }

    @Test
    fun storedSettingOfTheClinicIsUsed() {
        putSetting(context, 1, key, "2")
        // The boolean is stored as the text "false" under the enum constant's name.
        putSetting(context, 1, SettingType.AllowRecordWithoutServices.name, "false")
        assertEquals(2, SettingsManager.getIntOption(context, 1, key, 1))
        // Clinic 2 has nothing stored, so it gets the default 1 even though clinic 1 has 2.
        assertEquals(1, SettingsManager.getIntOption(context, 2, key, 1))
        assertFalse(SettingsManagerV2.getBooleanOption(context, 1, SettingType.AllowRecordWithoutServices, true))
    }
}
