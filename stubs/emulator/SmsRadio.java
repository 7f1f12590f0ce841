package emulator;

import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Stand-in for the phone's SMS radio (JSR-120), for MicroEmulator: started with
 * "--impl emulator.SmsRadio", it takes over the "sms" scheme of Connector.open, so that
 * "sms://NUMBER:PORT" gives a SmsConnection. A sent message is appended to the file that the
 * system property "noor.sms.log" names instead of going on air.
 */
public class SmsRadio extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (!name.startsWith("sms://")) {
            throw new IllegalArgumentException(name);
        }
        return new SmsConnection(name, System.getProperty("noor.sms.log"));
    }
}
