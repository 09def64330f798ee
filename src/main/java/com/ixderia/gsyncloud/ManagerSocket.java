package com.ixderia.gsyncloud;

public class ManagerSocket extends SocketClient implements
		Define, Protocol {
	private static DataManager dataManager =DataManager.getInstance();
	private String				cloud_ip;
	private int					cloud_port;

	public ManagerSocket(String ip, int port) {
        cloud_ip =ip;
        cloud_port =port;
    }

	// Connect cloud server
	public int connect(){
		String svr_ip = cloud_ip;
		int    svr_port = cloud_port;

		int res = connect_cloud( svr_ip , svr_port );
		if( res < 0 )
			return -1;
		return 0;
	}

	public int connect_data( String user_id, String user_pw ){

		String svr_ip = "www.cloudserver.example";
		int    svr_port = 8800;

		int res = connect_data_server( svr_ip , svr_port, user_id, user_pw );
		if( res < 0 )
			return -1;
		return 0;
	}

	public String SignUp(String id, String pw, String first_name, String last_name, String phoneno){
		String result = "";
		sendBinary(ByteUtil.int2byte(0, 0), 0);	//명령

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
			int recvSize = ByteUtil.byte2int(recv_buf, 0) -1;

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
		sendBinary(ByteUtil.int2byte(1, 0), 0);		//명령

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
			int recvSize = ByteUtil.byte2int(recv_buf, 0) -1;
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

	public int Logout(){
		int result = -1;
		sendBinary(ByteUtil.int2byte(2, 0), 0);		//명령
		result =0;

		return result;
	}

	public int FindPwdSend(String id){
		int result = -1;
		sendBinary(ByteUtil.int2byte(11, 0), 0);		//명령

		String param = id + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, 0);
		}
		return result;
	}

	public String GetModel(String serial_no){
		String result = "";
		sendBinary(ByteUtil.int2byte(13, 0), 0);		//명령

		String param = serial_no + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, 0) -1;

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

	public int ChangePwd(String id, String pwd){
		int result = -1;
		sendBinary(ByteUtil.int2byte(12, 0), 0);		//명령

		String param =
				"id;" + id + "\r\n" +
						"new_pw;" + pwd + "\r\n" + '\0';

		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, 0);
		}
		return result;
	}

	public int CustomerDel(String gsynid){
		int result = -1;
		sendBinary(ByteUtil.int2byte(10, 0), 0);		//명령

		String param =	gsynid + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, 0);
			if( result < 0 )
				result = -1;
		}
		return result;
	}

	public String Status(String gsynid){
		String result = "";
		sendBinary(ByteUtil.int2byte(4, 0), 0);		//명령

		String param =	gsynid + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, 0) -1;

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

	public String Settings(String gsynid){
		String result = "";
		sendBinary(ByteUtil.int2byte(3, 0), 0);		//명령

		String param =	gsynid + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, 0) -1;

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

	public int UseCloudSend(String serial_no, int use){
		int result = -1;
		sendBinary(ByteUtil.int2byte(7, 0), 0);		//명령

		String param =
				"sn;" + serial_no + "\r\n" +
						"use_cloud;" + use + "\r\n" + '\0';

		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, 0);
			if( result < 0 )
				result = -1;
		}
		return result;
	}

	public String GetLiveIpPort(String gsynid){
		String result = "";
		sendBinary(ByteUtil.int2byte(8, 0), 0);		//명령

		String param =	gsynid + '\0';
		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = "";
		}else {
			int recvSize = ByteUtil.byte2int(recv_buf, 0) -1;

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

	public int RegisterDevice(String id, String serial_no, String car_no){
		int result = -1;
		sendBinary(ByteUtil.int2byte(9, 0), 0);		//명령

		String param =
				"id;" + id + "\r\n" +
						"sn;" + serial_no + "\r\n" +
						"car_no;" + car_no + "\r\n" + '\0';

		sendString(param);

		byte[] recv_buf = new byte[4];

		if( recvBinary(recv_buf,4,true) < 0 ){
			result = -1;
		}else {
			result = ByteUtil.byte2int(recv_buf, 0);
			if( result < 0 )
				result = -1;
		}
		return result;
	}
}
