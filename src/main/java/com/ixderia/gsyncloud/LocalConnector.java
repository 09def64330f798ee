/*
 * Runs data-server requests over a shared ManagerSocket, each on a new thread, and reports back
 * through an Android Handler. Every call copies its arguments, the socket and the current handler
 * into an anonymous Runnable through init and starts a Thread with it. That thread does one
 * blocking exchange: a 4-byte little-endian command, a NUL-terminated path, a 4-byte little-endian
 * length and then that many bytes. It then sends a Message with the command in arg1 and the result
 * in arg2; list results are added to the caller's ArrayList before that. The constructor starts
 * the login exchange at once.
 */
package com.ixderia.gsyncloud;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LocalConnector {
	private ManagerSocket		g_managerSocket;
	/**
	 * Handler given to each new request; requests already running keep the one they copied.
	 */
	private Handler				g_handle;

	private int[][]				time = new int[24][12];
	private ArrayList<String>	result = new ArrayList<>();
	private int					download_percent;

	public LocalConnector(ManagerSocket managerSocket, Handler handle, String id, String pw){
		g_handle = handle;
		g_managerSocket = managerSocket;

		// The Runnable takes its values in fields set by init rather than from the enclosing
		// scope, and init returns it so it can be passed straight to the Thread.
		Runnable newRun = new Runnable() {
			ManagerSocket managerSocket;
			Handler handle;
			String id, pw;
			@Override
			public void run() {
				Message msg = handle.obtainMessage();
				msg.arg1 = Define.HANDLE_CMD_LOGIN;
				// connect_data gives 0 on success and -1 on failure, which becomes arg2.
				msg.arg2 = managerSocket.connect_data(id, pw);

				handle.sendMessage(msg);
			}
			Runnable init(ManagerSocket ms, Handler h, String i, String p){
				managerSocket = ms; handle = h; id = i; pw = p;
				return this;
			}
		}.init(g_managerSocket, g_handle, id, pw);

		Thread t = new Thread(newRun);
		t.start();
	}

	/**
	 * Affects only calls made after it; threads already started still post to the old handler.
	 */
	public void set_lc_handler(Handler handle){
		g_handle = handle;
	}

	/**
	 * getCanonicalPath resolves ".." and symbolic links, and the added trailing separator stops a
	 * sibling such as "/dl2/f" from matching base "/dl". For base "/dl", target "/dl/../x" becomes
	 * "/x" and the result is false.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Fetches the event list for one device and day; arg2 is 1 when lines were added, 0 when the
	 * server reports zero bytes, and -1 on a read failure or a negative length.
	 */
	public void get_event_list(String serial_no, int year, int month, int day, ArrayList<String> _result){
		Runnable newRun = new Runnable() {
			ManagerSocket managerSocket;
			Handler handle;
			String serial_no;
			int year, month, day;
			ArrayList<String> result;

			@Override
			public void run() {
				int res = -1;

				String path = "";
				String targetPath = "";

				// Month and day are zero-padded to two digits with backslash separators: month 3,
				// day 7 give "03\07\".
				if (month < 10)
					targetPath = "0" + month + "\\";
				else
					targetPath = month + "\\";

				if (day < 10)
					targetPath += "0" + day + "\\";
				else
					targetPath += day + "\\";


				// Folder path, then the file prefix serial + "_" + year + "0307" + "_" for that
				// example, ending in a NUL character.
				path = serial_no + "\\" + year + "\\" + targetPath + serial_no + "_"+year+targetPath.replace("\\", "")+"_\0";

				// Command code first, as four little-endian bytes on the data-server socket, then
				// the path.
				managerSocket.sendBinary(Protocol.ByteUtil.int2byte(Define.DATA_CMD_EVENT_EX, Protocol.ByteUtil.LITTLE_ENDIAN), managerSocket.CONNECTION_DATA_SERVER_SOCKET);		//명령
				managerSocket.sendString_data(path);							//파라메타

				byte[] recv_buf = new byte[4];
				int receiveSize = 4;

				if( managerSocket.recvBinary_data(recv_buf, receiveSize, true) < 0 ){
					res = -1;
				}else{
					// Despite its name, this is the byte length of the text that follows.
					int resultCount = Protocol.ByteUtil.byte2int(recv_buf, Protocol.ByteUtil.LITTLE_ENDIAN);

					if(resultCount > 0) {
						recv_buf = new byte[resultCount];

						if (managerSocket.recvBinary_data(recv_buf, resultCount, true) < 0) {
							res = -1;
						} else {
							// Decoded with the platform default charset.
							String result_list = new String(recv_buf);
							LOGS.v("dev", "result = " + result_list);

							// The reply is CRLF-separated and its first line is skipped; the list
							// is only appended to, never cleared, and is filled from this worker
							// thread.
							String[] result_arr = result_list.split("\r\n");

							for (int i = 1; i < result_arr.length; i++) {
								result.add(result_arr[i]);
							}
							res = 1;
						}
					}else if(resultCount == 0 ){
						res = 0;
					}
				}

				LOGS.v("dev", "res = " + res);
				Message msg = handle.obtainMessage();
				msg.arg1 = Define.HANDLE_CMD_GET_EVENT_LIST;
				msg.arg2 = res;

				handle.sendMessage(msg);
			}
			Runnable init(ManagerSocket ms, Handler h, String s, int y, int mo, int d, ArrayList<String> r){
				managerSocket = ms;
				handle = h;
				serial_no = s;
				year = y;
				month = mo;
				day = d;
				result = r;
				return this;
			}
		}.init(g_managerSocket, g_handle, serial_no, year, month, day, _result);

		Thread t = new Thread(newRun);
		t.start();
	}

	/**
	 * Downloads one file into Define.AWS_GET_PATH. arg2 is ch on success and -1 - ch on failure,
	 * so ch 0 fails as -1 and ch 2 as -3, and the receiver can recover ch as -1 - arg2.
	 */
	public void download_file(String serial_no, int year, int month, int day, String filename, int ch){
		Runnable newRun = new Runnable() {
			ManagerSocket managerSocket;
			Handler handle;
			String serial_no;
			int year, month, day, channel;
			String filename;

			@Override
			public void run() {
				String targetPath = "";

				if (month < 10)
					targetPath = "0" + month + "\\";
				else
					targetPath = month + "\\";

				if (day < 10)
					targetPath += "0" + day + "\\";
				else
					targetPath += day + "\\";

				String path = serial_no + "\\" + year + "\\" + targetPath + filename + "\0";
				// The local folder is created if missing, and the received file is stored there
				// under the same filename.
				StringBuffer tar_path = new StringBuffer(Define.AWS_GET_PATH);


				File file = new File(tar_path.toString());

				if(!file.isDirectory()){
					file.mkdirs();
				}

				tar_path.append(filename);

				managerSocket.sendBinary(Protocol.ByteUtil.int2byte(Define.DATA_CMD_IMAGE, Protocol.ByteUtil.LITTLE_ENDIAN), managerSocket.CONNECTION_DATA_SERVER_SOCKET);		//명령
				managerSocket.sendString_data(path);							//파라메타

				byte[] recv_buf = new byte[4];
				int receiveSize = 4;

				if( managerSocket.recvBinary_data(recv_buf, receiveSize, true) < 0 ){
					channel = -1 - ch;
				}else{
					int size = Protocol.ByteUtil.byte2int(recv_buf, Protocol.ByteUtil.LITTLE_ENDIAN);

					// A negative size fails; zero is allowed and gives an empty file.
					if(size < 0) {
						channel = -1 - ch;
					}else {
						recv_buf = new byte[size];

						if (managerSocket.recvBinary_data(recv_buf, size, true) < 0) { // VIDEO DATA READ
							channel = -1 - ch;
						} else {
							try {
								File file2 = new File(tar_path.toString());
								// A filename that leads out of the download folder, for example
								// with "..", is treated as a failure and nothing is written.
								if (!isInsideDirectory(file, file2)) {
									channel = -1 - ch;
								} else if (!file2.isFile()) {
									try (FileOutputStream output = new FileOutputStream(file2)) {
										output.write(recv_buf, 0, size);
									}

									channel = ch;
								} else {
									channel = ch;
								}
							} catch (IOException e) {
								e.printStackTrace();
								channel = -1 - ch;
							}
						}
					}
				}

				Message msg = handle.obtainMessage();
				msg.arg1 = Define.HANDLE_CMD_GET_IMAGE;
				msg.arg2 = channel;

				handle.sendMessage(msg);
			}
			Runnable init(ManagerSocket ms, Handler h, String s, int y, int mo, int d, String f, int rn){
				managerSocket = ms;
				handle = h;
				serial_no = s;
				year = y;
				month = mo;
				day = d;
				filename = f;
				channel = rn;
				return this;
			}
		}.init(g_managerSocket, g_handle, serial_no, year, month, day, filename, ch);

		Thread t = new Thread(newRun);
		t.start();
	}

	/**
	 * Same exchange as get_event_list, but the request is only the day's folder path
	 * "serial\year\MM\DD\" plus NUL, and the reply is posted as HANDLE_CMD_GET_VIDEO_LIST.
	 */
	public void get_video_list(String serial_no, int year, int month, int day, ArrayList<String> _result){
		Runnable newRun = new Runnable() {
			ManagerSocket managerSocket;
			Handler handle;
			String serial_no;
			int year, month, day;
			ArrayList<String> result;

			@Override
			public void run() {
				int res = -1;

				String targetPath = "";

				if (month < 10)
					targetPath = "0" + month + "\\";
				else
					targetPath = month + "\\";

				if (day < 10)
					targetPath += "0" + day + "\\";
				else
					targetPath += day + "\\";


				String path = serial_no + "\\" + year + "\\" + targetPath + "\0";

				managerSocket.sendBinary(Protocol.ByteUtil.int2byte(Define.DATA_CMD_VIDEO, Protocol.ByteUtil.LITTLE_ENDIAN), managerSocket.CONNECTION_DATA_SERVER_SOCKET);		//명령
				managerSocket.sendString_data(path);							//파라메타

				byte[] recv_buf = new byte[4];
				int receiveSize = 4;

				if( managerSocket.recvBinary_data(recv_buf, receiveSize, true) < 0 ){
					res = -1;
				}else{
					int resultCount = Protocol.ByteUtil.byte2int(recv_buf, Protocol.ByteUtil.LITTLE_ENDIAN);
					if(resultCount > 0) {
						recv_buf = new byte[resultCount];
						if (managerSocket.recvBinary_data(recv_buf, resultCount, true) < 0) {
							res = -1;
						} else {
							String result_list = new String(recv_buf);
							LOGS.v("dev", "result = " + result_list);

							String[] result_arr = result_list.split("\r\n");

							// As with events, the first reply line is not added.
							for (int i = 1; i < result_arr.length; i++) {
								result.add(result_arr[i]);
							}
							res = 1;
						}
					}else if(resultCount == 0 ){
						res = 0;
					}
				}

				LOGS.v("dev", "res = " + res);
				Message msg = handle.obtainMessage();
				msg.arg1 = Define.HANDLE_CMD_GET_VIDEO_LIST;
				msg.arg2 = res;

				handle.sendMessage(msg);
			}
			Runnable init(ManagerSocket ms, Handler h, String s, int y, int mo, int d, ArrayList<String> r){
				managerSocket = ms;
				handle = h;
				serial_no = s;
				year = y;
				month = mo;
				day = d;
				result = r;
				return this;
			}
		}.init(g_managerSocket, g_handle, serial_no, year, month, day, _result);

		Thread t = new Thread(newRun);
		t.start();
	}
}
