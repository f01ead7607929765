package ru.jalnezo.simedpatientcommon.core.network;

/**
 * Ответ сервера: разобранные данные, исходный текст ответа и ошибка, если запрос не удался.
 */
public class ResponseModel<T> {
    public T data;
    public Exception exception;
    public String dataString = "";
}
