/*
 * Shows download progress in a small SWT window driven by one UI thread. That thread calls
 * mainThread, which creates the Display, wakes threads blocked in waitForDisplay and then pumps
 * events. Other threads must wait for the display before calling the remaining methods, which
 * dereference it. Widget work is posted with asyncExec, so it runs on the UI thread in submission
 * order, and the window, bar and label fields are only touched there.
 */
package io.midadex.togethertunes.loader.gui.swt;

import io.midadex.togethertunes.loader.TogetherTunesLoader;
import io.midadex.togethertunes.loader.gui.DownloadGui;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public final class DownloadGuiSWT implements DownloadGui {

    /**
     * Guards creation of display and signals waiting threads once it exists.
     */
    private final Object displayWaitLock = new Object();
    private Display display = null;
    private Shell window = null;
    private ProgressBar bar = null;
    private Label label = null;

    public void setText(String text) {
        display.asyncExec(() -> label.setText(text));
    }

    public void setProgress(int minimum, int maximum, int value) {
        display.asyncExec(() -> {
            bar.setMinimum(minimum);
            bar.setMaximum(maximum);
            bar.setSelection(value);
        });
    }

    public void showGui() {
        display.asyncExec(() -> {
            // Repeated calls are no-ops while a window exists.
            if (window != null) {
                return;
            }
            Rectangle monitorBounds = display.getPrimaryMonitor().getBounds();
            window = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.MIN);
            // A missing or unreadable icon is ignored and the window opens without one; the image
            // is freed when the window is disposed.
            try (InputStream in = TogetherTunesLoader.getResource("/togethertunes.png")) {
                Image img = new Image(display, in);
                window.setImage(img);
                window.addDisposeListener(event -> img.dispose());
            } catch (Exception e) {
            }
            bar = new ProgressBar(window, SWT.HORIZONTAL);
            label = new Label(window, SWT.NONE);
            window.setLayout(new DownloadGuiLayout(window, bar, label));
            Point preferredSize = window.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            Rectangle rect = window.computeTrim(0, 0, preferredSize.x, preferredSize.y);
            // Centres the trimmed window: on a 1920x1080 monitor, a 316x80 window lands at
            // x=(1920-316)/2=802, y=(1080-80)/2=500.
            rect = new Rectangle((monitorBounds.width - rect.width) / 2, (monitorBounds.height - rect.height) / 2, rect.width, rect.height);
            // The computed size also becomes the minimum, so the window cannot shrink below its
            // contents.
            window.setMinimumSize(rect.width, rect.height);
            window.setBounds(rect);
            window.setVisible(true);
        });
    }

    public void disposeGui() {
        display.asyncExec(() -> {
            if (window == null) {
                return;
            }
            window.dispose();
            // Clearing the fields lets a later showGui build a fresh window.
            window = null;
            bar = null;
            label = null;
        });
    }

    public void mainThread() {
        synchronized (displayWaitLock) {
            // A second call returns at once, leaving the first display and its loop in place.
            if (display != null) {
                return;
            }
            display = new Display();
            displayWaitLock.notifyAll();
        }
        try {
            int errorCount = 0;
            // The counter resets after each clean iteration, so the loop ends only after five
            // consecutive exceptions; the display is then disposed, and an SWTException from
            // disposing is swallowed.
            while (errorCount < 5) {
                try {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                    errorCount = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCount++;
                }
            }
        } finally {
            try {
                display.dispose();
            } catch (SWTException e) {
            }
        }
    }

    public void waitForDisplay() {
        synchronized (displayWaitLock) {
            while (display == null) {
                try {
                    // Interrupts are swallowed and the wait resumes until a display exists.
                    displayWaitLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public void alert(String message, String title) {
        // Blocks the caller until the box is closed; without the window, a hidden shell is its parent.
        display.syncExec(() -> {
            Shell parent = window != null ? window : new Shell(display);
            MessageBox messageBox = new MessageBox(parent, SWT.ICON_WARNING | SWT.OK);
            messageBox.setText(title);
            messageBox.setMessage(message);
            messageBox.open();
            if (parent != window) {
                parent.dispose();
            }
        });
    }

}
