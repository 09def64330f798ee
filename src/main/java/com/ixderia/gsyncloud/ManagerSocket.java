/*
 * Sends request-reply commands to the cloud server through the send and receive methods it
 * inherits from SocketClient. Each command writes a 4-byte little-endian code on
 * CONNECTION_SERVER_SOCKET, then a NUL-terminated parameter string, mostly "key;value" lines
 * ending in CRLF. Most then read a 4-byte little-endian integer that is either the status result
 * itself or the length of a text reply that follows. connect and connect_data wrap the inherited
 * connection calls for the cloud and data servers and reduce their result to 0 or -1.
 */
package com.ixderia.gsyncloud;

public class ManagerSocket extends SocketClient implements
		Define, Protocol {
	/**
	 * Static and read when the class loads; Login takes the FCM token from it.
	 */
	private static DataManager dataManager =DataManager.getInstance();
	private String				cloud_ip;
	private int					cloud_port;

	public ManagerSocket(String ip, int port) {
        cloud_ip =ip;
        cloud_port =port;
    }

	// Connect cloud server
	public int connect(){
		// Any negative result becomes -1, anything else 0.
		int res = connect_cloud( cloud_ip , cloud_port );
		if( res < 0 )
			return -1;
		return 0;
	}

	public int connect_data( String user_id, String user_pw ){

		// Uses SERVER_IP and DATA_SERVER_PORT from Define, not the address given to the
		// constructor.
		int res = connect_data_server( SERVER_IP , DATA_SERVER_PORT, user_id, user_pw );
		if( res < 0 )
			return -1;
		return 0;
	}

	/**
	 * Text replies send a length that counts one trailing byte: for length 6, five bytes become
	 * the result and the sixth is read and dropped so the next reply starts aligned. Returns "" if
	 * the length read fails or the length is 1 or less, and "server_connection_error" if the text
	 * read fails.
	 */
	public String SignUp(String id, String pw, String first_name, String last_name, String phoneno){
		String result = "";
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_SIGN_UP, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);	//명령

		// Values are inserted as given, so a value holding ";" or CRLF would change the parameter
		// layout.
		String param =
				"id;" + id + "\r\n" +
				"pw;" + pw + "\r\n" +
				"first_name;" + first_name + "\r\n" +
				"last_name;" + last_name + "\r\n" +
				"phoneno;" + phoneno + "\r\n" + '\0';

		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN) -1;

			if( recvSize  <= 0 ){
				result = "";
			}else{
				recv_buf = new byte[recvSize];

				if( recvBinary(recv_buf, recvSize, true) < 0 ){
					result = "server_connection_error";
				}else{
					result = new String(recv_buf);
					recvBinary(new byte[1], 1, true);
				}
			}
		}
		return result;
	}

	public String Login(String id, String pw){
		String result = "";
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_LOGIN, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		// "os;1" is fixed; the token comes from DataManager at call time.
		String param =
			"id;" + id + "\r\n" +
			"pw;" + pw + "\r\n" +
			"os;1" + "\r\n" +
			"token;" + dataManager.get_fcmToken() + "\r\n" + '\0';

		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN) -1;
			if( recvSize  <= 0 ){
				result = "";
			}else{
				recv_buf = new byte[recvSize];

				if( recvBinary(recv_buf, recvSize, true) < 0 ){
					result = "server_connection_error";
				}else{
					result = new String(recv_buf);
					recvBinary(new byte[1], 1, true);
				}
			}
		}

		return result;
	}

	/**
	 * Sends the command only and reads no reply, so it returns 0 whatever happens.
	 */
	public int Logout(){
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_LOGOUT, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령
		return 0;
	}

	/**
	 * Returns the server's status integer as is, or -1 when the read fails, so a server value of
	 * -1 looks the same as a failure.
	 */
	public int FindPwdSend(String id){
		int result = -1;
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_FIND_PASSWORD, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		String param = id + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN);
		}
		return result;
	}

	/**
	 * Same text reply handling as SignUp, with the bare id plus NUL as the parameter.
	 */
	public String GetModel(String id){
		String result = "";
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_GET_MODEL, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		String param = id + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN) -1;

			if( recvSize  <= 0 ){
				result = "";
			}else{
				recv_buf = new byte[recvSize];

				if( recvBinary(recv_buf, recvSize, true) < 0 ){
					result = "server_connection_error";
				}else{
					result = new String(recv_buf);
					recvBinary(new byte[1], 1, true);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the raw status, with -1 on a failed read.
	 */
	public int ChangePwd(String id, String pwd){
		int result = -1;
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_CHANGE_PASSWORD, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		String param =
				"id;" + id + "\r\n" +
						"new_pw;" + pwd + "\r\n" + '\0';

		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN);
		}
		return result;
	}

	/**
	 * Any negative status is folded into -1, the same as a read failure.
	 */
	public int CustomerDel(String gsynid){
		int result = -1;
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_CUSTOMER_DEL, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		String param =	gsynid + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN);
			if( result < 0 )
				result = -1;
		}
		return result;
	}

	/**
	 * Text reply handled as in SignUp, for the given id.
	 */
	public String Status(String gsynid){
		String result = "";
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_STATUS, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		String param =	gsynid + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN) -1;

			if( recvSize  <= 0 ){
				result = "";
			}else{
				recv_buf = new byte[recvSize];

				if( recvBinary(recv_buf, recvSize, true) < 0 ){
					result = "server_connection_error";
				}else{
					result = new String(recv_buf);
					recvBinary(new byte[1], 1, true);
				}
			}
		}
		return result;
	}

	/**
	 * Text reply handled as in SignUp, for the given id.
	 */
	public String Settings(String gsynid){
		String result = "";
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_SETTINGS, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		String param =	gsynid + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN) -1;

			if( recvSize  <= 0 ){
				result = "";
			}else{
				recv_buf = new byte[recvSize];

				if( recvBinary(recv_buf, recvSize, true) < 0 ){
					result = "server_connection_error";
				}else{
					result = new String(recv_buf);
					recvBinary(new byte[1], 1, true);
				}
			}
		}
		return result;
	}

	/**
	 * use is written in decimal; any negative status becomes -1.
	 */
	public int UseCloudSend(String serial_no, int use){
		int result = -1;
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_SETTING_CHANGE, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		String param =
				"sn;" + serial_no + "\r\n" +
						"use_cloud;" + use + "\r\n" + '\0';

		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN);
			if( result < 0 )
				result = -1;
		}
		return result;
	}

	/**
	 * Text reply handled as in SignUp; reading the returned text is left to the caller.
	 */
	public String GetLiveIpPort(String gsynid){
		String result = "";
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_GET_LIVE_IP_PORT, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		String param =	gsynid + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN) -1;

			if( recvSize  <= 0 ){
				result = "";
			}else{
				recv_buf = new byte[recvSize];

				if( recvBinary(recv_buf, recvSize, true) < 0 ){
					result = "server_connection_error";
				}else{
					result = new String(recv_buf);
					recvBinary(new byte[1], 1, true);
				}
			}
		}
		return result;
	}

	/**
	 * Sends id, serial and car number as key lines; any negative status becomes -1.
	 */
	public int RegisterDevice(String id, String serial_no, String car_no){
		int result = -1;
		sendBinary(ByteUtil.int2byte(CLOUD_CMD_SERIAL, ByteUtil.LITTLE_ENDIAN), CONNECTION_SERVER_SOCKET);		//명령

		String param =
				"id;" + id + "\r\n" +
						"sn;" + serial_no + "\r\n" +
						"car_no;" + car_no + "\r\n" + '\0';

		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, ByteUtil.LITTLE_ENDIAN);
			if( result < 0 )
				result = -1;
		}
		return result;
	}
}
