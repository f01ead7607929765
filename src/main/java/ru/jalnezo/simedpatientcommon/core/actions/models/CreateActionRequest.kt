/*
 * Action request that carries only the inherited base fields.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models

class CreateActionRequest : BaseActionRequestModel()
