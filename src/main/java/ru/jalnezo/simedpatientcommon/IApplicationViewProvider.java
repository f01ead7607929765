/*
 * Gives callers the class of the splash activity through this interface.
 */
package ru.jalnezo.simedpatientcommon;

public interface IApplicationViewProvider {
    Class getSplashActivityClass();
}
