/*
 * Subscribes to a RabbitMQ direct exchange on a background thread and forwards each accepted
 * message body to an Android Handler, with a what code chosen from the routing key. init must run
 * first, because it builds the ConnectionFactory that the subscribe thread reads before starting
 * that thread. The thread replaces any old channel and connection, declares the exchange and a
 * queue, binds four routing keys and starts a manual-ack consumer. The consumer leaves one
 * delivery unacknowledged at a time in preMessage and acks it when the next accepted delivery or
 * an OK delivery arrives. Destroy interrupts the thread and closes the connection.
 */
package com.dorravik.mynatsclient.function.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;

public class MySubscribe {

    private final static String TAG = MySubscribe.class.getSimpleName();
    private Context mContext = null;

    /**
     * Created and replaced by the subscribe thread and closed by Destroy; the consumer also acks
     * through channel.
     */
    Connection  connection   = null;
    Channel     channel      = null;
    Thread      subscribeThread = null;
    /**
     * Set only by init, and dereferenced on the subscribe thread, so init must build it before
     * calling subscribe.
     */
    ConnectionFactory factory = null;
    /**
     * The mediaKey passed to init; a delivery whose routing key equals it is forwarded with code
     * 200.
     */
    private String    uid = null;
    /**
     * Name of the exchange subscribed to; the consumer drops deliveries from any other exchange.
     */
    private String exchange = null;
    /**
     * Delivery tag of the one delivery left unacknowledged, or -1 when none is pending.
     */
    private long preMessage = -1;

    /**
     * Starts a thread that connects and registers the consumer, then returns at once; messages
     * reach handler later. A null or empty queueName selects a server-named queue instead of a
     * durable named one.
     */
    void subscribe(final Handler handler, final String pkg, String queueName) {
        // Copied into name because run declares its own local queueName, which shadows the
        // parameter inside the Runnable.
        String name = queueName;
        exchange = pkg;

        subscribeThread =
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Tears down the channel and connection left by an earlier
                                    // subscribe before opening new ones, so a repeated call
                                    // replaces the connection rather than adding one.
                                    if(channel != null) { channel.abort();}
                                    if(connection != null){ connection.close(); connection=null;}
                                    connection = factory.newConnection();
                                    channel = connection.createChannel();
                                    // Declares a durable direct exchange, so a queue receives a
                                    // message only when it is bound with that exact routing key.
                                    channel.exchangeDeclare(pkg, "direct", true);
                                    String queueName = null;
                                    if(name != null && !name.equals("")) {
                                        // Named queue is durable, not exclusive and not
                                        // auto-deleted, so it outlives this connection.
                                        queueName = channel.queueDeclare(name, true, false, false, null).getQueue();
                                    } else {
                                        // The no-argument form has the server generate the name,
                                        // and that queue is exclusive and auto-deleted.
                                        queueName = channel.queueDeclare().getQueue();
                                    }
                                    // Binds the four routing keys that the consumer maps to codes
                                    // 200 to 203.
                                    channel.queueBind(queueName, pkg, "apk");
                                    channel.queueBind(queueName, pkg, "user");
                                    channel.queueBind(queueName, pkg, "media");
                                    channel.queueBind(queueName, pkg, "OK");

                                    Consumer consumer = new DefaultConsumer(channel) {
                                        @Override
                                        public void handleDelivery(String consumerTag, Envelope envelope,
                                                                   AMQP.BasicProperties properties, byte[] body) throws IOException {
                                            super.handleDelivery(consumerTag, envelope, properties, body);
                                            String routingKey = envelope.getRoutingKey();
                                            Log.d(
                                                    TAG,
                                                    "handleDelivery getDeliveryTag=" + envelope.getDeliveryTag() +
                                                            " consumerTag=" + consumerTag +
                                                            " routingKey=" + routingKey +
                                                            " Exchange=" + envelope.getExchange());

                                            // Returns before any ack, so preMessage keeps its
                                            // value.
                                            if(exchange != null && !envelope.getExchange().equals(exchange))
                                            {
                                                //ignore message from other exchanges.
                                                return;
                                            }

                                            // Trace for tags 1 apk, 2 media and 3 OK: tag 1 acks
                                            // nothing and becomes pending; tag 2 acks 1 and
                                            // becomes pending; tag 3 acks 2, becomes pending, then
                                            // the OK branch acks 3 and clears it. The false
                                            // argument acks only that single tag.
                                            if(preMessage != -1)
                                            {
                                                //we will not ack current message now, we will ack last message.
                                                //so we ack pre message here.
                                                channel.basicAck(preMessage, false);
                                            }

                                            //update preValid message
                                            preMessage = envelope.getDeliveryTag();
                                            // This default is overwritten by every matching branch
                                            // below, and unmatched keys return before it is used.
                                            int msgType = 200;
                                            if(routingKey.equals("apk")) {
                                                msgType = 200;
                                            } else if(routingKey.equals("media")) {
                                                msgType = 201;
                                            } else if(routingKey.equals("user")) {
                                                msgType = 202;
                                            } else if(routingKey.equals("OK")) {
                                                msgType = 203;
                                                //if msg is 203 , then ack current.
                                                channel.basicAck(envelope.getDeliveryTag(), false);
                                                //nothing is pending any more
                                                preMessage = -1;
                                            }else if(uid != null && uid.equals(routingKey)){
                                                // A key equal to uid is forwarded with the same code
                                                // as apk.
                                                msgType = 200;
                                            }else{
                                                //unknown routing key: ack and drop it
                                                Log.e(TAG, "handleDelivery error msg coming.");
                                                channel.basicAck(envelope.getDeliveryTag(), false);
                                                return;
                                            }

                                            // Decodes with the platform default charset, because
                                            // no charset is passed.
                                            String message = new String(body);
                                            // This callback runs on the client's consumer thread,
                                            // so sendMessage queues the message for the handler's
                                            // own thread.
                                            Message msg = handler.obtainMessage();
                                            msg.what = msgType;
                                            msg.obj = message;
                                            handler.sendMessage(msg);
                                        }
                                    };

                                    // With autoAck false, deliveries are acknowledged only by the
                                    // basicAck calls above. basicConsume returns once the consumer
                                    // is registered, and deliveries keep arriving on the client's
                                    // threads after run ends.
                                    channel.basicConsume(queueName, false, consumer);
                                } catch (Exception e1) {
                                    // Any failure while connecting or declaring ends up here;
                                    // after logging, it waits five seconds and run returns, which
                                    // ends the thread.
                                    Log.d(TAG, "Connection broken: " + e1.getClass().getName());
                                    e1.printStackTrace();
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );

        subscribeThread.start();
    }


    /**
     * Stores mediaKey both as uid and as the queue name, configures the factory, and starts the
     * subscription. It returns true without waiting for the connection.
     */
    public boolean init(final Context context, Handler handler, String exchange, String mediaKey) {
        mContext = context;
        uid = mediaKey;
        factory = new ConnectionFactory();
        // The amqp.host system property, when set, overrides the literal default host.
        factory.setHost(System.getProperty("amqp.host", "203.0.113.219"));
        factory.setPort(ConnectionFactory.DEFAULT_AMQP_PORT);
        factory.setUsername("admin");
        factory.setPassword("YOUR_RABBITMQ_PASSWORD");
        factory.setVirtualHost("/");
        // Lets the client reconnect and restore the channel, exchange, queue, bindings and
        // consumer after an established connection fails from a network error.
        factory.setAutomaticRecoveryEnabled(true);
        subscribe(handler, exchange, mediaKey);

        return true;
    }
    /**
     * Interrupting affects the thread only while it sleeps in the failure path; after run returns,
     * the consumer lives on the connection, which close shuts down.
     */
    public void Destroy() {

        if(subscribeThread != null){subscribeThread.interrupt(); }
        if(connection != null) {
            try{
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
