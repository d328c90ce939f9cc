/*
 * Declares the window calls that download makes from a worker thread while mainThread runs the
 * event loop.
 */
package io.midadex.togethertunes.loader.gui;

/**
 * The loader's download window.
 */
public interface DownloadGui {

    void setText(String text);

    void setProgress(int minimum, int maximum, int value);

    void showGui();

    void disposeGui();

    void mainThread();

    void waitForDisplay();

    void alert(String message, String title);
}
