/*
 * Stand-in for the drone itself (a device), plain Java with no Android. On one bind address
 * (default 127.0.0.1; the app reaches it through the camera.host, board.host and joyhonest.host
 * settings) it serves what the app asks of the camera board at 192.168.1.1 and of the LogicWiFi board:
 * - HTTP on port 80, which the board stand-ins also connect to as their link check:
 *   get_properties.cgi answers {"result":"<jsmode>"} (JsonBean);
 *   search_snapshot.cgi and search_record.cgi list the SD card, a folder with photo/ and video/
 *   (SdPhotoInfo / SdVideoInfo: a count and the files; a video's cover is the same name in .jpg;
 *   "File not found." when the card holds nothing, 404 when the folder is missing, and
 *   {"result":-1} while system property drone.sdfull is true: a full card, an error to the app);
 *   get_record.cgi?path= sends one file of the folder.
 * - UDP port 48080: receives the 10-byte control packets, prints each one that differs from the
 *   one before, and keeps the last one (lastPacket(), packets()).
 * - TCP port 9999: FirmwareUpdateManager's socket. A greeting on connect, then each "Cmd" frame
 *   (9-byte header, length in bytes 6-7, command in byte 8) is answered: command 2 with the "LOG"
 *   version reply and then the board-info reply (command 5); command 3 with the user id reply;
 *   any other (the update start packet) with the "LOG" reply. Each reply is sent on its own,
 *   because the class reads one reply per read.
 * Run: java drone.DroneStandIn [bindAddress [jsmode [folder]]]   (defaults 127.0.0.1, 1, sd)
 * In a test: DroneStandIn.start(bind, jsmode, folder) ... DroneStandIn.stop().
 */
package drone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public class DroneStandIn {

	public static final int HTTP_PORT = 80, CONTROL_PORT = 48080, FIRMWARE_PORT = 9999;
	/** Board info sent in the replies: IC type, board id, Wi-Fi and sensor type, version (year.month.day). */
	static final int CPU_ID = 7, BOARD_ID = 1, WIFI_TYPE = 2, SENSOR_TYPE = 1, USER_ID = 1,
			VERSION = (24 << 9) | (3 << 5) | 12;

	private static HttpServer http;
	private static DatagramSocket udp;
	private static ServerSocket firmware;
	private static Thread control, accept;
	private static byte[] lastPacket;
	private static int packets;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? args[1] : "1",
				new File(args.length > 2 ? args[2] : "sd"));
		System.out.println("drone stand-in on " + (args.length > 0 ? args[0] : "127.0.0.1"));
	}

	public static synchronized void start(String bind, final String jsmode, final File folder) throws IOException {
		InetAddress addr = InetAddress.getByName(bind);
		lastPacket = null;
		packets = 0;
		http = HttpServer.create(new InetSocketAddress(addr, HTTP_PORT), 0);
		http.createContext("/get_properties.cgi", ex -> send(ex, 200, ("{\"result\":\"" + jsmode + "\"}").getBytes()));
		http.createContext("/search_snapshot.cgi", ex -> search(ex, folder, true));
		http.createContext("/search_record.cgi", ex -> search(ex, folder, false));
		http.createContext("/get_record.cgi", ex -> {
			File f = new File(folder, query(ex, "path")).getCanonicalFile();
			boolean inside = f.getPath().startsWith(folder.getCanonicalPath() + File.separator);
			if (inside && f.isFile())
				send(ex, 200, Files.readAllBytes(f.toPath()));
			else
				send(ex, 404, "File not found.".getBytes());
		});
		// Files are sent on their own threads, so pictures still load while a download runs.
		http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "drone http")));
		http.start();
		udp = new DatagramSocket(new InetSocketAddress(addr, CONTROL_PORT));
		firmware = new ServerSocket(FIRMWARE_PORT, 5, addr);
		(control = daemon(DroneStandIn::receivePackets, "drone control")).start();
		(accept = daemon(DroneStandIn::acceptFirmware, "drone firmware")).start();
	}

	public static synchronized void stop() {
		if (http == null)
			return;
		http.stop(0);
		udp.close();
		try {
			firmware.close();
			// a socket closed while its thread waits on it frees its port only when that thread leaves
			// (bounded: the control thread may be waiting for this lock with a packet in hand)
			control.join(1000);
			accept.join(1000);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		http = null;
	}

	/** The last control packet received, or null. */
	public static synchronized byte[] lastPacket() {
		return lastPacket;
	}

	public static synchronized int packets() {
		return packets;
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void receivePackets() {
		DatagramSocket socket = udp;
		byte[] buf = new byte[64];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (IOException e) {
				return;
			}
			byte[] data = Arrays.copyOf(p.getData(), p.getLength());
			boolean changed;
			synchronized (DroneStandIn.class) {
				changed = !Arrays.equals(data, lastPacket);
				lastPacket = data;
				packets++;
			}
			if (changed) {
				StringBuilder s = new StringBuilder("drone: control");
				for (byte b : data)
					s.append(String.format(" %02x", b));
				System.out.println(s);
			}
		}
	}

	private static void search(HttpExchange ex, File folder, boolean photos) throws IOException {
		if (!folder.isDirectory()) {
			send(ex, 404, "No SD card".getBytes());
			return;
		}
		if (Boolean.getBoolean("drone.sdfull")) {
			send(ex, 200, "{\"result\":-1}".getBytes());
			return;
		}
		List<String> photo = list(folder, "photo", ".jpg", ".png");
		List<String> video = list(folder, "video", ".avi", ".mp4", ".mov");
		if (photos && photo.isEmpty() && video.isEmpty()) {
			send(ex, 200, "File not found.".getBytes());
			return;
		}
		StringBuilder json = new StringBuilder("{\"result\":" + (photos ? photo : video).size() + ",\"list\":[");
		for (String name : photos ? photo : video) {
			String dir = photos ? "/photo/" : "/video/";
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"name\":\"").append(name)
					.append("\",\"path\":\"").append(dir).append(name).append('"');
			if (!photos)
				json.append(",\"thumb\":\"").append(dir).append(name, 0, name.lastIndexOf('.')).append(".jpg\"");
			json.append('}');
		}
		send(ex, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> list(File folder, String sub, String... ends) {
		List<String> names = new ArrayList<>();
		String[] all = new File(folder, sub).list();
		if (all != null) {
			Arrays.sort(all);
			for (String n : all)
				for (String e : ends)
					if (n.toLowerCase().endsWith(e))
						names.add(n);
		}
		return names;
	}

	private static String query(HttpExchange ex, String key) {
		String q = ex.getRequestURI().getRawQuery();
		for (String part : q == null ? new String[0] : q.split("&")) {
			if (part.startsWith(key + "="))
				return URLDecoder.decode(part.substring(key.length() + 1), StandardCharsets.UTF_8);
		}
		return "";
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void acceptFirmware() {
		ServerSocket server = firmware;
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				daemon(() -> firmwareSession(s), "drone firmware session").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void firmwareSession(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			out.write("LGWiFi".getBytes());
			out.flush();
			while (true) {
				byte[] head = new byte[9];
				in.readFully(head);
				in.readFully(new byte[(head[6] & 0xff) | (head[7] & 0xff) << 8]);
				System.out.println("drone: firmware command " + head[8]);
				if (head[8] == 2) {
					reply(out, versionReply());
					reply(out, boardReply());
				} else if (head[8] == 3) {
					reply(out, userReply());
				} else {
					reply(out, versionReply());
				}
			}
		} catch (IOException | InterruptedException e) {
			// the app closed the socket
		}
	}

	private static void reply(OutputStream out, byte[] frame) throws IOException, InterruptedException {
		out.write(frame);
		out.flush();
		Thread.sleep(150);
	}

	/** A 20-byte reply frame: header with length 11, command, result 1 (success), then fields. */
	private static byte[] frame(int command) {
		byte[] b = new byte[20];
		b[6] = 11;
		b[8] = (byte) command;
		b[9] = 1;
		return b;
	}

	/** "LOG" reply: result 0 in byte 12, IC type, Wi-Fi and sensor type, version, end marker FF AA. */
	private static byte[] versionReply() {
		byte[] b = frame(2);
		b[0] = 'L';
		b[1] = 'O';
		b[2] = 'G';
		b[4] = USER_ID;
		b[13] = CPU_ID;
		b[14] = WIFI_TYPE << 4;
		b[15] = SENSOR_TYPE;
		b[16] = (byte) VERSION;
		b[17] = (byte) (VERSION >> 8);
		b[18] = (byte) 0xff;
		b[19] = (byte) 0xaa;
		return b;
	}

	/** Board info: status 0, IC type, board id in the low bits of byte 18, sensor type. */
	private static byte[] boardReply() {
		byte[] b = frame(5);
		b[0] = 'C';
		b[1] = 'm';
		b[2] = 'd';
		b[17] = CPU_ID;
		b[18] = (byte) (WIFI_TYPE << 4 | BOARD_ID);
		b[19] = SENSOR_TYPE;
		return b;
	}

	/** User id in the low two bits of byte 18. */
	private static byte[] userReply() {
		byte[] b = frame(3);
		b[0] = 'C';
		b[1] = 'm';
		b[2] = 'd';
		b[18] = USER_ID;
		return b;
	}
}
