/*
 * FastDFS stand-in: a tracker (127.0.0.1:22122) and one storage server (127.0.0.1:23000, group
 * "group1") speaking the FastDFS binary protocol for the commands the tobato client sends: list
 * groups, query store, query fetch and update, upload, upload slave, download with offset and length, delete,
 * set (overwrite or merge) and get metadata, query file info, active test and quit. Files and
 * their metadata are kept in memory; file ids, sizes, CRC32 and create times come from what was
 * received; a missing file is answered with status 2 (ENOENT). Tests call start() once per JVM; a
 * server already listening is reused. By hand: see the README.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

public class FastDfsServer {

	public static final int TRACKER_PORT = 22122;
	public static final int STORAGE_PORT = 23000;
	public static final String GROUP = "group1";

	private static final int GROUP_LEN = 16;
	private static final byte RESP = 100;
	private static final byte ENOENT = 2;
	private static final byte EINVAL = 22;

	public static class StoredFile {
		public byte[] data;
		public long created;
		public Map<String, String> meta = new LinkedHashMap<>();
	}

	private static FastDfsServer running;

	/** The stored files by path (without the group). */
	public final Map<String, StoredFile> files = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("FastDFS tracker on 127.0.0.1:" + TRACKER_PORT + ", storage on 127.0.0.1:" + STORAGE_PORT);
		Thread.currentThread().join();
	}

	/** Starts both servers unless the tracker port is taken; returns this JVM's server, or null. */
	public static synchronized FastDfsServer start() throws Exception {
		if (running != null) {
			return running;
		}
		if (StandIns.listening(TRACKER_PORT)) {
			return null;
		}
		FastDfsServer server = new FastDfsServer();
		server.listen(TRACKER_PORT);
		server.listen(STORAGE_PORT);
		running = server;
		return running;
	}

	private void listen(int port) throws IOException {
		ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			while (true) {
				try {
					Socket socket = listener.accept();
					Thread connection = new Thread(() -> serve(socket), "fastdfs-" + port);
					connection.setDaemon(true);
					connection.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "fastdfs-listen-" + port);
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				long length = in.readLong();
				byte cmd = in.readByte();
				in.readByte();
				byte[] body = new byte[(int) length];
				in.readFully(body);
				if (cmd == 82) {
					return;
				}
				answer(out, command(cmd, ByteBuffer.wrap(body)));
			}
		} catch (IOException e) {
			// the client closed the connection
		}
	}

	/** The answer's status, then its body. */
	private synchronized Object[] command(byte cmd, ByteBuffer body) {
		switch (cmd) {
		case 111: // active test
			return ok(new byte[0]);
		case 91: { // list groups: name (17), then 11 numbers, the storage port among them
			ByteBuffer group = ByteBuffer.allocate(GROUP_LEN + 1 + 11 * 8);
			group.put(Arrays.copyOf(GROUP.getBytes(StandardCharsets.US_ASCII), GROUP_LEN + 1));
			group.putLong(1024).putLong(1024).putLong(0).putLong(1).putLong(STORAGE_PORT).putLong(0).putLong(1);
			return ok(group.array());
		}
		case 101: // query store without group
		case 104: // query store with group
			return ok(node(GROUP_LEN + 15 + 8 + 1));
		case 102: // query fetch one
		case 103: // query update
			return ok(node(GROUP_LEN + 15 + 8));
		case 11: { // upload: store path index, size, extension, content
			body.get();
			long size = body.getLong();
			String ext = text(body, 6);
			return store(newPath(ext), bytes(body, (int) size));
		}
		case 21: { // upload slave: master length, size, prefix, extension, master, content
			int masterLength = (int) body.getLong();
			long size = body.getLong();
			String prefix = text(body, 16);
			String ext = text(body, 6);
			String master = text(body, masterLength);
			if (!files.containsKey(master)) {
				return new Object[] { ENOENT, new byte[0] };
			}
			String base = master.contains(".") ? master.substring(0, master.lastIndexOf('.')) : master;
			return store(base + prefix + (ext.isEmpty() ? "" : "." + ext), bytes(body, (int) size));
		}
		case 14: { // download: offset, length, group, path
			long offset = body.getLong();
			long count = body.getLong();
			StoredFile file = file(body, body.remaining() - GROUP_LEN);
			if (file == null) {
				return new Object[] { ENOENT, new byte[0] };
			}
			if (offset > file.data.length) {
				return new Object[] { EINVAL, new byte[0] };
			}
			long end = count == 0 ? file.data.length : Math.min(file.data.length, offset + count);
			return ok(Arrays.copyOfRange(file.data, (int) offset, (int) end));
		}
		case 12: { // delete: group, path
			String path = path(body, body.remaining() - GROUP_LEN);
			return files.remove(path) == null ? new Object[] { ENOENT, new byte[0] } : ok(new byte[0]);
		}
		case 13: { // set metadata: path length, meta length, flag, group, path, meta
			int pathLength = (int) body.getLong();
			int metaLength = (int) body.getLong();
			byte flag = body.get();
			StoredFile file = file(body, pathLength);
			if (file == null) {
				return new Object[] { ENOENT, new byte[0] };
			}
			if (flag == 'O') {
				file.meta.clear();
			}
			for (String record : text(body, metaLength).split("\u0001")) {
				String[] field = record.split("\u0002", 2);
				if (field.length == 2) {
					file.meta.put(field[0], field[1]);
				}
			}
			return ok(new byte[0]);
		}
		case 15: { // get metadata: group, path
			StoredFile file = file(body, body.remaining() - GROUP_LEN);
			if (file == null) {
				return new Object[] { ENOENT, new byte[0] };
			}
			StringBuilder meta = new StringBuilder();
			for (Map.Entry<String, String> entry : file.meta.entrySet()) {
				meta.append(meta.length() == 0 ? "" : "\u0001").append(entry.getKey()).append('\u0002').append(entry.getValue());
			}
			return ok(meta.toString().getBytes(StandardCharsets.UTF_8));
		}
		case 22: { // query file info: group, path
			StoredFile file = file(body, body.remaining() - GROUP_LEN);
			if (file == null) {
				return new Object[] { ENOENT, new byte[0] };
			}
			CRC32 crc = new CRC32();
			crc.update(file.data);
			ByteBuffer info = ByteBuffer.allocate(8 + 8 + 8 + 16);
			info.putLong(file.data.length).putLong(file.created / 1000).putLong(crc.getValue());
			info.put(Arrays.copyOf("127.0.0.1".getBytes(StandardCharsets.US_ASCII), 16));
			return ok(info.array());
		}
		default:
			return new Object[] { EINVAL, new byte[0] };
		}
	}

	private Object[] store(String path, byte[] data) {
		StoredFile file = new StoredFile();
		file.data = data;
		file.created = System.currentTimeMillis();
		files.put(path, file);
		ByteArrayOutputStream ret = new ByteArrayOutputStream();
		ret.write(Arrays.copyOf(GROUP.getBytes(StandardCharsets.US_ASCII), GROUP_LEN), 0, GROUP_LEN);
		byte[] name = path.getBytes(StandardCharsets.UTF_8);
		ret.write(name, 0, name.length);
		return ok(ret.toByteArray());
	}

	private static String newPath(String ext) {
		String name = UUID.randomUUID().toString().replace("-", "").substring(0, 27);
		return "M00/00/00/" + name + (ext.isEmpty() ? "" : "." + ext);
	}

	/** The storage server: group, address (15), port (8) and, for store queries, path index. */
	private static byte[] node(int length) {
		ByteBuffer node = ByteBuffer.allocate(length);
		node.put(Arrays.copyOf(GROUP.getBytes(StandardCharsets.US_ASCII), GROUP_LEN));
		node.put(Arrays.copyOf("127.0.0.1".getBytes(StandardCharsets.US_ASCII), 15));
		node.putLong(STORAGE_PORT);
		return node.array();
	}

	private StoredFile file(ByteBuffer body, int pathLength) {
		return files.get(path(body, pathLength));
	}

	private static String path(ByteBuffer body, int pathLength) {
		text(body, GROUP_LEN);
		return text(body, pathLength);
	}

	private static byte[] bytes(ByteBuffer body, int length) {
		byte[] data = new byte[length];
		body.get(data);
		return data;
	}

	private static String text(ByteBuffer body, int length) {
		return new String(bytes(body, length), StandardCharsets.UTF_8).replace("\u0000", "");
	}

	private static Object[] ok(byte[] body) {
		return new Object[] { (byte) 0, body };
	}

	private static void answer(OutputStream out, Object[] answer) throws IOException {
		byte[] body = (byte[]) answer[1];
		ByteBuffer header = ByteBuffer.allocate(10);
		header.putLong(body.length).put(RESP).put((Byte) answer[0]);
		out.write(header.array());
		out.write(body);
		out.flush();
	}

}
