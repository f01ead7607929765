package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models;

/**
 * Ответ на создание заказа: договор для подписи и ссылка на страницу оплаты.
 */
public class CreateOrderRequestResponse {
    public DocumentData document;
    public Order order;

    public static class Order {
        public String orderId;
        public String paymentUrl;
    }
}
