package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models;

/**
 * Документ клиники (договор, согласие): content - текст документа в HTML.
 */
public class DocumentData {
    public String guid;
    public String title;
    public String content;
}
