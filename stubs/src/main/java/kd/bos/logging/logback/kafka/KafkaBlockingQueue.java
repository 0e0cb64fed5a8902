/* Stand-in for the business platform's log queue: messages kept in a static queue that callers read. */
package kd.bos.logging.logback.kafka;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class KafkaBlockingQueue {
    public static final BlockingQueue<KafkaMessage> QUEUE = new LinkedBlockingQueue<>();

    public static boolean offer(KafkaMessage message) {
        return QUEUE.offer(message);
    }
}
