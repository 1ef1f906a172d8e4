/*
 * Stand-in for the game's server-list manager (a separate server; only its settings class,
 * obvifen.serverinfomanager.ServerInfoManagerInfo, is in this project).
 *
 * It keeps registrations in memory and answers list requests, on the wire format of
 * DataManager.uploadSmallServerInfo / downloadSmallServerinfos:
 *   request byte 0 (register): label UTF, host UTF, port int, has-state boolean
 *                              [, protocol UTF, option int]; answer byte 0.
 *   request byte 1 (list):     answer int count, then count entries in the same form.
 * An empty host means the address the registration came from. Entries are keyed by host and port
 * and dropped when not renewed for longer than the expiry (a game server renews once a round).
 *
 * Start: java stubs/serverlistmanager/ServerListManager.java [port] [expiry-ms]
 * (defaults 9400 and 1800000, the manager's own default update interval of 30 minutes).
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ServerListManager {

	/** One registration: label, host, port, optional state (protocol, option), last renewal. */
	static class Entry {
		String label, host, protocol;
		int port, option;
		boolean hasState;
		long renewed;
	}

	private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>();
	private final long expiry;

	ServerListManager(long expiry) {
		this.expiry = expiry;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9400;
		long expiry = args.length > 1 ? Long.parseLong(args[1]) : 30 * 60 * 1000L;
		ServerListManager manager = new ServerListManager(expiry);
		ServerSocket serverSocket = new ServerSocket(port);
		System.out.println("ServerListManager stand-in listening on port " + serverSocket.getLocalPort());
		while (true) {
			Socket socket = serverSocket.accept();
			new Thread(() -> manager.handle(socket)).start();
		}
	}

	void handle(Socket socket) {
		try (socket) {
			socket.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte request = in.readByte();
			if (request == 0) {
				Entry e = read(in);
				if (e.host.isEmpty()) e.host = socket.getInetAddress().getHostAddress();
				e.renewed = System.currentTimeMillis();
				synchronized (entries) {
					entries.put(e.host + ":" + e.port, e);
				}
				out.writeByte(0);
				System.out.println("registered " + e.host + ":" + e.port + " (" + e.label + ")");
			} else if (request == 1) {
				List<Entry> list;
				synchronized (entries) {
					long now = System.currentTimeMillis();
					for (Iterator<Entry> ite = entries.values().iterator(); ite.hasNext();) {
						if (now - ite.next().renewed > expiry) ite.remove();
					}
					list = new ArrayList<Entry>(entries.values());
				}
				out.writeInt(list.size());
				for (Entry e : list) write(out, e);
				System.out.println("listed " + list.size() + " server(s) to " + socket.getInetAddress().getHostAddress());
			}
			out.flush();
		} catch (IOException e) {
			System.out.println("request failed: " + e);
		}
	}

	static Entry read(DataInputStream in) throws IOException {
		Entry e = new Entry();
		e.label = in.readUTF();
		e.host = in.readUTF();
		e.port = in.readInt();
		e.hasState = in.readBoolean();
		if (e.hasState) {
			e.protocol = in.readUTF();
			e.option = in.readInt();
		}
		return e;
	}

	static void write(DataOutputStream out, Entry e) throws IOException {
		out.writeUTF(e.label);
		out.writeUTF(e.host);
		out.writeInt(e.port);
		out.writeBoolean(e.hasState);
		if (e.hasState) {
			out.writeUTF(e.protocol);
			out.writeInt(e.option);
		}
	}
}
