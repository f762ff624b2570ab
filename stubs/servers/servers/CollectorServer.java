// Stand-in for the collector server of the app's maker (not the app's code). It accepts the
// upload posts of UploadAlarmBroadcastReceiver on /data/consumed and /data/shared (form field
// json_data: a JSON array of operator, operator_id, customer, provider, data, time, duration),
// keeps every record it receives, and answers each post with {"CommunityCredit": n}.
// Rule: n = 100 * provided / (provided + consumed), over the "data" bytes of all records received
// so far on /data/shared (provided) and /data/consumed (consumed); 20 while no bytes are in.
// Start: mvn -q test-compile exec:java -Dexec.mainClass=servers.CollectorServer -Dexec.args=<port>
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CollectorServer {
  public final List<JSONArray> consumed = new ArrayList<>();
  public final List<JSONArray> provided = new ArrayList<>();
  private final HttpServer server;

  public CollectorServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/data/consumed", exchange -> receive(exchange, consumed));
    server.createContext("/data/shared", exchange -> receive(exchange, provided));
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void receive(HttpExchange exchange, List<JSONArray> kind) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    int status = 400;
    String reply = "{}";
    for (String field : body.split("&")) {
      if (field.startsWith("json_data=")) {
        try {
          JSONArray records = new JSONArray(URLDecoder.decode(field.substring(10), "UTF-8"));
          synchronized (this) {
            kind.add(records);
            reply = "{\"CommunityCredit\":" + credit() + "}";
          }
          status = 200;
          System.out.println(exchange.getRequestURI() + " " + records);
        } catch (JSONException e) {
          System.out.println("not a JSON array: " + e.getMessage());
        }
      }
    }
    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private int credit() throws JSONException {
    long shared = bytes(provided), used = bytes(consumed);
    return shared + used == 0 ? 20 : (int) (100 * shared / (shared + used));
  }

  private static long bytes(List<JSONArray> batches) throws JSONException {
    long total = 0;
    for (JSONArray batch : batches)
      for (int i = 0; i < batch.length(); i++)
        total += batch.getJSONObject(i).getLong("data");
    return total;
  }

  public static void main(String[] args) throws IOException {
    CollectorServer collector = new CollectorServer(Integer.parseInt(args[0]));
    System.out.println("collector listening on http://127.0.0.1:" + collector.port() + "/data/{consumed,shared}");
  }
}
