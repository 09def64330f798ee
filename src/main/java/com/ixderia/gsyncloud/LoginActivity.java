/*
 * Runs the sign-in screen: it checks the typed email and password, logs in to the cloud server on
 * a worker thread, then fetches car model data and opens StatusActivity. Worker threads (Login,
 * GetModel, FindPwdSend) never touch dialogs. They post a CMD_* code in Message.arg1 to
 * serverHandler, which runs on the main thread, closes the loading dialog and acts on the code.
 * Login must succeed before GetModel starts, because GetModel reuses the socket Login connected
 * and reads the car list Login stored in the shared DataManager. A second panel, swapped in by
 * visibility, sends a password reset request.
 */
package com.ixderia.gsyncloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LoginActivity extends Activity implements Define{
    private Context context;
    private EditText edit_login_email;
    private EditText edit_login_pwd;
    private Button btn_login;
    private Button btn_find_pwd;
    private Button btn_signup_gnet;
    private RelativeLayout login_view;
    private RelativeLayout find_pwd_view;
    private Button btn_find_pwd_back;
    private Button btn_find_pwd_send;
    private EditText edit_find_pwd_email;
    /**
     * The single message dialog on screen; each new one dismisses the previous one first, so
     * prompts never stack.
     */
    private Dialog custom_Dialog;
    /**
     * Non-cancelable "loading" popup shown while a worker runs; serverHandler dismisses it on
     * every result message.
     */
    private Dialog custom_loading_Dialog;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    private long backpress_time;
    /**
     * Extra from the launching intent, passed on unchanged to StatusActivity.
     */
    private String push_data;
    /**
     * Chooses where Login reads credentials: 1 reads the two text fields, anything else reads the
     * values stored in DataManager.
     */
    private int auto_login;

    /**
     * Process-wide singleton shared with the other activities; it holds the socket, the user info
     * and the car list.
     */
    private DataManager dataManager = DataManager.getInstance();
    /**
     * Created in onResume and set to null in onPause and finish; workers check for null, so a
     * result that arrives after that posts nothing.
     */
    private Handler serverHandler=null;
    /**
     * Codes carried in Message.arg1 from the worker threads to serverHandler; only their identity
     * matters, not their order.
     */
    private final int CMD_SERVER_CONNECTION_ERROR =0;
    private final int CMD_SERVER_CONNECTION_ERROR_RECONNECT =1;
    private final int CMD_INIT_LOGIN_INFO=2;
    private final int CMD_LOGIN_FAIL =3;
    private final int CMD_LOGIN_NO_USER =4;
    private final int CMD_LOGIN_PWD_CHANGE=5;
    private final int CMD_LOGIN_PWD_CHECK=6;
    private final int CMD_LOGIN_NO_CAR_INFO=7;
    private final int CMD_FIND_PWD=8;
    private final int CMD_FIND_PWD_NO_EMAIL=9;
    private final int CMD_FIND_PWD_FAIL=10;
    private final int CMD_NO_CAR=11;
    private final int CMD_GET_MODEL_SUCCESS=12;
    private final int CMD_GET_MODEL_FAIL=13;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;

        // Keeps the display awake while this screen is showing.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // May be null when the activity is launched without a push payload; it is forwarded as is.
        push_data = getIntent().getStringExtra("push_data");

        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        backpress_time = 0;
        auto_login=1;

        // The socket and the event history are created only once and kept in DataManager, so
        // coming back to this screen reuses the existing connection object.
        if(dataManager.getManagerSocket()==null) {
            dataManager.setManagerSocket(new ManagerSocket("server.example",SERVER_PORT));
        }
        if(dataManager.get_event_history()==null) {
            dataManager.set_event_history(new EventListActivity.EVENT_HISTORY());
        }

        loadResources();
        setListener();

        // The layout starts with the login panel; the reset panel stays hidden until the
        // find-password button is pressed.
        find_pwd_view.setVisibility(View.GONE);
    }

    protected void onResume() {
        super.onResume();

        // Reaching this screen always clears the logged-in flag; it is set again only when a login
        // reply is parsed successfully.
        dataManager.setIsLogin(false);
        // Re-enables the sign-up button, which its click handler disables to stop a second
        // SignupActivity from being launched.
        btn_signup_gnet.setClickable(true);

        // With auto-login off, the stored email and password are only filled into the fields, and
        // auto_login is set to 1 so a manual login uses whatever is typed.
        if(!dataManager.get_auto_login()) {
            edit_login_email.setText(dataManager.get_user_email());
            edit_login_pwd.setText(dataManager.get_user_pwd());
            auto_login = 1;
        } else {
            // Both stored values must be non-null and non-empty before an automatic login is
            // tried; otherwise the fields are cleared and show their hints.
            if(dataManager.get_user_email()!=null && dataManager.get_user_pwd()!=null &&
                !dataManager.get_user_email().equalsIgnoreCase("") && !dataManager.get_user_pwd().equalsIgnoreCase("")) {
                edit_login_email.setText(dataManager.get_user_email());
                edit_login_pwd.setText(dataManager.get_user_pwd());
                // Setting 0 makes Login take the stored DataManager values instead of the text
                // fields.
                auto_login = 0;
                LoadingDialog();
                new Login().start();
            } else {
                edit_login_email.setText("");
                edit_login_email.setHint(getString(R.string.login_email_placeholder));
                edit_login_pwd.setText("");
                edit_login_pwd.setHint(getString(R.string.login_pwd_placeholder));
            }
        }

        // Rebuilt on every resume because onPause drops the previous one. It is created on the
        // main thread, so handleMessage runs on the main looper and can safely show dialogs.
        serverHandler=new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                if(custom_loading_Dialog!=null) {
                    custom_loading_Dialog.dismiss();
                }
                switch (message.arg1) {
                    case CMD_SERVER_CONNECTION_ERROR:
                        // Connection-error and most failure paths disconnect the socket, so the
                        // next attempt starts with a new connect_cloud call.
                        dataManager.getManagerSocket().disconnect();
                        OkDialog(getString(R.string.server_connection_error_title),getString(R.string.server_connection_error),"server_connection_error");
                        break;
                    case CMD_SERVER_CONNECTION_ERROR_RECONNECT:
                        ServerReconnectDialog();
                        break;
                    case CMD_INIT_LOGIN_INFO:
                         // Login succeeded; the model request goes out on the same open
                         // connection, and its result arrives here as CMD_GET_MODEL_SUCCESS,
                         // CMD_GET_MODEL_FAIL or CMD_NO_CAR.
                         dataManager.setIsLogin(true);
                         new GetModel().start();
                        break;
                    case CMD_LOGIN_FAIL:
                        dataManager.getManagerSocket().disconnect();
                        OkDialog(getString(R.string.btn_login),getString(R.string.login_fail),"login_fail");
                        break;
                    case CMD_LOGIN_NO_USER:
                        dataManager.getManagerSocket().disconnect();
                        OkDialog(getString(R.string.btn_login),getString(R.string.signup_not_register_email),"login_fail_no_user");
                        break;
                    case CMD_LOGIN_PWD_CHANGE:
                        // A temporary password was used: auto-login is turned off and the stored
                        // password cleared, so the next launch does not reuse it; pressing OK
                        // opens the password change screen.
                        dataManager.set_auto_login(false);
                        dataManager.set_user_pwd(null);
                        OkDialog(getString(R.string.btn_login),getString(R.string.change_random_pwd_msg),"login_pwd_change");
                        break;
                    case CMD_LOGIN_PWD_CHECK:
                        dataManager.getManagerSocket().disconnect();
                        OkDialog(getString(R.string.btn_login),getString(R.string.check_pwd),"login_pwd_check");
                        break;
                    case CMD_NO_CAR:
                        // The model request found no car after the login: the session is not
                        // taken up, and the user is offered to register a device.
                        dataManager.setIsLogin(false);
                    // Shared by the no-car login reply and by CMD_NO_CAR falling through; pressing
                    // OK in this dialog opens RegisterDeviceActivity.
                    case CMD_LOGIN_NO_CAR_INFO:
                        OkDialog(getString(R.string.btn_login),getString(R.string.no_car_info),"login_no_car_info");
                        break;
                    case CMD_FIND_PWD_NO_EMAIL:
                        dataManager.getManagerSocket().disconnect();
                        OkDialog(getString(R.string.find_pwd_title),getString(R.string.check_email),"find_pwd_fail");
                        break;
                    case CMD_FIND_PWD_FAIL:
                        dataManager.getManagerSocket().disconnect();
                        OkDialog(getString(R.string.find_pwd_title),getString(R.string.find_pwd_popup_fail_msg),"find_pwd_fail");
                        break;
                    case CMD_FIND_PWD:
                        dataManager.getManagerSocket().disconnect();
                        OkDialog(getString(R.string.find_pwd_title),getString(R.string.find_pwd_popup_msg),"find_pwd_success");
                        break;
                    case CMD_GET_MODEL_SUCCESS:
                        // Auto-login is switched on only after both login and model lookup have
                        // succeeded.
                        dataManager.set_auto_login(true);
                        Intent intent_model = new Intent(context,StatusActivity.class);
                        intent_model.putExtra("push_data",push_data);
                        // Request code 0, like every child activity started here, so
                        // onActivityResult handles all of them in one case.
                        startActivityForResult(intent_model, 0);
                        break;
                    case CMD_GET_MODEL_FAIL:
                        dataManager.getManagerSocket().disconnect();
                        OkDialog(getString(R.string.btn_login),getString(R.string.login_fail),"login_fail");
                        break;
                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing by default.
                return false;
            }
        });

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // Persists DataManager state every time the screen leaves the foreground.
        dataManager.saveInstanceData(context);
        if(custom_Dialog!=null) {
            custom_Dialog.dismiss();
        }
        if(custom_loading_Dialog!=null) {
            custom_loading_Dialog.dismiss();
        }
        // Removing pending messages and nulling the handler means a worker that finishes while the
        // screen is paused shows no dialog.
        if(serverHandler!=null) {
            serverHandler.removeCallbacksAndMessages(null);
            serverHandler=null;
        }
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Every exit path (double back press, the reconnect dialog's cancel, RESULT_APP_FINISH) comes
     * through here, so the socket is closed and the data saved once, at the end.
     */
    public void finish() {
        super.finish();
        dataManager.getManagerSocket().disconnect();
        dataManager.saveInstanceData(context);
        if(serverHandler!=null) {
            serverHandler.removeCallbacksAndMessages(null);
            serverHandler=null;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 0:
                // RESULT_APP_FINISH, RESULT_SIGNUP_SUCCESS and RESULT_LOGIN come from the Define
                // interface; any other result code leaves the screen as it is.
                if (resultCode == RESULT_APP_FINISH) {
                    finish();
                } else if(resultCode == RESULT_SIGNUP_SUCCESS) {
                    edit_login_email.setText("");
                    edit_login_email.setHint(getString(R.string.login_email_placeholder));
                    edit_login_pwd.setText("");
                    edit_login_pwd.setHint(getString(R.string.login_pwd_placeholder));
                    edit_login_email.requestFocus();
                } else if(resultCode == RESULT_LOGIN) {
                    // The child asked for a login, which runs in whichever auto_login mode is
                    // current.
                    LoadingDialog();
                    new Login().start();
                }
                break;
        }
    }

    public void onBackPressed() {
        long curTime = System.currentTimeMillis();

        // Back first closes the reset panel and clears its email, without starting the exit
        // countdown.
        if(find_pwd_view.getVisibility()==View.VISIBLE) {
            edit_find_pwd_email.setText("");
            login_view.setVisibility(View.VISIBLE);
            find_pwd_view.setVisibility(View.GONE);
        } else {
            // Exit needs two presses within 2000 ms. For example, a press at 10000 ms shows the
            // toast; a second press at 11500 ms is 1500 ms later and finishes, while one at 12500
            // ms only shows the toast again.
            if (curTime - backpress_time > 2000) {
                backpress_time = curTime;
                Toast.makeText(context, getString(R.string.toast_back), Toast.LENGTH_SHORT).show();
                return;
            } else {
                finish();
            }
        }
    }

    private void loadResources() {
        login_view = (RelativeLayout)findViewById(R.id.login_view);
        find_pwd_view = (RelativeLayout)findViewById(R.id.find_pwd_view);
        btn_login = (Button)findViewById(R.id.btn_login);
        btn_find_pwd = (Button)findViewById(R.id.btn_find_pwd);
        btn_signup_gnet = (Button)findViewById(R.id.btn_signup_gnet);
        btn_find_pwd_back = (Button)findViewById(R.id.btn_find_pwd_back);
        btn_find_pwd_send = (Button)findViewById(R.id.btn_find_pwd_send);
        edit_login_email = (EditText)findViewById(R.id.edit_login_email);
        edit_login_pwd = (EditText)findViewById(R.id.edit_login_pwd);
        edit_find_pwd_email = (EditText)findViewById(R.id.edit_find_pwd_email);
    }

    private void setListener() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 // A button press always uses the typed values, even after an automatic login was
                 // set up in onResume.
                 auto_login = 1;
                 if(edit_login_email.getText().toString().equalsIgnoreCase("")) {
                     OkDialog(getString(R.string.btn_login),getString(R.string.check_email),"input_info");
                 } else {
                     // The trimmed email is written back into the field before it is checked, so
                     // Login later reads the same trimmed text.
                     edit_login_email.setText(edit_login_email.getText().toString().trim());
                     if(!checkEmailForm(edit_login_email.getText().toString())) {
                         OkDialog(getString(R.string.btn_login),getString(R.string.signup_wrong_email),"wrong_email_form");
                     } else {
                         if(edit_login_pwd.getText().toString().equalsIgnoreCase("")) {
                             OkDialog(getString(R.string.btn_login),getString(R.string.check_pwd),"input_info"); // 비밀번호 입력
                         } else {
                             LoadingDialog();
                             new Login().start();
                         }
                     }
                 }
            }
        });

        btn_signup_gnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_signup_gnet.setClickable(false);
                Intent intent = new Intent(context,SignupActivity.class);
                intent.putExtra("MODE","SIGNUP_IOT");
                startActivityForResult(intent,0);
            }
        });

        btn_find_pwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login_view.setVisibility(View.GONE);
                find_pwd_view.setVisibility(View.VISIBLE);
            }
        });

        btn_find_pwd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_find_pwd_email.setText("");
                login_view.setVisibility(View.VISIBLE);
                find_pwd_view.setVisibility(View.GONE);
            }
        });

        btn_find_pwd_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks as the login button: empty input, trimming, then email format. Only
                // valid input starts FindPwdSend.
                if(edit_find_pwd_email.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.find_pwd_title),getString(R.string.signup_email_placeholder),"input_info");
                } else {
                    edit_find_pwd_email.setText(edit_find_pwd_email.getText().toString().trim());
                    if(!checkEmailForm(edit_find_pwd_email.getText().toString())) {
                        OkDialog(getString(R.string.find_pwd_title),getString(R.string.signup_wrong_email),"wrong_email_form");
                    } else {
                        LoadingDialog();
                        new FindPwdSend().start();
                    }
                }
            }
        });
    }

    /**
     * Splits one reply line on semicolons and parses the field at index as an int. For example,
     * "total;3" with index 1 gives 3. A missing field or a non-numeric one such as "total;x" gives
     * -1, which callers treat as malformed.
     */
    private int parseField(String line, int index) {
        String[] field = line.split(";");
        if(field.length <= index) {
            return -1;
        }
        try {
            return Integer.parseInt(field[index]);
        } catch(NumberFormatException e) {
            return -1;
        }
    }

    private boolean hasCarFields(String[] sp, int car_cnt) {
        if(car_cnt < 0 || sp.length < 2L + 4L * car_cnt) {
            return false;
        }
        for(int i = 2; i < 2 + 4 * car_cnt; i++) {
            if(sp[i].split(";").length < 2) {
                return false;
            }
        }
        return true;
    }

    private boolean checkEmailForm(String emailVal) {
        boolean result = false;
        // matches() requires the whole string to fit Android's email pattern, not only part of it.
        if(Patterns.EMAIL_ADDRESS.matcher(emailVal).matches()){
            result=true;
        }
        return result;
    }

    private void LoadingDialog() {
        if(custom_loading_Dialog!=null) {
            custom_loading_Dialog.dismiss();
        }
        // The button callback is empty, so this popup closes only through dismiss calls, which
        // serverHandler makes on every result.
        custom_loading_Dialog = new Dialog(context,0,new Dialog.onClickCustomButton() {
            public void onClickButton(int i) {
            }
        });
        custom_loading_Dialog.setMsg(getString(R.string.popup_loading));
        custom_loading_Dialog.setCancelable(false);
        custom_loading_Dialog.setProgressBarMax();
        custom_loading_Dialog.setProgressBar(0);
        custom_loading_Dialog.show();
    }

    /**
     * dialog_mode chooses what the OK button (callback value 2) does. Modes other than the four
     * tested below only show the message.
     */
    private void OkDialog(String title, String msg, final String dialog_mode) {
        if(custom_Dialog!=null) {
            custom_Dialog.dismiss();
        }
        // The mode is compared ignoring case, so the string literals passed by serverHandler must
        // match these names.
        custom_Dialog = new Dialog(context, 2, new Dialog.onClickCustomButton() {
            public void onClickButton(int i) {
                switch (i) {
                    case 2:
                        if(dialog_mode.equalsIgnoreCase("login_no_car_info")) {
                            Intent intent = new Intent(context,RegisterDeviceActivity.class);
                            startActivityForResult(intent,0);
                        } else if(dialog_mode.equalsIgnoreCase("login_fail_no_user")) {
                            Intent intent = new Intent(context,SignupActivity.class);
                            intent.putExtra("MODE","SIGNUP_IOT");
                            startActivityForResult(intent,0);
                        } else if(dialog_mode.equalsIgnoreCase("find_pwd_success")) {
                            edit_find_pwd_email.setText("");
                            login_view.setVisibility(View.VISIBLE);
                            find_pwd_view.setVisibility(View.GONE);
                        } else if(dialog_mode.equalsIgnoreCase("login_pwd_change")) { // 임시비번
                            Intent intent = new Intent(context,SignupActivity.class);
                            intent.putExtra("MODE","RANDOM_PWD_CHANGE");
                            startActivityForResult(intent,0);
                        }
                        break;
                }
            }
        });
        custom_Dialog.setTitle(title);
        custom_Dialog.setMsg(msg);
        custom_Dialog.setBtnOk(getString(R.string.popup_ok));
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();
    }

    private void ServerReconnectDialog() {
        if(custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        // Unlike the other dialogs this one can be cancelled; value 1 closes the socket and exits
        // the app.
        custom_Dialog = new Dialog(context, 1, new Dialog.onClickCustomButton() {
            public void onClickButton(int value) {
                switch(value) {
                    case 1:
                        dataManager.getManagerSocket().disconnect();
                        finish();
                        break;
                    case 2:
                        LoadingDialog();
                        break;
                }
            }
        });
        custom_Dialog.setTitle(getString(R.string.server_connection_error_title));
        custom_Dialog.setMsg(getString(R.string.server_connection_error_reconnect));
        custom_Dialog.setBtnCancel(getString(R.string.popup_no));
        custom_Dialog.setBtnOk(getString(R.string.popup_yes));
        custom_Dialog.setCancelable(true);
        custom_Dialog.show();
    }

    class FindPwdSend extends Thread {
        public void run() {
            // Opens a new connection for each request, because the failure paths in serverHandler
            // disconnect the socket.
            int res = dataManager.getManagerSocket().connect_cloud("server.example",SERVER_PORT);
            if(res < 0) {
                if(serverHandler!=null) {
                    Message msg=serverHandler.obtainMessage();
                    msg.arg1=CMD_SERVER_CONNECTION_ERROR;
                    serverHandler.sendMessage(msg);
                }
            } else {
                // Reads the email field from this worker thread. The result is 0 or more on
                // success, -100 when the server does not know the email, and any other negative
                // value for a send failure.
                res = dataManager.getManagerSocket().FindPwdSend(edit_find_pwd_email.getText().toString());
                if(res >= 0) {
                    if(serverHandler!=null) {
                        Message msg=serverHandler.obtainMessage();
                        msg.arg1=CMD_FIND_PWD;
                        serverHandler.sendMessage(msg);
                    }
                } else {
                    if(res==-100) { // 이메일 체크
                        if(serverHandler!=null) {
                            Message msg=serverHandler.obtainMessage();
                            msg.arg1=CMD_FIND_PWD_NO_EMAIL;
                            serverHandler.sendMessage(msg);
                        }
                    } else { // 이메일 전송 실패
                        if(serverHandler!=null) {
                            Message msg=serverHandler.obtainMessage();
                            msg.arg1=CMD_FIND_PWD_FAIL;
                            serverHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }

    class Login extends Thread {
        public void run() {
            // Credentials are chosen before connecting: from the text fields when auto_login is 1,
            // otherwise from DataManager.
            String m_strID="";
            String m_strPwd="";
            if(auto_login==1) {
                m_strID=edit_login_email.getText().toString();
                m_strPwd=edit_login_pwd.getText().toString();
            } else {
                m_strID=dataManager.get_user_email();
                m_strPwd=dataManager.get_user_pwd();
            }
            int res = dataManager.getManagerSocket().connect_cloud("server.example",SERVER_PORT);
            if(res < 0) { // 서버연결 실패
                if (serverHandler != null) {
                    Message msg=serverHandler.obtainMessage();
                    msg.arg1=CMD_SERVER_CONNECTION_ERROR;
                    serverHandler.sendMessage(msg);
                }
            } else {
                String login_info = dataManager.getManagerSocket().Login(m_strID,m_strPwd);
                // Replies are compared ignoring case and must include the trailing CRLF; the error
                // replies must match exactly, while success and temporary password are matched
                // only by prefix.
                if(login_info.equalsIgnoreCase("not registered\r\n")) { // 등록되어 있지 않음
                    if (serverHandler != null) {
                        Message msg=serverHandler.obtainMessage();
                        msg.arg1=CMD_LOGIN_NO_USER;
                        serverHandler.sendMessage(msg);
                    }
                } else if(login_info.equalsIgnoreCase("invalid password\r\n")) { // invalid password
                    if(serverHandler!=null) {
                        Message msg=serverHandler.obtainMessage();
                        msg.arg1=CMD_LOGIN_PWD_CHECK;
                        serverHandler.sendMessage(msg);
                    }
                } else if(login_info.equalsIgnoreCase("db error\r\n")) {
                    if(serverHandler!=null) {
                        Message msg=serverHandler.obtainMessage();
                        msg.arg1=CMD_SERVER_CONNECTION_ERROR;
                        serverHandler.sendMessage(msg);
                    }
                } else if(login_info.equalsIgnoreCase("car info zero\r\n") || login_info.equalsIgnoreCase("car info error\r\n")) { // 등록된 자동차 정보가 없는 경우
                    if (serverHandler != null) {
                        // No car is registered: the user is stored with a car count of 0 and an
                        // empty list before the dialog offers device registration.
                        dataManager.set_user_info(m_strID,m_strPwd,0);
                        dataManager.setCarInfoArrayList(new ArrayList<ArrayAdapters.CarInfo>());
                        Message msg=serverHandler.obtainMessage();
                        msg.arg1=CMD_LOGIN_NO_CAR_INFO;
                        serverHandler.sendMessage(msg);
                    }
                } else if(login_info.startsWith("login success\r\n")) {
                    // Expected reply: "login success", then a line whose second field is the car
                    // count, then four lines per car, each value in its second field. With a count
                    // of 1, sp[2] to sp[5] build one CarInfo.
                    String[] sp = login_info.split("\r\n");
                    int car_cnt = sp.length > 1 ? parseField(sp[1], 1) : -1;
                    // A malformed reply fails the login before any user or car data is stored.
                    if(!hasCarFields(sp, car_cnt)) {
                        if(serverHandler!=null) {
                            Message msg=serverHandler.obtainMessage();
                            msg.arg1=CMD_LOGIN_FAIL;
                            serverHandler.sendMessage(msg);
                        }
                        return;
                    }
                    dataManager.set_user_info(edit_login_email.getText().toString(),edit_login_pwd.getText().toString(), car_cnt);
                    ArrayList<ArrayAdapters.CarInfo> carList = new ArrayList<ArrayAdapters.CarInfo>();
                    for(int i = 0; i<car_cnt; i++) {
                        carList.add(new ArrayAdapters.CarInfo(sp[2+4*i].split(";")[1],sp[3+4*i].split(";")[1],sp[4+4*i].split(";")[1],sp[5+4*i].split(";")[1]));
                    }
                    dataManager.setCarInfoArrayList(carList);
                    // Today's date is formatted as yyyy-MM-dd and split into year, month and day
                    // ints; a month of "07" parses to 7, so the month is 1-based.
                    String str_cur_date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                    dataManager.get_event_history().autoCarDeleteNoSerial(Integer.parseInt(str_cur_date.split("-")[0]),Integer.parseInt(str_cur_date.split("-")[1]),Integer.parseInt(str_cur_date.split("-")[2]));
                    // The car list and the event history are saved before the handler is told, so
                    // StatusActivity sees them even if the app stops soon after.
                    dataManager.saveInstanceData(context);
                    if(serverHandler!=null) {
                        Message msg=serverHandler.obtainMessage();
                        msg.arg1=CMD_INIT_LOGIN_INFO;
                        serverHandler.sendMessage(msg);
                    }
                } else if(login_info.startsWith("temp password\r\n")) {
                    // Only the user is stored, with a count of 0; no car list is parsed for a
                    // temporary password reply.
                    dataManager.set_user_info(m_strID,m_strPwd,0);
                    if(serverHandler!=null) {
                        Message msg=serverHandler.obtainMessage();
                        msg.arg1=CMD_LOGIN_PWD_CHANGE;
                        serverHandler.sendMessage(msg);
                    }
                } else {
                    if(serverHandler!=null) {
                        Message msg=serverHandler.obtainMessage();
                        msg.arg1=CMD_LOGIN_FAIL;
                        serverHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    class GetModel extends Thread {
        public void run() {
            // No connect_cloud here: GetModel starts only from the CMD_INIT_LOGIN_INFO handler,
            // after Login has connected and filled the car list.
            String model_info = dataManager.getManagerSocket().GetModel(dataManager.get_user_email());
            // The raw reply is stored before it is checked, even when it turns out to be
            // malformed.
            dataManager.set_model_info(model_info);
            // An exact "total;0" reply means no models. A "total;0" reply with extra lines goes to
            // the next branch instead and succeeds without any model set.
            if(model_info.equalsIgnoreCase("total;0\r\n")) {
                if(serverHandler!=null) {
                    Message msg=serverHandler.obtainMessage();
                    msg.arg1=CMD_NO_CAR;
                    serverHandler.sendMessage(msg);
                }
            } else if(model_info.startsWith("total;")) {
                String[] sp = model_info.split("\r\n");
                int model_total = parseField(sp[0], 1);
                // The header line gives the model count, and one line per model must follow; for a
                // total of 3, sp needs at least 4 entries.
                if(model_total < 0 || sp.length < 1L + model_total) {
                    if(serverHandler!=null) {
                        Message msg=serverHandler.obtainMessage();
                        msg.arg1=CMD_GET_MODEL_FAIL;
                        serverHandler.sendMessage(msg);
                    }
                    return;
                }
                for(int i=0;i<dataManager.getCarInfoArrayList().size(); i++) {
                    for(int j=1;j<model_total+1; j++) {
                        String[] field = sp[j].split(";");
                        // Each stored car is matched to model lines by serial number (first
                        // field), ignoring case; cars with no matching line keep their current
                        // model data.
                        if(field.length > 0 && dataManager.getCarInfoArrayList().get(i).get_sn().equalsIgnoreCase(field[0])) {
                            int model_type = parseField(sp[j], 2);
                            // The fourth field holds comma-separated values. For example,
                            // "SN1;M;3;a,b,c" calls set_model("M",3,"a","b","c",""), and unused
                            // slots are filled with empty strings.
                            String[] value = field.length > 3 ? field[3].split(",") : new String[0];
                            // Types 2, 3 and 4 need at least 2, 3 and 4 values; any other type, or
                            // too few values, leaves that car unchanged, and the lookup still
                            // reports success.
                            if(model_type==2 && value.length > 1) {
                                dataManager.getCarInfoArrayList().get(i).set_model(field[1],model_type,value[0],value[1],"","");
                            } else if(model_type==3 && value.length > 2) {
                                dataManager.getCarInfoArrayList().get(i).set_model(field[1], model_type,value[0],value[1],value[2],"");
                            } else if(model_type==4 && value.length > 3) {
                                dataManager.getCarInfoArrayList().get(i).set_model(field[1],model_type,value[0],value[1],value[2],value[3]);
                            }
                        }
                    }
                }
                
                if(serverHandler!=null) {
                    Message msg=serverHandler.obtainMessage();
                    msg.arg1=CMD_GET_MODEL_SUCCESS;
                    serverHandler.sendMessage(msg);
                }
            } else {
                if(serverHandler!=null) {
                    Message msg=serverHandler.obtainMessage();
                    msg.arg1=CMD_GET_MODEL_FAIL;
                    serverHandler.sendMessage(msg);
                }
            }
        }
    }
}
