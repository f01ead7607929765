/*
 * Keys whose names are stored in SETTINGS and read by SettingsManagerV2.
 */
package ru.jalnezo.simedpatientcommon.core.constants

enum class SettingType {
    AllowRecordWithoutServices,
    ContractSigningEnabled
}
