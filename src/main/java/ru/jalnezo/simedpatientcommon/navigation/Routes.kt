/*
 * Declares the serializable navigation destinations. Objects take no arguments, while classes
 * carry ids whose zero or null defaults mean "not set". PromotionRoute carries the promotion's
 * displayed fields themselves rather than only an id.
 */
package ru.jalnezo.simedpatientcommon.navigation

import kotlinx.serialization.Serializable

@Serializable
data object MainRoute

/** branchId 0 - филиал приложения; workerId 0 - без открытия специалиста. */
@Serializable
data class WorkersRoute(val branchId: Int = 0, val workerId: Int = 0)

@Serializable
data object BookingRoute

@Serializable
data class ReceptionsRoute(val initialItemId: String? = null)

/** 0 - не задано. */
@Serializable
data class ServicesRoute(val doctorId: Int = 0, val serviceId: Int = 0)

@Serializable
data object TaxationRoute

@Serializable
data class BranchRoute(val branchId: Int = 0)

@Serializable
data class PromotionRoute(
    val id: Int,
    val title: String,
    val description: String,
    val image: String? = null,
    val dateEnd: String? = null
)

@Serializable
data object AddProfileRoute

@Serializable
data object IdentityDocumentRoute
