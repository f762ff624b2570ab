// Stand-in for the live monitor server of the app's maker (not the app's code): a WebSocket
// server that prints each message it receives ("add;..." and "remove;..." lines from AuthServer
// and ClientWorker) and keeps them.
// Start: mvn -q test-compile exec:java -Dexec.mainClass=servers.LiveMonitorServer -Dexec.args=<port>
package servers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class LiveMonitorServer extends WebSocketServer {
  public final List<String> messages = new CopyOnWriteArrayList<>();

  public LiveMonitorServer(int port) {
    super(new InetSocketAddress("127.0.0.1", port));
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
  }

  @Override
  public void onClose(WebSocket conn, int code, String reason, boolean remote) {
  }

  @Override
  public void onMessage(WebSocket conn, String message) {
    messages.add(message);
    System.out.println(message);
  }

  @Override
  public void onError(WebSocket conn, Exception ex) {
    System.out.println("error " + ex);
  }

  @Override
  public void onStart() {
    System.out.println("live monitor listening on ws://127.0.0.1:" + getPort() + "/ws");
  }

  public static void main(String[] args) {
    new LiveMonitorServer(Integer.parseInt(args[0])).start();
  }
}
