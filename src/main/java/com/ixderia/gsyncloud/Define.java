/*
 * Shared constants: the cloud server address and ports, local storage folders, activity result
 * codes, handler and data command codes, cloud server command numbers and event type codes.
 */
package com.ixderia.gsyncloud;

import android.os.Environment;

public interface Define {
    String SERVER_IP = "www.cloudserver.example";
    int SERVER_PORT = 7565;
    int DATA_SERVER_PORT = 8800;
    /**
     * These paths are computed once, when the interface is first loaded, from the storage
     * directories reported then; each ends in a slash so file names can be appended directly.
     */
    String DCIM_GSynCloud_temp = Environment.getExternalStorageDirectory().getPath() + "/GSynCloud_temp/";
    String DCIM_GSynCloud = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/GSynCloud/";
    String AWS_GET_PATH = Environment.getExternalStorageDirectory().getPath() + "/GNET/CLOUD/";

    //Main Activity Result
    int RESULT_APP_FINISH = 1;
    int RESULT_LOGIN_MODE = 2;
    int RESULT_SIGNUP_SUCCESS = 3;
    int RESULT_LOGOUT = 4;
    int RESULT_LOGIN = 5;

    //ManagerSocket Handler cmd
    int HANDLE_CMD_LOGIN = 0;
    int HANDLE_CMD_GET_EVENT_LIST = 1;
    int HANDLE_CMD_GET_IMAGE = 2;
    int HANDLE_CMD_GET_VIDEO_LIST = 3;
    int DATA_CMD_EVENT = 0;
    int DATA_CMD_IMAGE = 1;
    int DATA_CMD_EVENT_EX = 2;
    int DATA_CMD_VIDEO = 3;

    //Cmd of Cloud server
    int CLOUD_CMD_SIGN_UP = 0;
    int CLOUD_CMD_LOGIN = 1;
    int CLOUD_CMD_LOGOUT = 2;
    int CLOUD_CMD_SETTINGS = 3;
    int CLOUD_CMD_STATUS = 4;
    int CLOUD_CMD_SETTING_CHANGE = 7;
    int CLOUD_CMD_GET_LIVE_IP_PORT = 8;
    int CLOUD_CMD_SERIAL = 9;
    int CLOUD_CMD_CUSTOMER_DEL = 10;
    int CLOUD_CMD_FIND_PASSWORD = 11;
    int CLOUD_CMD_CHANGE_PASSWORD = 12;
    int CLOUD_CMD_GET_MODEL = 13;

    //event type에 따른 이벤트 종류 정의
    int EVENT_NORMAL = 0;
    int EVENT_EMERGENCY = 1;
    int EVENT_IMPACT = 2;
    int EVENT_OVERSPEED = 3;
    int EVENT_SUDDENSTOP = 4;
    int EVENT_ACCELERATEFAST = 5;
    int EVENT_PARKING_ON = 6;
    int EVENT_PARKING_OFF = 7;
    int EVENT_MOTION = 8;
    int EVENT_PARKING = 9;

}
