/*
 * Checks JmsBroker against an embedded ActiveMQ broker started on loopback without persistence or
 * JMX. Text, object and byte messages are sent to the "orders" queue, browsed with a selector, and
 * then received through typed listeners attached while the connection is stopped. Afterwards the
 * ActiveMQ broker is stopped and restarted on the same port, and the test resends until a message
 * arrives again, which shows that JmsBroker reconnects. startBroker serves both the first start
 * and the restart.
 */
package com.drasalor.common.tools.jms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.logging.Logger;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

/** JmsBroker with its producers, consumers and browsers against an embedded ActiveMQ broker on loopback. */
class JmsBrokerTest {

    /**
     * Port 0 lets ActiveMQ pick a free port; the restart passes the real port so that the client's
     * URL stays valid.
     */
    private static BrokerService startBroker(int port) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setBrokerName("test" + port);
        broker.addConnector("tcp://127.0.0.1:" + port);
        broker.start();
        // Waits until the broker is fully started before the test reads the connector address or
        // connects.
        broker.waitUntilStarted();
        return broker;
    }

    @Test
    void sendBrowseReceiveAndReconnect() throws Exception {
        BrokerService activeMq = startBroker(0);
        // The chosen port is read back from the connector's publishable connect string.
        int port = URI.create(activeMq.getTransportConnectors().get(0).getPublishableConnectString()).getPort();
        // the connection parameters let object messages through ActiveMQ's class filter
        JmsBrokerSettings settings = new JmsBrokerSettings(true, JmsBrokerSettings.ACTIVE_MQ_INITIAL_CONTEXT_FACTORY,
                "tcp://127.0.0.1", port, "ConnectionFactory", "jms.trustAllPackages=true", null, 200);
        JmsBroker broker = JmsBroker.newInstance(settings, Logger.APPLICATION);
        try {
            broker.addProducer("orders");
            Properties props = new Properties();
            props.setProperty("kind", "text");
            // All three messages are sent before any consumer exists, so they wait on the queue.
            broker.sendText("orders", "hello", props);
            broker.sendObject("orders", new ArrayList<>(List.of("a", "b")), null);
            broker.sendBytes("orders", new byte[] {1, 2, 3}, null);

            // a consumer added after newInstance receives only once the connection is started
            broker.start();
            List<Properties> browsedProps = new ArrayList<>();
            // The selector kind = 'text' matches only the text message, and browsedProps receives
            // its properties. Browsing leaves the messages on the queue, which the receives below
            // rely on.
            assertEquals(List.of("hello"), broker.addBrowser("orders", "kind = 'text'").getTextMessages(browsedProps));
            assertEquals("text", browsedProps.get(0).getProperty("kind"));

            // delivery pauses while the consumer gets its listeners
            BlockingQueue<Object> received = new LinkedBlockingQueue<>();
            // The connection is stopped before the consumer and its three listeners are added, so
            // nothing is delivered until all of them are in place; start() then delivers the
            // messages in send order.
            broker.stop();
            broker.addConsumer("orders");
            // Each listener type receives only its own kind of message; the text listener appends
            // the "kind" property so the check can see it arrived.
            broker.addListener("orders", (JmsTextListener) (queue, msg, p) -> received.add(msg + "/" + p.getProperty("kind")));
            broker.addListener("orders", (JmsObjectListener) (queue, msg, p) -> received.add(msg));
            broker.addListener("orders", (JmsBytesListener) (queue, msg, p) -> received.add(msg));
            broker.start();
            assertEquals("hello/text", received.poll(10, TimeUnit.SECONDS));
            assertEquals(List.of("a", "b"), received.poll(10, TimeUnit.SECONDS));
            assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) received.poll(10, TimeUnit.SECONDS));

            // the broker goes away and comes back: JmsBroker reconnects its producer and consumer
            activeMq.stop();
            activeMq.waitUntilStopped();
            activeMq = startBroker(port);
            Serializable after = null;
            // Up to 50 tries: while the connection is being re-established sendText throws and the
            // test sleeps 200 ms, and after a successful send it waits up to one second for
            // delivery.
            for (int n = 0; n < 50 && after == null; n++) {
                try {
                    broker.sendText("orders", "again", null);
                    after = (Serializable) received.poll(1, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Thread.sleep(200);
                }
            }
            // No properties were sent with this message, so "kind" is null.
            assertEquals("again/null", after);
        } finally {
            // close() runs in finally and the ActiveMQ broker is stopped after it; the last
            // assertion accepts "stopping" as well as "stopped".
            broker.close();
            activeMq.stop();
        }
        assertTrue(activeMq.isStopped() || activeMq.isStopping());
    }
}
