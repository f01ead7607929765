package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;

/**
 * Общий для приложения менеджер сотрудников; сами сотрудники загружаются WorkerRepository.
 */
public class WorkersHTTPManager {
    private static WorkersHTTPManager instance;

    private WorkersHTTPManager() {
    }

    public static synchronized WorkersHTTPManager getInstance(Context context) {
        if (instance == null) instance = new WorkersHTTPManager();
        return instance;
    }
}
