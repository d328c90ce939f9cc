/*
 * Checks the SWT window and its layout on one display thread that starts when the class loads. The
 * first test drives the public calls and inspects the resulting widgets, and the second calls
 * DownloadGuiLayout directly on a shell it builds itself. Other test classes reuse GUI and
 * display(), so this thread serves the whole run.
 */
package io.midadex.togethertunes.loader.gui.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class DownloadGuiSWTTest {

    /** GTK allows one display at a time, so every test of the run shares this one. */
    public static final DownloadGuiSWT GUI = new DownloadGuiSWT();
    /**
     * This thread runs the event loop for the rest of the run, and display() finds the Display
     * through it.
     */
    private static final Thread DISPLAY_THREAD = new Thread(GUI::mainThread);

    static {
        // As a daemon, the endless loop does not keep the JVM alive after the tests finish.
        DISPLAY_THREAD.setDaemon(true);
        DISPLAY_THREAD.start();
        // Waiting here means the display exists before any test calls display().
        GUI.waitForDisplay();
    }

    public static Display display() {
        return Display.findDisplay(DISPLAY_THREAD);
    }

    @Test
    public void showsOneWindowWithTextAndProgressUntilDisposed() {
        // Calling showGui twice, and later disposeGui twice, checks that repeats still leave one
        // window and then none.
        GUI.showGui();
        GUI.showGui();
        GUI.setText("Downloading");
        GUI.setProgress(0, 200, 50);
        display().syncExec(() -> {
            assertEquals(1, display().getShells().length);
            Shell window = display().getShells()[0];
            // The bar is the first child and the label the second, yet the label is placed on top
            // with the bar directly beneath it.
            ProgressBar bar = (ProgressBar) window.getChildren()[0];
            Label label = (Label) window.getChildren()[1];
            int width = window.getClientArea().width;
            assertTrue(width >= 300);
            assertEquals(new Rectangle(0, 0, width, label.getSize().y), label.getBounds());
            assertEquals(new Rectangle(0, label.getSize().y, width, bar.getSize().y), bar.getBounds());
            // Equal size and minimum size keep the window from shrinking below what the layout
            // computed.
            assertEquals(window.getSize(), window.getMinimumSize());
            assertEquals("Downloading", label.getText());
            assertEquals(200, bar.getMaximum());
            assertEquals(50, bar.getSelection());
        });
        GUI.disposeGui();
        GUI.disposeGui();
        display().syncExec(() -> assertEquals(0, display().getShells().length));
    }

    @Test
    public void layoutSizesAndPlacesOnlyItsOwnWindow() {
        display().syncExec(() -> {
            // A shell built here rather than the GUI's window lets the layout be called directly.
            Shell window = new Shell(display());
            ProgressBar bar = new ProgressBar(window, SWT.HORIZONTAL);
            Label label = new Label(window, SWT.NONE);
            Composite other = new Composite(window, SWT.NONE);
            DownloadGuiLayout layout = new DownloadGuiLayout(window, bar, label);
            Rectangle unplaced = label.getBounds();
            // other is not the layout's own window, so layout leaves the label where it was and
            // computeSize gives 0 by 0.
            layout.layout(other, true);
            assertEquals(unplaced, label.getBounds());
            assertEquals(new Point(0, 0), layout.computeSize(other, SWT.DEFAULT, SWT.DEFAULT, true));
            // The expected height stacks the bar's preferred height on the label's, and the empty
            // label is narrower than 300, so the width stays 300.
            int height = bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + label.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            assertEquals(new Point(300, height), layout.computeSize(window, SWT.DEFAULT, SWT.DEFAULT, true));
            // Sizes are measured once: a later, wider text leaves the size as it was.
            label.setText("A text far wider than the three hundred pixels of the narrowest window");
            assertEquals(new Point(300, height), layout.computeSize(window, SWT.DEFAULT, SWT.DEFAULT, true));
            // A new layout measures the wide text, so that width replaces 300.
            Point wide = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            assertTrue(wide.x > 300);
            assertEquals(new Point(wide.x, bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + wide.y),
                    new DownloadGuiLayout(window, bar, label).computeSize(window, SWT.DEFAULT, SWT.DEFAULT, true));
            // Disposing this shell leaves no shells for later tests that count them.
            window.dispose();
        });
    }
}
