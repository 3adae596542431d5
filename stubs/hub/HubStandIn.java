/*
 * Stand-in for the heart-rate hub (a device, not part of the app): once a second for the given
 * number of seconds it sends, to the app's UDP port 8899 on 127.0.0.1, one frame per device:
 * 7e, the 20-byte frame (length 0x14, type 1, device type 0x78 at byte 8, the device number in
 * bytes 9 to 12, the heart rate in byte 14) with 7e and 7d escaped as 7d 02 and 7d 01, then 7e.
 *
 * java stubs/hub/HubStandIn.java SECONDS DEVICE:HEART_RATE ...
 */
package hub;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class HubStandIn {

    public static void main(String[] args) throws Exception {
        int seconds = Integer.parseInt(args[0]);
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress app = InetAddress.getLoopbackAddress();
            for (int second = 0; second < seconds; second++) {
                for (int i = 1; i < args.length; i++) {
                    String[] pair = args[i].split(":");
                    byte[] frame = frame(Long.parseLong(pair[0]), Integer.parseInt(pair[1]));
                    socket.send(new DatagramPacket(frame, frame.length, app, 8899));
                }
                Thread.sleep(1000);
            }
        }
    }

    public static byte[] frame(long device, int heartRate) {
        byte[] frame = new byte[20];
        frame[0] = 0x14;
        frame[1] = 1;
        frame[8] = 0x78;
        for (int i = 0; i < 4; i++) {
            frame[9 + i] = (byte) (device >> (24 - 8 * i));
        }
        frame[14] = (byte) heartRate;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7e);
        for (byte b : frame) {
            if (b == 0x7e || b == 0x7d) {
                out.write(0x7d);
                out.write(b == 0x7d ? 1 : 2);
            } else {
                out.write(b);
            }
        }
        out.write(0x7e);
        return out.toByteArray();
    }
}
