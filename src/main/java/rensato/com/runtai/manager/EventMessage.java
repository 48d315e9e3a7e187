/*
 * Immutable pair of an integer event type and a payload of any kind, with a toString that prints
 * both for logging.
 */
package rensato.com.runtai.manager;

/**
 * EventBus消息：type 区分事件，message 为附带内容
 */
public class EventMessage {

    private int type;
    /**
     * May be null; toString then prints "null".
     */
    private Object message;

    public EventMessage(int type, Object message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "EventMessage{type=" + type + ", message=" + message + "}";
    }
}
