/*
 * Sends one text SMS at a time through a single shared instance and a background thread. send()
 * works only while state is 0: it marks the instance busy, builds the URL from the destination and
 * the fixed port, opens the connection, creates the message and starts run(). run() sends the
 * message, shows a timed dialog, and reports 5 to the listener on success or 1 on any exception.
 * Its finally block puts state back to 0 and closes the connection, so each send must finish
 * before another is accepted. The listener receives the pending message along with the result
 * code.
 */
package app.sms;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import app.callback.ItemHandler;
import app.ui2.DialogPanel;

import ixribex.microedition.midlet.XmlResources;

public final class SmsSender implements Runnable, MessageListener
{
	private static final SmsSender INSTANCE = new SmsSender();
    /**
     * 0 is idle, 1 means a message is waiting to be sent, and 2 selects the receive loop in run().
     */
    private int state = 0;
    private Message pendingMessage = null;
    private MessageConnection connection = null;
    private ItemHandler listener = null;
    private String port = null;

    private SmsSender()
    {
        // Port appended to every destination address
        this.port = "2222";
    }

    private void close()
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (Exception ignored)
            {
            }
        }
        connection = null;
    }

    /**
     * Any failure gives null, which send() treats as no connection.
     */
    private static MessageConnection openConnection(final String url)
    {
        try
        {
            return (MessageConnection) Connector.open(url);
        }
        catch (Exception x)
        {
            return null;
        }
    }

    public final void run()
    {
        try
        {
            switch (state)
            {
                case 1:
                    if (this.connection != null)
                    {
                        this.connection.send(this.pendingMessage);
                        String receiptMessage;
                        // The dialog appears for 2000 ms, and only when the SMS_sent string is
                        // present and non-empty.
                        if ((receiptMessage = XmlResources.getString("SMS_sent")) != null && receiptMessage.length() > 0)
                            DialogPanel.showTimed(XmlResources.getString("SMS_sent"), 2000L);
                    }
                    break;
                    
                case 2:
                    // Keeps receiving, replacing pendingMessage each time, while a connection is
                    // held.
                    while (connection != null)
                        pendingMessage = connection.receive();
                    break;
            }
            // Also reached when state matches neither case.
            this.notifyListener(5);
        }
        catch (Exception x)
        {
            this.notifyListener(1);
        }
        finally
        {
            // Runs whether sending succeeded or failed, so a later send() is accepted either way.
            state = 0;
            close();
        }
    }

    private void notifyListener(final int resultCode)
    {
        if (listener != null)
        {
            listener.onItem(pendingMessage, resultCode);
        }
    }

    public static Message send(final String text, final String dest)
    {
        if (INSTANCE.state == 0)
        {
            INSTANCE.state = 1;
            String address = dest;
            if (dest.indexOf("sms://") < 0)
                address = "sms://" + address;
            final String url = address + ":" + INSTANCE.port;
            // Drops any connection still held before opening a new one.
            INSTANCE.close();
            INSTANCE.connection = openConnection(url);
            if (INSTANCE.connection != null)
            {
                final TextMessage m = (TextMessage) INSTANCE.connection.newMessage("text");
                m.setAddress(url);
                m.setPayloadText(text);
                INSTANCE.pendingMessage = m;
                new Thread(INSTANCE).start();
                // Returns as soon as the thread starts, before the message has actually gone out.
                return m;
            }
            // No connection: back to idle so that a later send() is accepted.
            INSTANCE.state = 0;
        }
        return null;
    }

    public final void notifyIncomingMessage(final MessageConnection messageConnection)
    {
    }

    public static void setListener(final ItemHandler handler)
    {
        // Replaces any earlier listener; null turns the notifications off.
        INSTANCE.listener = handler;
    }
}
