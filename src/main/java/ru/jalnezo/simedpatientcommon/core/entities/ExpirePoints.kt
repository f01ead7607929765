package ru.jalnezo.simedpatientcommon.core.entities

/**
 * Бонусы, сгорающие в expireDateTime (yyyy-MM-dd'T'HH:mm:ss).
 */
data class ExpirePoints(
    val expireDateTime: String,
    val points: Int
)
