/* Stand-in for the business platform's log queue message: a topic and a text. */
package kd.bos.logging.logback.kafka;

public class KafkaMessage {
    private final String topic;
    private final String message;

    public KafkaMessage(String topic, String message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }
}
