package com.ixderia.gsyncloud;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps two separate TCP connections, a command socket and a data socket, each with its own
 * buffered DataInput/DataOutput streams. CONNECTION_SERVER_SOCKET and
 * CONNECTION_DATA_SERVER_SOCKET pick which one is used.
 */
public class SocketClient implements Define, Protocol
{
    public final int CONNECTION_SERVER_SOCKET		= 0;		        //서버 커넥션 종류 (command)
    public final int CONNECTION_DATA_SERVER_SOCKET   = 1;		        //서버 커넥션 종류 (data)



    protected Socket socket	= null;				    //서버 소켓 (command)
    protected DataInputStream inputStream	= null;		//인풋 스트림 (command)
    protected DataOutputStream outputStream	= null;		//아웃풋 스트림 (command)


    protected Socket socket_data	= null;				//서버 소켓 (data)
    protected DataInputStream inputStream_data	= null;	//인풋 스트림 (data)
    protected DataOutputStream outputStream_data	= null;	//아웃풋 스트림 (data)


    //Socket cloud
    /**
     * Cloud 접속 함수
     * @param ip		클라우드 ip 주소
     * @param port		포트번호
     */
    protected int connect_cloud( String ip, int port )
    {
        // 접속
        if ( connect( ip, port , CONNECTION_SERVER_SOCKET ) >= 0 )
            return 0; //SUCCESS
        else
            return -1; //FAIL
    }

    /**
     * After connecting, this sends the bytes of "cloud" with no length, then a length-prefixed
     * "user;password\0" string. It returns 0 even if those writes fail, because send errors are only
     * printed.
     */
    protected int connect_data_server( String ip, int port, String user_name, String password )
    {
        // 접속
        if ( connect( ip, port , CONNECTION_DATA_SERVER_SOCKET ) >= 0 )
        {
            sendString_simple( "cloud" );
            // The trailing NUL counts in the length prefix, so "a;b\0" is sent with length 4.
            sendString_data( user_name+";"+password + "\0" );
            return 0; //SUCCESS
        }
        else
            return -1; //FAIL
    }

    /**
     * 서버 접속 함수
     * @param ip	서버 ip 주소
     * @param port 	포트번호
     * @return 접속한 소켓 종류, 실패 시 -1
     */
    private int connect( String ip, int port, int connect_mode )
    {
        //Command socket
        if( connect_mode == CONNECTION_SERVER_SOCKET )
        {
            // 접속
            try
            {
                // 소켓 생성
                socket  =  new Socket();

                // 서버 접속
                socket.connect( new InetSocketAddress( ip, port ), 10000 );
                // A read waits at most 50 ms, the receive loops' polling step.
                socket.setSoTimeout( 50 );

                // The streams are buffered, so every write must be followed by flush() to reach
                // the server.
                outputStream = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );

                inputStream = new DataInputStream( new BufferedInputStream( socket.getInputStream() ) );

                // 접속 성공
                return CONNECTION_SERVER_SOCKET;

            }
            catch( Exception e )
            {
                // Any failure, including the 10000 ms connect timeout, ends in -1.
                e.printStackTrace();
                return -1;
            }
        }
        else
        {
            // 접속
            try
            {
                // 소켓 생성
                socket_data  =  new Socket();

                // 서버 접속
                socket_data.connect( new InetSocketAddress( ip, port ), 10000 );
                // A read waits at most 50 ms, the receive loops' polling step.
                socket_data.setSoTimeout( 50 );

                outputStream_data = new DataOutputStream( new BufferedOutputStream( socket_data.getOutputStream() ) );

                inputStream_data = new DataInputStream( new BufferedInputStream( socket_data.getInputStream() ) );

                // 접속 성공
                return CONNECTION_DATA_SERVER_SOCKET;

            }
            catch( Exception e )
            {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * 서버 접속 끊기
     */
    public void disconnect()
    {
        // Errors are ignored. If one close throws, the closes after it in this block are skipped.
        try
        {
            this.inputStream.close();
            this.outputStream.close();
            this.socket.close();
        }
        catch( Exception e )
        {
        }
    }

    /**
     * 서버 접속 끊기
     */
    public void disconnect_data()
    {
        try
        {
            this.inputStream_data.close();
            this.outputStream_data.close();
            this.socket_data.close();
        }
        catch( Exception e )
        {
        }
    }

    /**
     * sendBinary 함수
     * @param cmd		명령어
     * @return 0		에러 없음
     * @return -1		전송 에러
     */
    protected int sendBinary( byte cmd )
    {
        // 전송할 데이터 넣는다.
        byte[] sendData = new byte[1];
        sendData[0] = cmd;

        // Each single-byte command waits 100 ms on the calling thread before it is sent.
        try
        {
            Thread.sleep( 100 );
        }
        catch ( Exception e )
        {

        }
        return sendBinary( sendData, CONNECTION_SERVER_SOCKET );
    }

    /**
     * sendBinary 함수
     * @param cmd		명령어
     * @return 0		에러 없음
     * @return -1		전송 에러
     */
    protected int sendBinary_data( byte cmd )
    {
        // 전송할 데이터 넣는다.
        byte[] sendData = new byte[1];
        sendData[0] = cmd;

        try
        {
            Thread.sleep( 100 );
        }
        catch ( Exception e )
        {

        }
        return sendBinary( sendData, CONNECTION_DATA_SERVER_SOCKET );
    }

    /**
     * sendBinary 함수
     * @param sendData		전송할 데이터 ( 4byte패킷 기준 4byte 정수는 아래처럼 byte[] 만든다 )
     * byte[] data = new byte[18];
     * data[0]		= (byte)(		value >> 24	 );
     * 		data[1]		= (byte)( ( value >> 16 ) & 0x000000FF );
     * 		data[2]		= (byte)( ( value >> 8	) & 0x000000FF );
     * 		data[3]		= (byte)( value & 0x000000FF );
     * @return 0		에러 없음
     * @return -1		전송 에러
     */
    protected int sendBinary( byte[] sendData, int connect_mode  )
    {
        // Any mode other than CONNECTION_SERVER_SOCKET writes to the data socket.
        if ( connect_mode == CONNECTION_SERVER_SOCKET )
        {
            try
            {
                // 전송
                outputStream.write( sendData );
                // 스트림 비우기
                outputStream.flush();
            }
            catch( Exception e )
            {
                e.printStackTrace();
                return -1;
            }

            // 전송 성공
            return 0;
        }
        else
        {
            try
            {
                // 전송
                outputStream_data.write( sendData );
                // 스트림 비우기
                outputStream_data.flush();
            }
            catch( Exception e )
            {
                e.printStackTrace();
                return -1;
            }

            // 전송 성공
            return 0;
        }
    }

    /**
     * receiveBinary 함수
     * @param receivedData		데이터를 받아올 byte[]
     * @param size			받을 데이터 길이
     * @return 0	  : 에러 없음
     * @return -1 : 연결 끊김
     * @return -9 : 대기 시간 동안 데이터 안옴
     */
    protected int recvBinary( byte[] receivedData, int size, boolean bCheckTime )
    {
        // 변수
        int len	 = 0;	// 받은 데이터 길이
        // size counts bytes still wanted, and the loop ends when it reaches 0. receivedData
        // must hold at least the starting size bytes.
        int pos  = 0;	// 수신한 포지션
        int loop = 0;	// 루프

        // 받아올 데이터 초기화
        ByteUtil.clearByteArray( receivedData );

        // 루프
        while ( size > 0 )
        {
            try
            {
                // 소켓과 스트림 비정상 예외처리
                if ( isConnected() == false )
                    return -1;

                // 데이터 들어오길 대기한다.
                int availableSize = inputStream.available();

                // Polls available() every 50 ms, and 1200 empty polls (about 60 s) return -9. The
                // wait restarts before each chunk, so the whole receive can take longer. Each poll
                // waits on a one-byte read that is put back, so a closed connection returns -1.
                if( availableSize <= 0 )
                {
                    loop = 0;

                    while ( availableSize <= 0 )
                    {
                        availableSize = inputStream.available();
                        ++loop;
                        if( waitByte( inputStream ) < 0 )
                            return -1;

                        // 50ms * 1200 동안 데이터가 없으면 타임아웃
                        if( loop >= 1200 )
                        {
                            return -9;
                        }
                    }
                }

                // 데이터 읽기
                len = inputStream.read( receivedData, pos, size );

                // 데이터 읽음
                if ( pos < 0 )
                {
                    break;
                }


                // 변수 갱신
                size -= len;
                // read may return fewer bytes than asked. Asking for 8 and getting 3 leaves 5 to
                // read at offset 3.
                pos += len;
            }
            catch( Exception e )
            {
                e.printStackTrace();
                return -1;
            }
        }

        return 0;
    }

    /**
     * receiveBinary 함수
     * @param receivedData		데이터를 받아올 byte[]
     * @param size			받을 데이터 길이
     * @return 0	  : 에러 없음
     * @return -1 : 연결 끊김
     * @return -9 : 대기 시간 동안 데이터 안옴
     */
    protected int recvBinary_data( byte[] receivedData, int size, boolean bCheckTime )
    {
        // 변수
        int len	 = 0;	// 받은 데이터 길이
        // Same as recvBinary, but on the data socket.
        int pos  = 0;	// 수신한 포지션
        int loop = 0;	// 루프

        // 받아올 데이터 초기화
        ByteUtil.clearByteArray( receivedData );

        // 루프
        while ( size > 0 )
        {
            try
            {
                // 소켓과 스트림 비정상 예외처리
                if ( isConnected_data() == false )
                    return -1;

                // 데이터 들어오길 대기한다.
                int availableSize = inputStream_data.available();

                if( availableSize <= 0 )
                {
                    loop = 0;

                    while ( availableSize <= 0 )
                    {
                        availableSize = inputStream_data.available();
                        ++loop;
                        if( waitByte( inputStream_data ) < 0 )
                            return -1;

                        // 50ms * 1200 동안 데이터가 없으면 타임아웃
                        if( loop >= 1200 )
                        {
                            return -9;
                        }
                    }
                }

                // 데이터 읽기
                len = inputStream_data.read( receivedData, pos, size );

                // 데이터 읽음
                if ( pos < 0 )
                {
                    break;
                }


                // 변수 갱신
                size -= len;
                pos += len;
            }
            catch( Exception e )
            {
                e.printStackTrace();
                return -1;
            }
        }

        return 0;
    }



    /**
     * Waits up to the socket's 50 ms timeout for one byte and puts it back for the next read.
     * @return -1 when the server has closed the connection, else 0
     */
    private int waitByte( DataInputStream in ) throws java.io.IOException
    {
        in.mark( 1 );
        try
        {
            if( in.read() < 0 )
                return -1;
            in.reset();
        }
        catch( java.net.SocketTimeoutException e )
        {
        }
        return 0;
    }

    /**
     * Sends raw bytes with no length prefix, on the data socket only. Errors are printed, not
     * returned.
     */
    public void sendString_simple( String str_data )
    {
        try
        {
            outputStream_data.write( str_data.getBytes() );
            outputStream_data.flush();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public void sendString( String str_data )
    {
        try
        {
            // The prefix is the byte count from getBytes() in the default charset, not the char
            // count, so multibyte text gives a larger prefix.
            outputStream.write( ByteUtil.int2byte( str_data.getBytes().length, ByteUtil.LITTLE_ENDIAN ) );
            outputStream.write( str_data.getBytes() );
            outputStream.flush();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public void sendString_data( String str_data )
    {
        try
        {
            outputStream_data.write( ByteUtil.int2byte( str_data.getBytes().length, ByteUtil.LITTLE_ENDIAN ) );
            outputStream_data.write( str_data.getBytes() );
            outputStream_data.flush();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * socket_command 접속 상태 리턴
     * @return true		접속 중
     * @return false	접속 종료
     */
    public boolean isConnected()
    {
        // The field stays null until connect has run for this socket.
        if ( socket == null )
            return false;

        return socket.isConnected();
    }

    /**
     * socket_data 접속 상태 리턴
     * @return true		접속 중
     * @return false	접속 종료
     */
    public boolean isConnected_data()
    {
        if ( socket_data == null )
            return false;

        return socket_data.isConnected();
    }

}
