package io.midadex.togethertunes.loader;

import io.midadex.togethertunes.loader.gui.DownloadGui;
import io.midadex.togethertunes.loader.gui.swt.DownloadGuiSWT;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Downloads a URL into a file while the download window shows its progress.
 */
public final class TogetherTunesLoader {

    public static InputStream getResource(String name) {
        return TogetherTunesLoader.class.getResourceAsStream(name);
    }

    public static void main(String[] args) {
        DownloadGui gui = new DownloadGuiSWT();
        new Thread(() -> {
            download(gui, args);
            // The event loop does not end by itself.
            System.exit(0);
        }).start();
        gui.mainThread();
    }

    /**
     * Downloads args[0] into args[1]; a failure is shown in an alert, then the window closes.
     */
    static void download(DownloadGui gui, String[] args) {
        gui.waitForDisplay();
        gui.showGui();
        try {
            if (args.length != 2) {
                throw new IllegalArgumentException("Usage: <url> <file>");
            }
            gui.setText("Downloading " + args[0]);
            URLConnection connection = new URL(args[0]).openConnection();
            int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                    OutputStream out = Files.newOutputStream(Paths.get(args[1]))) {
                byte[] buffer = new byte[8192];
                int done = 0;
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    gui.setProgress(0, length, done);
                }
            }
        } catch (Exception e) {
            gui.alert(e.toString(), "Download failed");
        }
        gui.disposeGui();
    }
}
