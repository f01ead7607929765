package ru.jalnezo.simedpatientcommon.core.actions.models;

/**
 * Ответ сервера на запрос, создавший действие: GUID, по которому потом приходит результат.
 */
public class CreateActionResponse {
    public String ActionGUID;
}
