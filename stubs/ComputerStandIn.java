// Stand-in for the program on the computer, which is not in this repository: it answers the phone as that
// program does (Hi#<name> to connectMe, then iAmConnected twice a second until exit; Token<n> to each
// mouseMove#dx#dy#n) and prints each command it gets instead of moving a real pointer.
// Run: java stubs/ComputerStandIn.java [name]   (stubs/test-host.sh runs it on a test host of its own)

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ComputerStandIn {

    static final int PORT = 8080;

    // the phone that is connected, or null
    static volatile InetAddress phone;

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : InetAddress.getLocalHost().getHostName();
        Thread keepAlive = new Thread(() -> {
            while (true) {
                InetAddress connected = phone;
                if (connected != null) {
                    answer(connected, "iAmConnected");
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        keepAlive.setDaemon(true);
        keepAlive.start();
        try (ServerSocket server = new ServerSocket(PORT)) {
            System.out.println(name + " listening on port " + PORT);
            while (true) {
                InetAddress from;
                String command;
                try (Socket socket = server.accept()) {
                    from = socket.getInetAddress();
                    command = new DataInputStream(socket.getInputStream()).readUTF();
                } catch (IOException e) {
                    System.err.println(e);
                    continue;
                }
                System.out.println(command);
                String[] parts = command.split("#");
                if (parts[0].equals("connectMe")) {
                    // to the address the message came from, not the one inside it
                    answer(from, "Hi#" + name);
                    phone = from;
                } else if (parts[0].equals("exit")) {
                    phone = null;
                } else if (parts[0].equals("mouseMove") && parts.length == 4) {
                    answer(from, "Token" + parts[3]);
                }
            }
        }
    }

    // the phone reads one message per connection; it may take a moment to start listening
    static void answer(InetAddress to, String message) {
        for (int tries = 0; tries < 10; tries++) {
            try (Socket socket = new Socket(to, PORT)) {
                new DataOutputStream(socket.getOutputStream()).writeUTF(message);
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
        System.err.println("no answer from " + to.getHostAddress() + " to " + message);
    }
}
