/*
 * Checks what outside input makes the app show or send. Notices published to a local AMQP broker
 * on an exchange named after the package must appear in the NoticeWindow dialog. MySubscribe must
 * turn routing keys into handler message codes. FloatService's speed text must reach two screens,
 * and a datagram sent to loopback port 9997 must show up in MainActivity's log. Repeated native
 * streaming states must not leave descriptors open. Shown dialogs are found through Robolectric's
 * ShadowDialog record, and main-looper time moves only through AppHost.run and AppHost.until.
 */
package com.dorravik.sports.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.branenor.ukingmodule.ukingjnic;
import com.dorravik.mynatsclient.function.utils.MySubscribe;
import com.dorravik.mynatsclient.function.view.NoticeWindow;
import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.service.FloatService;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Push notices over AMQP, the network speed, UDP messages. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndMessagesTest {
    /** The broker that .ci/broker runs, with the user MySubscribe logs in with. */
    private static Connection broker() throws Exception {
        // Only the host and credentials are set, so the client's default AMQP port and virtual
        // host apply. newConnection throws when nothing listens there, which fails the test rather
        // than skipping it.
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        factory.setUsername("admin");
        factory.setPassword("YOUR_RABBITMQ_PASSWORD");
        return factory.newConnection();
    }

    /**
     * The message goes out with no basic properties, and the body is encoded as UTF-8.
     */
    private static void publish(Channel channel, String exchange, String key, String body) throws Exception {
        channel.basicPublish(exchange, key, null, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gives the showing NoticeWindow, or null when none is showing.
     */
    private static NoticeWindow notice() {
        NoticeWindow shown = null;
        // Later entries in the shown-dialog record overwrite earlier ones, so the most recently
        // shown notice window that is still up wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof NoticeWindow && d.isShowing()) shown = (NoticeWindow) d;
        return shown;
    }

    private static String noticeText() {
        NoticeWindow shown = notice();
        // Yields null instead of throwing when no notice shows, so callers compare with the
        // constant on the left.
        return shown == null ? null : ((TextView) shown.findViewById(com.dorravik.mynatsclient.R$id.float_notice_content)).getText().toString();
    }

    @Test
    public void amqpMessagesShowInTheNoticeAndOkClosesItAfterFiveSeconds() throws Exception {
        MainActivity a = AppHost.startMain();
        // MainActivity's subscriber uses the package name as its exchange, so the test publishes
        // there.
        String exchange = a.getPackageName();
        try (Connection connection = broker()) {
            Channel channel = connection.createChannel();
            // The app binds its queue on a thread of its own: the first notice is sent until it shows.
            for (int i = 0; i < 40 && !"Firmware 2 ready".equals(noticeText()); i++) {
                publish(channel, exchange, "apk", "Firmware 2 ready");
                AppHost.run(500);
            }
            assertEquals("Firmware 2 ready", noticeText());
            // Each routing key replaces the notice text, and each must appear within 5 seconds.
            for (String key : new String[]{"media", "user"}) {
                publish(channel, exchange, key, key + " notice");
                assertTrue(AppHost.until(() -> (key + " notice").equals(noticeText()), 5000));
            }
            // An OK message with an empty body starts the countdown that closes the notice.
            publish(channel, exchange, "OK", "");
            // This real-time sleep gives the message time to arrive through the client's own
            // thread before looper time is advanced.
            Thread.sleep(1000);
            AppHost.run(4500);
            // At 4.5 seconds of looper time after the sleep the notice must still be up.
            assertNotNull(notice());
            AppHost.run(1000);
            // One more second pushes past five seconds, and the window must be gone.
            assertEquals(null, notice());
        }
    }

    @Test
    public void mySubscribeTurnsRoutingKeysIntoMessages() throws Exception {
        // A fresh exchange name per run keeps queues and bindings left by earlier runs from
        // delivering into this list.
        String exchange = "routing-keys-" + System.nanoTime();
        List<String> got = new ArrayList<>();
        // Each message is recorded as "what obj", so the assertions check the code and the body
        // together.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(msg.what + " " + msg.obj));
        MySubscribe subscribe = new MySubscribe();
        subscribe.init(RuntimeEnvironment.getApplication(), handler, exchange, "");
        try (Connection connection = broker()) {
            Channel channel = connection.createChannel();
            // The test declares the durable direct exchange itself, because the subscriber only
            // binds to it.
            channel.exchangeDeclare(exchange, "direct", true);
            for (int i = 0; i < 40 && got.isEmpty(); i++) {
                publish(channel, exchange, "apk", "probe");
                AppHost.run(500);
            }
            // The apk key maps to code 200.
            assertEquals("200 probe", got.get(0));
            got.clear();
            // The weather key has no binding, so the direct exchange drops that message and
            // nothing reaches the handler.
            publish(channel, exchange, "weather", "unbound");
            publish(channel, exchange, "media", "m");
            publish(channel, exchange, "user", "u");
            publish(channel, exchange, "OK", "ok");
            AppHost.until(() -> got.contains("203 ok"), 5000);
            AppHost.run(1000);
            // List.remove drops only the first "200 probe", a late delivery from the probing loop.
            got.remove("200 probe");
            // The expected mapping is media to 201, user to 202 and OK to 203, arriving in publish
            // order.
            assertEquals("[201 m, 202 u, 203 ok]", got.toString());
            // The test destroys the subscriber before deleting the exchange, so the broker keeps
            // nothing from this run.
            subscribe.Destroy();
            channel.exchangeDelete(exchange);
        }
    }

    @Test
    public void floatServiceSpeedShowsOnMainAndCatchUpScreens() throws Exception {
        MainActivity a = AppHost.startMain();
        // getNextStartedService pops one recorded start per call, so the loop walks past other
        // services until FloatService's intent turns up.
        Intent started = Shadows.shadowOf(a).getNextStartedService();
        while (!FloatService.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(a).getNextStartedService();
        }
        // Robolectric records startService without creating the service: the system's part.
        Robolectric.buildService(FloatService.class, started).create().startCommand(0, 1);
        TextView speed = a.findViewById(R.id.speed);
        // Clearing the text first makes the next assertion prove a fresh write within 1.5 seconds,
        // for example "512KB/S".
        speed.setText("");
        AppHost.run(1500);
        assertTrue(speed.getText().toString().matches("\\d+(B|KB|MB)/S"));
        // The screen shows exactly the static mNetSpeed value.
        assertEquals(FloatService.mNetSpeed, speed.getText().toString());

        // The catch-up screen must pick up the same value in its own view.
        EpgPlayActivity play = Robolectric.buildActivity(EpgPlayActivity.class).setup().get();
        TextView playSpeed = play.findViewById(R.id.epg_play_speed);
        playSpeed.setText("");
        AppHost.run(1500);
        assertEquals(FloatService.mNetSpeed, playSpeed.getText().toString());
    }

    @Test
    public void udpDatagramIsRelayedToThePlayersHandler() throws Exception {
        AppHost.startMain();
        // The payload is four ASCII digits, and the log line must end with ":4242".
        byte[] message = "4242".getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket socket = new DatagramSocket()) {
            // The datagram is sent from an ephemeral local port to the app's loopback listener.
            socket.send(new DatagramPacket(message, message.length, InetAddress.getByName("127.0.0.1"), 9997));
        }
        // The service listens on 127.0.0.1:9997; while another process holds that port, it gets the datagram.
        assertTrue("relayed to the player's handler", AppHost.until(() -> {
            // The check passes once any MainActivity log entry ends with the payload, within 5
            // seconds of looper time.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
                if (item.msg.endsWith(":4242")) return true;
            }
            return false;
        }, 5000));
    }

    /** The streaming module's states 4 and 5 go out as datagrams, each from a socket closed after it. */
    @Test
    public void middlewareStatesSentAsDatagramsLeaveNoSocketOpen() throws Exception {
        AppHost.startMain();
        // Each entry in /proc/self/fd is an open descriptor of this JVM on Linux.
        File fds = new File("/proc/self/fd");
        int before = fds.list().length;
        // The loop posts 40 events, and each is expected to open and close one socket.
        for (int i = 0; i < 20; i++) {
            ukingjnic.postEventFromNative(ukingjnic.getInstance(), 4, "");
            ukingjnic.postEventFromNative(ukingjnic.getInstance(), 5, "");
        }
        // A margin of 10 tolerates unrelated descriptors, while 40 sockets left open would exceed
        // it.
        assertTrue(fds.list().length < before + 10);
    }
}
