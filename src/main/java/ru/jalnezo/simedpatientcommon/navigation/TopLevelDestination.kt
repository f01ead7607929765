/*
 * Enumerates the shell's menu sections, pairing an icon, a title and the route to navigate to.
 * route is typed Any so that both objects and data-class instances fit. MAIN, BARCODE, RECEPTIONS
 * and PROFILE also sit on the bottom bar.
 */
package ru.jalnezo.simedpatientcommon.navigation

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.barcode.BarcodeRoute
import ru.jalnezo.simedpatientcommon.profile.ProfileRoute

/**
 * Разделы меню оболочки; inBottomBar - раздел есть и на нижней панели.
 */
enum class TopLevelDestination(
    val iconId: Int,
    val title: String,
    val route: Any,
    val inBottomBar: Boolean
) {
    MAIN(R.drawable.ic_nav_main, "Главная", MainRoute, true),
    BARCODE(R.drawable.ic_nav_barcode, "Карта клиента", BarcodeRoute, true),
    /**
     * Default arguments mean these entries open without a preselected record, doctor, service or
     * branch.
     */
    RECEPTIONS(R.drawable.ic_nav_receptions, "Мои записи", ReceptionsRoute(), true),
    PROFILE(R.drawable.ic_nav_profile, "Профиль", ProfileRoute, true),
    WORKERS(R.drawable.ic_nav_workers, "Специалисты", WorkersRoute(), false),
    SERVICES(R.drawable.ic_nav_services, "Услуги", ServicesRoute(), false),
    TAXATION(R.drawable.ic_nav_taxation, "Налоговый вычет", TaxationRoute, false),
    BRANCH(R.drawable.ic_nav_branch, "Филиалы", BranchRoute(), false)
}
