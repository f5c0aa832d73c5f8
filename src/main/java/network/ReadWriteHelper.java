/*
 * Sends and receives SerializableNetworkObject messages over TCP sockets and UDP datagram sockets.
 * For TCP, one ObjectOutputStream and one ObjectInputStream are kept per socket in static maps and
 * reused for every message. Writes to the same socket are serialised by a per-socket semaphore.
 * Each datagram instead carries a complete serialization stream of its own. Both read paths apply
 * the same class filter, and debugTraffic logs message names except for the frequent ones.
 */
package network;

import game.utils.LogHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class ReadWriteHelper {
    /**
     * An object stream writes its header once and its peer expects that header once. A socket's
     * streams must therefore be created once and reused, because a fresh stream per message would
     * break the peer's reads.
     */
    private static Map<Socket, ObjectOutputStream> oosMap = new ConcurrentHashMap<>();
    private static Map<Socket, ObjectInputStream> oisMap = new ConcurrentHashMap<>();
    /**
     * One permit per socket, created on the first write, so concurrent writers cannot interleave
     * their bytes.
     */
    private static Map<Socket, Semaphore> lock = new ConcurrentHashMap<>();
    /** Only the classes of the game's own messages are read from the network. */
    private static final ObjectInputFilter messageFilter = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.ArrayList;network.*;navigationView.*;caldeLix.*;menu.GameMode;"
                    + "gameServer.ClientSide.*;gameServer.ScoreBoard.*;!*");
    /**
     * A public static switch that affects every socket at once.
     */
    public static boolean debugTraffic = false;

    public static void writeSocketMessage(Socket socket, String nachricht) throws IOException {
        writeSocketObject(socket, new SerializableNetworkObject(nachricht));
    }

    /**
     * Text messages travel as the command of a SerializableNetworkObject. An unknown class yields
     * an empty string instead of an exception.
     */
    public static String readSocketMessage(Socket socket) throws IOException {
        try {
            return readSocketObject(socket).getCommand();
        } catch (ClassNotFoundException e) {
            return "";
        }
    }

    public static void writeSocketObject(Socket socket, SerializableNetworkObject object) throws IOException {
        if (debugTraffic) {
            if (object.getCommand() != null) {
                // ignore send score messages
                if (!object.getCommand().contains("sendScore")) {
                    LogHandler.notifyDebugMessage("write " + object.getCommand());
                }
            } else {
                String subObjectName = object.getSubObjectName();
                if (!subObjectName.equals("updateRecordList") && !subObjectName.equals("wayVector")) {
                    LogHandler.notifyDebugMessage("write " + subObjectName);
                }
            }
        }
        // computeIfAbsent gives every thread the same semaphore for a socket. The release in
        // finally keeps a failed write from blocking later writers.
        Semaphore socketLock = lock.computeIfAbsent(socket, key -> new Semaphore(1));
        socketLock.acquireUninterruptibly();
        try {
            ObjectOutputStream outputStream = oosMap.get(socket);
            if (outputStream == null) {
                outputStream = new ObjectOutputStream(socket.getOutputStream());
                oosMap.put(socket, outputStream);
            }
            outputStream.writeObject(object);
            // forget the written objects, so the stream holds no old ones and sends changed ones anew
            outputStream.reset();
            outputStream.flush();
        } finally {
            socketLock.release();
        }
    }

    public static SerializableNetworkObject readSocketObject(Socket socket) throws IOException, ClassNotFoundException {
        if (!oisMap.containsKey(socket)) {
            // Constructing the stream reads the peer's stream header, so this blocks until the
            // other side has created its output stream.
            ObjectInputStream objectInputStream = new ObjectInputStream(socket.getInputStream());
            objectInputStream.setObjectInputFilter(messageFilter);
            oisMap.put(socket, objectInputStream);
        }
        // Classes rejected by the filter make readObject throw an InvalidClassException.
        SerializableNetworkObject serializableNetworkObject = (SerializableNetworkObject) oisMap.get(socket).readObject();
        if (debugTraffic) {
            if (serializableNetworkObject.getCommand() != null) {
                // ignore send score messages
                if (!serializableNetworkObject.getCommand().contains("sendScore")) {
                    LogHandler.notifyDebugMessage("read " + serializableNetworkObject.getCommand());
                } else {
                    // if it is a sendScore message, skip printing
                    return serializableNetworkObject;
                }
            } else {
                String subObjectName = serializableNetworkObject.getSubObjectName();
				if (!subObjectName.equals("updateRecordList") && !subObjectName.equals("wayVector")) {
					LogHandler.notifyDebugMessage("read " + subObjectName);
				}
            }
        }
        return serializableNetworkObject;
    }

    public static SerializableNetworkObject readDatagramSocketObject(DatagramSocket client) throws IOException, ClassNotFoundException {
        // Incoming message
        byte[] receiveBuffer = new byte[8192];
        // Waiting incoming packet
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        // receive blocks until a packet arrives, and at most 8192 bytes of it are stored in the
        // buffer.
        client.receive(packet);
        // Read Object
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(receiveBuffer);
        // Each packet is read as a new stream with its own header, matching
        // writeDatagramSocketObject.
        ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(byteArrayInputStream));
        inputStream.setObjectInputFilter(messageFilter);
        return (SerializableNetworkObject) inputStream.readObject();
    }

    public static void writeDatagramSocketObject(DatagramSocket socket, SerializableNetworkObject object,
                                                 InetAddress inetAdress, int port) throws IOException {
        // Send Message
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(8192);
        ObjectOutputStream outputStream = new ObjectOutputStream(new BufferedOutputStream(byteStream));
        // The first flush pushes the stream header through the buffer. The last flush is needed so
        // that toByteArray sees every buffered byte; without it the packet would be cut short.
        outputStream.flush();
        outputStream.writeObject(object);
        outputStream.flush();
        byte[] sendBuffer = byteStream.toByteArray();
        DatagramPacket packet = new DatagramPacket(sendBuffer, sendBuffer.length,
                inetAdress, port);
        socket.send(packet);
    }
}
