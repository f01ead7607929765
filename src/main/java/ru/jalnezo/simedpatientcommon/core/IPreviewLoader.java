package ru.jalnezo.simedpatientcommon.core;

import android.view.View;

/**
 * Этапы построения экрана: до загрузки данных, сама загрузка и после неё.
 */
public interface IPreviewLoader {
    void initUI(View view);

    void onPreLoadingView(View view);

    void onPostLoadingView(View view);

    void doLoadingUI(View view);
}
