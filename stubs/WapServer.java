// Stand-in for the site wap.baidu.com, which this machine can't reach.
// java stubs/WapServer.java PORT FILE: on 127.0.0.1:PORT, answers every GET with FILE.
import java.io.*;
import java.net.*;
import java.nio.file.*;

public class WapServer {
    public static void main(String[] args) throws IOException {
        byte[] body = Files.readAllBytes(Paths.get(args[1]));
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 9, InetAddress.getByName("127.0.0.1"));
        while (true) try (Socket s = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {}
            s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
            s.getOutputStream().write(body);
        }
    }
}
