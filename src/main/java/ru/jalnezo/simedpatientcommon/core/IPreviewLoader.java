/*
 * Four callbacks, each handed a View to set up or update around loading.
 */
package ru.jalnezo.simedpatientcommon.core;

import android.view.View;

public interface IPreviewLoader {
    void initUI(View view);

    void onPreLoadingView(View view);

    void onPostLoadingView(View view);

    void doLoadingUI(View view);
}
