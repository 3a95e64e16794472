/*
 * Part of the backend stand-in (see BackendStandIn): the push side. A real MQTT broker (Moquette, embedded, on a
 * loopback port) that the app's PushService connects to with what android/push/sync answered; the stand-in
 * publishes each user's push payloads (JSON, upper-case keys as MessageReceiver reads them) to that user's topic.
 */
package stubserver;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushBroker implements Store.Pusher {
    private final Store store;
    private final Server server = new Server();
    private int port;
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private final Set<String> connected = ConcurrentHashMap.newKeySet();

    public PushBroker(Store store) {
        this.store = store;
    }

    public static String topicOf(Store.User u) {
        return "user/" + u.id;
    }

    /** Starts the broker on 127.0.0.1 (port 0 = a free one) and becomes the store's pusher. */
    public int start(int wanted) throws IOException {
        port = wanted;
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("use_metrics", "false");
        p.setProperty("use_bugsnag", "false");
        IAuthenticator auth = new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String username, byte[] password) {
                // the user name and password android/push/sync handed out: u<id> and the session token
                if (username == null || password == null || !username.startsWith("u")) return false;
                synchronized (store) {
                    Store.User u = store.user(username.substring(1));
                    return u != null && u.token != null && u.token.equals(new String(password, StandardCharsets.UTF_8));
                }
            }
        };
        // which topics a client has subscribed to (a push to a topic nobody holds yet is lost), and which client ids are connected
        InterceptHandler subscriptions = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stand-in-subscriptions";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscribed.add(msg.getTopicFilter());
            }

            @Override
            public void onConnect(InterceptConnectMessage msg) {
                connected.add(msg.getClientID());
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage msg) {
                connected.remove(msg.getClientID());
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage msg) {
                connected.remove(msg.getClientID());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        };
        server.startServer(new MemoryConfig(p), Collections.singletonList(subscriptions), null, auth, null);
        store.pusher = this;
        System.out.println("[stand-in] MQTT broker on tcp://127.0.0.1:" + port);
        return port;
    }

    /** Whether the user's app has subscribed to its topic, so pushes to it are delivered. */
    public boolean isSubscribed(Store.User u) {
        return subscribed.contains(topicOf(u));
    }

    /** Whether a client with that id is connected now. */
    public boolean isConnected(String clientId) {
        return connected.contains(clientId);
    }

    public String uri() {
        return "tcp://127.0.0.1:" + port;
    }

    public void stop() {
        server.stopServer();
    }

    @Override
    public void push(Store.User to, Map<String, Object> payload) {
        try {
            byte[] bytes = BackendStandIn.JSON.writeValueAsBytes(payload);
            MqttPublishMessage msg = MqttMessageBuilders.publish()
                    .topicName(topicOf(to))
                    .retained(false)
                    .qos(MqttQoS.AT_LEAST_ONCE)
                    .payload(Unpooled.copiedBuffer(bytes))
                    .build();
            server.internalPublish(msg, "stand-in");
            System.out.println("[stand-in] push to " + topicOf(to) + ": " + new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
