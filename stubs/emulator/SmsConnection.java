/*
 * Sends by appending to a file, so a test can read each sent message back from the log instead of
 * a network.
 */
package emulator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Stand-in for the phone's SMS radio (JSR-120): a client MessageConnection that makes text
 * messages and "sends" one by appending a line to a log file: the address, a tab, then the text
 * with backslash, line feed and carriage return written as \\, \n and \r. Sending fails with an
 * IOException when no log file is set or it cannot be written. It receives nothing.
 */
public class SmsConnection implements MessageConnection {
    private final String url;
    private final String logFile;
    private boolean closed;

    public SmsConnection(String url, String logFile) {
        this.url = url;
        this.logFile = logFile;
    }

    public Message newMessage(String type) {
        return newMessage(type, url);
    }

    public Message newMessage(String type, String address) {
        // Binary and multipart types are rejected here, unlike JSR-120, which also supports binary
        // messages.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new Text(address);
    }

    public int numberOfSegments(Message message) {
        String text = ((TextMessage) message).getPayloadText();
        int length = text == null ? 0 : text.length();
        // Every character counts alike: 160 characters fit one segment, and longer text takes 153
        // per segment, so 161 characters give (161 + 152) / 153 = 2. JSR-120 uses 70 and 67 for
        // text that needs UCS-2, such as Farsi.
        return length <= 160 ? 1 : (length + 152) / 153;
    }

    public Message receive() throws IOException {
        throw new IOException("client connection " + url + " receives nothing");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("client connection " + url + " receives nothing");
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if (logFile == null) {
            throw new IOException("no SMS log file set (system property noor.sms.log)");
        }
        String address = message.getAddress();
        String text = ((TextMessage) message).getPayloadText();
        if (address == null || text == null) {
            throw new IllegalArgumentException("message without address or text");
        }
        StringBuffer line = new StringBuffer(address).append('\t');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                line.append("\\\\");
            } else if (c == '\n') {
                line.append("\\n");
            } else if (c == '\r') {
                line.append("\\r");
            } else {
                line.append(c);
            }
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
        try {
            out.write(line.append('\n').toString());
        } finally {
            out.close();
        }
        ((Text) message).timestamp = new Date();
    }

    public void close() {
        closed = true;
    }

    static class Text implements TextMessage {
        private String address;
        private String text;
        Date timestamp;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
