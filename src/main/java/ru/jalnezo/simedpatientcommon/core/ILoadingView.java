/*
 * Contract for a view that can show and hide a loading indicator.
 */
package ru.jalnezo.simedpatientcommon.core;

public interface ILoadingView {
    void showLoading();

    void hideLoading();
}
