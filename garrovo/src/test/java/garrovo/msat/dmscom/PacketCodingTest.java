package garrovo.msat.dmscom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedList;
import java.util.Random;

import org.junit.Test;

/**
 * The DMSCOM packet coding: B64 digits, binary payloads, ACK/NAK packets and checksums.
 */
public class PacketCodingTest {

    @Test
    public void numbersUseTwoDigitFieldsAndMarkersAreNoDigits() {
        B64 b64 = new B64();
        assertEquals("0", b64.intToB64(0));
        assertEquals(63, b64.toInt(b64.intToB64(63)));
        assertEquals(1, b64.intToB64(63).length());
        assertEquals(4095, b64.toInt(b64.intToB64(4095)));
        assertEquals(7, b64.toInt("07"));
        assertEquals(-1, b64.toInt("+"));
        assertEquals(-1, b64.toInt("-"));
    }

    @Test
    public void binaryRoundTripForEveryTailLength() {
        B64B b64 = new B64B();
        Random r = new Random(1);
        for (int len = 0; len < 8; len++) {
            byte[] data = new byte[len];
            r.nextBytes(data);
            assertArrayEquals(data, b64.decode(b64.encode(data)));
        }
        B64 s = new B64();
        String text = "\u0000\u00ffABC\n";
        assertEquals(text, s.decode(s.encode(text)));
    }

    @Test
    public void binaryPacketRoundTrip() {
        byte[] data = new byte[100];
        new Random(3).nextBytes(data);
        PacketB p = new PacketB(5, 9, data, Packet.BINARY);
        String wire = p.getEncodedPacket();
        PacketB q = new PacketB();
        assertEquals(1, q.decode(wire));
        assertEquals(Packet.DATA, q.type);
        assertEquals(5, q.packetTx);
        assertEquals(9, q.packetRx);
        assertArrayEquals(data, q.data);
        assertEquals(1, q.decode(new PacketB(6, 10, data, Packet.BINARY, 1).getEncodedPacket()));
        assertEquals(1, q.multipart);
        assertEquals(1, q.decode(new PacketB(7, 11, "OK".getBytes(), Packet.BINARY).getEncodedPacket()));
        assertArrayEquals("OK".getBytes(), q.data);
        assertEquals(0, q.multipart);
    }

    @Test
    public void asciiPacketAckAndBadChecksum() {
        Packet p = new Packet(2, 3, "DIR SFDEV", Packet.ASCII, 1);
        String wire = p.getEncodedPacket();
        Packet q = new Packet();
        assertEquals(1, q.decode(wire));
        assertEquals("DIR SFDEV", q.data);
        assertEquals(1, q.multipart);
        assertEquals(1, q.decode(new Packet(3, 4, "OK", Packet.ASCII).getEncodedPacket()));
        assertEquals("OK", q.data);
        assertEquals(0, q.multipart);

        Packet ack = new Packet();
        assertEquals(1, ack.decode(new Packet(4, 6).getAckPacket()));
        assertEquals(Packet.ACK, ack.type);
        assertEquals(6, ack.packetRx);
        assertEquals(4, ack.packetTx);

        String broken = wire.substring(0, 10) + (wire.charAt(10) == 'X' ? 'Y' : 'X') + wire.substring(11);
        assertEquals(0, new Packet().decode(broken));
    }

    @Test
    public void readFillsFromTheOffsetAndKeepsTheRestOfAPacket() throws Exception {
        final LinkedList<byte[]> packets = new LinkedList<byte[]>();
        packets.add("abcde".getBytes());
        PacketInput in = new PacketInput("SFDEV", "TEST", 63, 0, 0, null) {
            public byte[] recvPacket() {
                return packets.poll();
            }
        };
        byte[] buf = new byte[8];
        assertEquals(3, in.read(buf, 2, 3));
        assertEquals(2, in.read(buf, 5, 3));
        assertArrayEquals("\0\0abcde\0".getBytes(), buf);
        assertEquals(-1, in.read(buf, 0, 8));
        assertNull(in.read());
    }
}
