/*
 * Tests download end to end against the shared SWT window from DownloadGuiSWTTest. One test serves
 * random bytes over a loopback HTTP server and checks both the written file and the last progress
 * call. The other runs failing downloads and dismisses their blocking alerts by posting Return
 * keys to the display.
 */
package io.midadex.togethertunes.loader;

import static io.midadex.togethertunes.loader.gui.swt.DownloadGuiSWTTest.GUI;
import static io.midadex.togethertunes.loader.gui.swt.DownloadGuiSWTTest.display;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import io.midadex.togethertunes.loader.gui.DownloadGui;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TogetherTunesLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadsServedFileWithTheBarAtItsMaximum() throws Exception {
        // A fixed seed gives the same 100,000 bytes on each run, and the server announces exactly
        // that length, so getContentLength returns it as the bar's maximum.
        byte[] song = new byte[100_000];
        new Random(1).nextBytes(song);
        // Port 0 lets the system pick a free port, which the URL reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, song.length);
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        server.start();
        File target = new File(folder.getRoot(), "song");
        // Each setProgress call overwrites all three slots, so only the last call's arguments
        // remain.
        Object[] progress = new Object[3];
        // The proxy forwards every call to the real shared window, so the window really opens and
        // closes, and it copies setProgress arguments on the way.
        DownloadGui gui = (DownloadGui) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DownloadGui.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setProgress")) {
                        System.arraycopy(args, 0, progress, 0, 3);
                    }
                    return method.invoke(GUI, args);
                });
        // Using GUI loads DownloadGuiSWTTest, whose static block has already started the display
        // thread, so waitForDisplay returns and download runs on this thread.
        TogetherTunesLoader.download(gui, new String[] {"http://localhost:" + server.getAddress().getPort(), target.getPath()});
        server.stop(0);
        assertArrayEquals(song, Files.readAllBytes(target.toPath()));
        // The final call is (0, length, done), and after 100,000 bytes done equals the content
        // length, so the bar ends full.
        assertArrayEquals(new Object[] {0, song.length, song.length}, progress);
    }

    @Test
    public void failureShowsAnAlertInsteadOfAFile() throws Exception {
        File target = new File(folder.getRoot(), "song");
        String missing = new File(folder.getRoot(), "missing").toURI().toString();
        // A file URL to a file that does not exist fails when its input stream opens, before the
        // output file is created; an empty argument array trips the usage check.
        for (String[] args : new String[][] {{missing, target.getPath()}, {}}) {
            pressReturnUntilDone(() -> TogetherTunesLoader.download(GUI, args));
            assertFalse(target.exists());
            // Widgets may only be read on the display thread, hence syncExec.
            display().syncExec(() -> assertEquals(0, display().getShells().length));
        }
        // With the window already disposed, the alert still shows and blocks.
        pressReturnUntilDone(() -> GUI.alert("No window", "Download failed"));
    }

    /** Runs the task in a thread that must block in an alert, then presses Return until it has ended. */
    private static void pressReturnUntilDone(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        // Still being alive after one second shows that the task is blocked rather than already
        // finished.
        thread.join(1000);
        assertTrue(thread.isAlive());
        // Up to 50 rounds of 200 ms, about ten seconds, of pressing Return.
        for (int i = 0; i < 50 && thread.isAlive(); i++) {
            for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
                Event event = new Event();
                event.type = type;
                event.keyCode = SWT.CR;
                event.character = SWT.CR;
                // post injects the key as if typed, so it reaches the modal alert.
                display().post(event);
            }
            thread.join(200);
        }
        assertFalse(thread.isAlive());
    }
}
