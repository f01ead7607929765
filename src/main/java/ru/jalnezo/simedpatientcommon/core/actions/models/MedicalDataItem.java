package ru.jalnezo.simedpatientcommon.core.actions.models;

import java.nio.charset.StandardCharsets;

/**
 * Подписанный документ. data - текст Base64 содержимого (пишется в БД), dateByte - то же,
 * прочитанное из БД.
 */
public class MedicalDataItem {
    public int id;
    public byte[] dateByte;
    public byte[] data;
    public String dataGUID;
    public String recordGUID;
    public String title;
    public String fileName;
    public String name;
    public String hash;
    public String path;
    public Integer type;

    public void setData(String base64) {
        this.data = base64 == null ? null : base64.getBytes(StandardCharsets.US_ASCII);
    }
}
