/*
 * Lays out a download window as a label stacked above a progress bar, both stretched to the
 * window's client width. Each widget's natural size is measured once by packing it and then
 * cached, so flushCache and later text changes do not alter the heights used.
 */
package io.midadex.togethertunes.loader.gui.swt;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public final class DownloadGuiLayout extends Layout {

    private final Shell window;
    private final ProgressBar bar;
    private final Label label;
    private Point barPreferredSize;
    private Point labelPreferredSize;

    DownloadGuiLayout(Shell window, ProgressBar bar, Label label) {
        this.window = window;
        this.bar = bar;
        this.label = label;
    }

    /**
     * Packing resizes each widget to its natural size; only the first call measures, and later
     * calls reuse the stored points.
     */
    private void calcPreferredSizes() {
        if (barPreferredSize == null || labelPreferredSize == null) {
            bar.pack();
            label.pack();
            barPreferredSize = bar.getSize();
            labelPreferredSize = label.getSize();
        }
    }

    @Override
    protected Point computeSize(Composite composite, int width, int height, boolean flushCache) {
        // Only the shell given at construction is sized; any other composite gets 0x0.
        if (composite != window) {
            return new Point(0, 0);
        }
        calcPreferredSizes();
        // Example: a 160x20 bar and an 80x15 label give width max(160,80)=160, raised to 300, and
        // height 20+15=35.
        int minWidth = 300;
        int w = Math.max(barPreferredSize.x, labelPreferredSize.x);
        int h = barPreferredSize.y + labelPreferredSize.y;
        return new Point(Math.max(w, minWidth), h);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        if (composite != window) {
            return;
        }
        calcPreferredSizes();
        Rectangle clientArea = composite.getClientArea();
        label.setBounds(0, 0, clientArea.width, labelPreferredSize.y);
        bar.setBounds(0, labelPreferredSize.y, clientArea.width, barPreferredSize.y);
    }
}
