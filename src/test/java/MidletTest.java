/*
 * Tests a MIDlet run in a headless emulator: start() launches it and waits for its first screen,
 * then each test drives it through commandAction and checks its form. The fetch test points the
 * HTTP proxy properties at a local server thread, sharing the volatile head and body fields with
 * it; that thread waits until body is set before replying.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import javax.microedition.lcdui.*;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class MidletTest {
    /**
     * Status line and headers without the blank line; the server thread appends the final CRLF.
     */
    volatile String head;
    volatile byte[] body;

    Midlet start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
        Midlet m = (Midlet) MIDletBridge.getCurrentMIDlet();
        // Polls for up to about five seconds (100 × 50 ms) and returns even if no screen appeared.
        for (int i = 0; i < 100 && Display.getDisplay(m).getCurrent() == null; i++) Thread.sleep(50);
        return m;
    }

    void assertShows(Midlet m, String text) throws Exception {
        // Retries while the form is still empty; after the loop the assertions run either way, so
        // a timeout shows the wrong text.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) try {
            if (text.equals(((StringItem) m.form.get(0)).getText())) break;
        } catch (IndexOutOfBoundsException e) {}
        assertEquals(1, m.form.size());
        assertEquals(text, ((StringItem) m.form.get(0)).getText());
    }

    @Test
    public void startShowsPrompt() throws Exception {
        Midlet m = start();
        assertSame(m.form, Display.getDisplay(m).getCurrent());
        assertShows(m, "按左键获取百度首页源码！");
    }

    @Test
    public void exitDestroysMidlet() throws Exception {
        Midlet m = start();
        m.commandAction(m.exit, m.form);
        assertNull(MIDletBridge.getMIDletContext(m));
    }

    void fetch(Midlet m, String text, boolean sized) throws Exception {
        // Cleared before sending so the server thread waits for this page rather than replying
        // with the previous one.
        body = null;
        m.commandAction(m.send, m.form);
        byte[] b = text.getBytes("UTF-8");
        // Without Content-Length the client must read until the server closes the socket.
        head = "HTTP/1.0 200 OK\r\n" + (sized ? "Content-Length: " + b.length + "\r\n" : "");
        body = b;
        assertShows(m, text);
    }

    @Test(timeout = 20000)
    public void fetchReplacesFirstItem() throws Exception {
        Midlet m = start();
        // Port 0 picks any free port on the loopback address.
        ServerSocket server = new ServerSocket(0, 9, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getLocalPort());
        new Thread(() -> {
            while (true) try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {}
                while (body == null) Thread.sleep(10);
                s.getOutputStream().write((head + "\r\n").getBytes());
                s.getOutputStream().write(body);
            } catch (Exception e) {
                // Ends the thread only after close; other errors just wait for the next
                // connection.
                if (server.isClosed()) return;
            }
        }).start();
        fetch(m, "<p>百度一下</p>", true);
        fetch(m, "<p>长度未知的页面</p>", false);
        server.close();
        // With the server closed this request fails, so an Alert is expected while the form keeps
        // the last page.
        m.commandAction(m.send, m.form);
        for (int i = 0; i < 100 && !(Display.getDisplay(m).getCurrent() instanceof Alert); i++) Thread.sleep(50);
        assertTrue(Display.getDisplay(m).getCurrent() instanceof Alert);
        assertShows(m, "<p>长度未知的页面</p>");
    }
}
