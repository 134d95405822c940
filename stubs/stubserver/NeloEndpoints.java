/*
 * Stand-in for the NELO log collector: it keeps every log posted to /_store (the server's record of requests holds
 * them too) and answers how many it holds.
 */
package stubserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class NeloEndpoints {
    static final List<String> logs = new CopyOnWriteArrayList<>();

    static void register(StubServer server) {
        server.route("POST", "^/_store$", request -> {
            logs.add(request.body);
            return StubServer.Reply.json("{\"stored\":" + logs.size() + "}");
        });
    }
}
