/*
 * Drives one screen with three forms, chosen once in onCreate from the MODE intent extra: account
 * signup, a password change that needs the current password, and a password reset that does not.
 * Each submit button checks its fields in a fixed order and shows only the first problem in a
 * single OK dialog. Valid input opens a blocking loading dialog, creates serverHandler and starts
 * a SignUp or ChangePwd worker thread. The worker uses the DataManager singleton's socket and
 * posts an arg1 code back to serverHandler, which runs on the main thread, closes the loader and
 * shows the outcome. Only the two success dialogs finish the activity, setting a result code for
 * the caller.
 */
package com.ixderia.gsyncloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SignupActivity extends Activity {
    private Context context;
    /**
     * Shared singleton holding the logged-in user's data and the server socket; both worker
     * threads and the handler read and change it, and onPause persists it.
     */
    private DataManager dataManager = DataManager.getInstance();
    /**
     * At most one loading dialog is kept; LoadingDialog dismisses the previous one before it
     * builds a new one, and the handler dismisses it when the first result arrives.
     */
    private Dialog custom_loading_Dialog;
    /**
     * At most one message dialog is live at a time, because OkDialog dismisses the previous one
     * before it shows a new one.
     */
    private Dialog custom_Dialog;

    // 핸들러
    private Handler serverHandler = null;
    /**
     * Result codes carried in Message.arg1 from the worker threads to serverHandler; each code
     * maps to exactly one dialog in serverLoading's switch.
     */
    private final int CMD_SERVER_CONNECTION_ERROR = 0;
    private final int CMD_SIGNUP = 1;
    private final int CMD_SIGNUP_FAIL = 2;
    private final int CMD_SIGNUP_USED = 3;
    private final int CMD_CHANGE_PWD = 4;
    private final int CMD_CHANGE_PWD_FAIL = 5;

    /**
     * Five panels share one layout. onCreate hides them all and shows one main panel by mode; the
     * cloud-service and personal panels are overlays over the signup panel, opened by their check
     * buttons and closed by back.
     */
    private RelativeLayout signup_view;
    private RelativeLayout signup_cloud_service_view;
    private RelativeLayout signup_personal_view;
    private RelativeLayout pwd_change_view;
    private RelativeLayout random_pwd_change_view;
    private Button btn_signup_back;
    private Button btn_signup;
    private Button btn_gsyncloud_check;
    private Button btn_personal_check;
    private Button btn_signup_cloud_service_back;
    private Button btn_signup_personal_back;
    private Button btn_pwd_change_back;
    private Button btn_pwd_change;
    private Button btn_random_pwd_change_back;
    private Button btn_random_pwd_change;
    private ToggleButton toggle_cloud_check;
    private ToggleButton toggle_personal_check;
    private TextView txt_cloud_service;
    private TextView txt_personal;
    private EditText edit_signup_email;
    private EditText edit_signup_pwd;
    private EditText edit_signup_pwd_check;
    private EditText edit_signup_last_name;
    private EditText edit_signup_first_name;
    private EditText edit_signup_phone_num;
    private EditText edit_pwd_change_pwd;
    private EditText edit_pwd_change_new_pwd;
    private EditText edit_pwd_change_new_pwd_check;
    private EditText edit_random_pwd_change_new_pwd;
    private EditText edit_random_pwd_change_new_pwd_check;
    /**
     * MODE extra read in onCreate; ChangePwd reads it again to decide which panel's new-password
     * field to send.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // The activity itself is kept as the Context for dialogs and system services, including
        // calls from anonymous listeners and callbacks.
        context = this;

        // 화면 항상 켜기
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 상태바 색상변경
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The value is an ARGB int, so with the top (alpha) byte zero the status bar colour is
        // fully transparent.
        window.setStatusBarColor(0x000000);

        // loadResources must run first, because setListener attaches listeners to the view fields
        // it fills in.
        loadResources();
        setListener();

        // Every panel starts hidden so that the mode check below leaves exactly one main panel
        // visible; an unknown mode leaves the screen blank.
        signup_view.setVisibility(View.GONE);
        signup_cloud_service_view.setVisibility(View.GONE);
        signup_personal_view.setVisibility(View.GONE);
        pwd_change_view.setVisibility(View.GONE);
        random_pwd_change_view.setVisibility(View.GONE);

        // The cloud terms come from an HTML string resource. Scrolling movement lets both
        // agreement texts scroll inside their TextViews when they are longer than the view.
        txt_cloud_service.setText(Html.fromHtml(getResources().getString(R.string.cloud_service)));
        txt_cloud_service.setMovementMethod(new ScrollingMovementMethod());
        txt_personal.setMovementMethod(new ScrollingMovementMethod());

        // Both agreement toggles start unchecked, so the user must tick them again each time the
        // screen opens before signup is allowed.
        toggle_cloud_check.setChecked(false);
        toggle_personal_check.setChecked(false);

        // Recognised values, compared without regard to case, are SIGNUP_IOT, PWD_CHANGE and
        // RANDOM_PWD_CHANGE.
        mode = getIntent().getStringExtra("MODE");
        if(mode.equalsIgnoreCase("SIGNUP_IOT"))
            signup_view.setVisibility(View.VISIBLE);
        else if(mode.equalsIgnoreCase("PWD_CHANGE"))
            pwd_change_view.setVisibility(View.VISIBLE);
        else if(mode.equalsIgnoreCase("RANDOM_PWD_CHANGE"))
            random_pwd_change_view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // State is saved on every pause, not only when the activity finishes.
        dataManager.saveInstanceData(context);

        if(custom_Dialog != null)
            custom_Dialog.dismiss();
        if(custom_loading_Dialog != null)
            custom_loading_Dialog.dismiss();
        // Clearing the handler drops queued results. Both worker threads check serverHandler for
        // null before posting, so a reply that arrives after a pause is thrown away and no dialog
        // is shown for it.
        if (this.serverHandler != null) {
            this.serverHandler.removeCallbacksAndMessages(null);
            this.serverHandler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();

        // Every exit, including back from any panel, disconnects the shared socket before the
        // handler is cleared.
        dataManager.getManagerSocket().disconnect();
        if (this.serverHandler != null) {
            this.serverHandler.removeCallbacksAndMessages(null);
            this.serverHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open agreement overlay; only when neither overlay is visible does
        // it leave the screen.
        if(signup_cloud_service_view.getVisibility() == View.VISIBLE)
            signup_cloud_service_view.setVisibility(View.GONE);
        else if(signup_personal_view.getVisibility() == View.VISIBLE)
            signup_personal_view.setVisibility(View.GONE);
        else
            finish();
    }

    /**
     * Looks up every view once; the fields stay valid for the life of the activity and are read by
     * the listeners and the worker threads.
     */
    private void loadResources() {
        signup_view = (RelativeLayout)findViewById(R.id.signup_view);
        signup_cloud_service_view = (RelativeLayout)findViewById(R.id.signup_cloud_service_view);
        signup_personal_view = (RelativeLayout)findViewById(R.id.signup_personal_view);
        pwd_change_view = (RelativeLayout)findViewById(R.id.pwd_change_view);
        random_pwd_change_view = (RelativeLayout)findViewById(R.id.random_pwd_change_view);
        btn_signup_back = (Button)findViewById(R.id.btn_signup_back);
        btn_signup = (Button)findViewById(R.id.btn_signup);
        btn_gsyncloud_check = (Button)findViewById(R.id.btn_gsyncloud_check);
        btn_personal_check = (Button)findViewById(R.id.btn_personal_check);
        btn_signup_cloud_service_back = (Button)findViewById(R.id.btn_signup_cloud_service_back);
        btn_signup_personal_back = (Button)findViewById(R.id.btn_signup_personal_back);
        btn_pwd_change_back = (Button)findViewById(R.id.btn_pwd_change_back);
        btn_pwd_change = (Button)findViewById(R.id.btn_pwd_change);
        btn_random_pwd_change_back = (Button)findViewById(R.id.btn_random_pwd_change_back);
        btn_random_pwd_change = (Button)findViewById(R.id.btn_random_pwd_change);
        toggle_cloud_check = (ToggleButton) findViewById(R.id.toggle_cloud_check);
        toggle_personal_check = (ToggleButton) findViewById(R.id.toggle_personal_check);
        txt_cloud_service= findViewById(R.id.txt_cloud_service);
        txt_personal = findViewById(R.id.txt_personal);
        edit_signup_email = findViewById(R.id.edit_signup_email);
        edit_signup_pwd = findViewById(R.id.edit_signup_pwd);
        edit_signup_pwd_check = findViewById(R.id.edit_signup_pwd_check);
        edit_signup_last_name = findViewById(R.id.edit_signup_last_name);
        edit_signup_first_name = findViewById(R.id.edit_signup_first_name);
        edit_signup_phone_num = findViewById(R.id.edit_signup_phone_num);
        edit_pwd_change_pwd = findViewById(R.id.edit_pwd_change_pwd);
        edit_pwd_change_new_pwd = findViewById(R.id.edit_pwd_change_new_pwd);
        edit_pwd_change_new_pwd_check = findViewById(R.id.edit_pwd_change_new_pwd_check);
        edit_random_pwd_change_new_pwd = findViewById(R.id.edit_random_pwd_change_new_pwd);
        edit_random_pwd_change_new_pwd_check = findViewById(R.id.edit_random_pwd_change_new_pwd_check);
    }

    /**
     * Wires every button. Submit buttons validate and start a worker; back buttons close an
     * overlay or finish the activity.
     */
    private void setListener() {
        // 뒤로가기
        btn_signup_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 키보드 숨기기
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the clicked button's window token before leaving,
                // so it does not stay on screen over the previous activity.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });

        // btn 가입하기
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed email is written back into the field, so later checks and the SignUp
                // thread all read the trimmed text. Passwords are not trimmed.
                edit_signup_email.setText(edit_signup_email.getText().toString().trim());
                if(edit_signup_email.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.signup_email), getString(R.string.signup_email_placeholder), "signup_email_check");
                    return;
                }
                if(!checkEmailForm(edit_signup_email.getText().toString())) {
                    OkDialog(getString(R.string.signup_wrong_email), getString(R.string.signup_email_placeholder), "signup_email_check");
                    return;
                }
                if(edit_signup_pwd.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.signup_pwd), getString(R.string.signup_pwd_placeholder), "signup_pwd_check");
                    return;
                }
                if(edit_signup_pwd_check.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.signup_pwd_check), getString(R.string.signup_check_pwd), "signup_pwd_check_check");
                    return;
                }
                // A mismatch reuses the same title and message as an empty confirm field, so the
                // user sees one prompt for both cases.
                if(!(edit_signup_pwd.getText().toString().equals(edit_signup_pwd_check.getText().toString()))) {
                    OkDialog(getString(R.string.signup_pwd_check), getString(R.string.signup_check_pwd), "signup_pwd_check_check");
                    return;
                }
                // Form is checked only after the two entries match; for example, "abc1234" matches
                // its confirm entry but fails here because it is 7 characters long.
                if(!checkPwdForm(edit_signup_pwd.getText().toString())) {
                    OkDialog(getString(R.string.signup_pwd), getString(R.string.signup_pwd_placeholder), "signup_pwd_check");
                    return;
                }
                // Names and phone number are trimmed and written back before the empty checks, so
                // input made only of spaces counts as empty.
                edit_signup_first_name.setText(edit_signup_first_name.getText().toString().trim());
                edit_signup_last_name.setText(edit_signup_last_name.getText().toString().trim());
                edit_signup_phone_num.setText(edit_signup_phone_num.getText().toString().trim());
                if(edit_signup_last_name.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.signup_last_name), getString(R.string.signup_last_name_placeholder), "signup_name_check");
                    return;
                }
                if(edit_signup_first_name.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.signup_first_name), getString(R.string.signup_first_name_placeholder), "signup_name_check");
                    return;
                }
                if(edit_signup_phone_num.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.signup_phone_num), getString(R.string.signup_phone_num_placeholder), "signup_name_check");
                    return;
                }

                // Both agreements must be toggled on; the cloud agreement is checked before the
                // personal one.
                if(!toggle_cloud_check.isChecked()) {
                    OkDialog(getString(R.string.signup_cloud_check), getString(R.string.signup_cloud_input), "signup_cloud_service_check");
                    return;
                }
                if(!toggle_personal_check.isChecked()) {
                    OkDialog(getString(R.string.signup_personal_check), getString(R.string.signup_personal_input), "signup_personal_check");
                    return;
                }

                // serverLoading creates serverHandler before the thread starts, so the thread
                // finds a handler to post its result to.
                serverLoading();
                new SignUp().start();
            }
        });

        // btn_cloud_service
        btn_gsyncloud_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cloud terms overlay above the signup form; the form keeps its input
                // underneath.
                signup_cloud_service_view.setVisibility(View.VISIBLE);
            }
        });

        // btn_personal_info
        btn_personal_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup_personal_view.setVisibility(View.VISIBLE);
            }
        });

        // btn_cloud_service_back
        btn_signup_cloud_service_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup_cloud_service_view.setVisibility(View.GONE);
            }
        });

        // btn_personal_info_back
        btn_signup_personal_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup_personal_view.setVisibility(View.GONE);
            }
        });

        // pwd_change_view_back
        btn_pwd_change_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // pwd_change_view_commit
        btn_pwd_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current password is checked first for empty, then compared exactly against
                // the password DataManager has stored, all before any server call.
                if(edit_pwd_change_pwd.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.change_pwd_title), getString(R.string.change_pwd_ex_placeholder), "random_pwd_change_pwd_check");
                    return;
                }
                if(!(edit_pwd_change_pwd.getText().toString().equals(dataManager.get_user_pwd()))) {
                    OkDialog(getString(R.string.change_pwd_title), getString(R.string.change_pwd_check), "random_pwd_change_pwd_check");
                    return;
                }
                if(edit_pwd_change_new_pwd.getText().toString().equalsIgnoreCase("") || edit_pwd_change_new_pwd_check.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.change_pwd_title), getString(R.string.change_pwd_new_placeholder), "random_pwd_change_pwd_check");
                    return;
                }
                // Both new entries must pass the form check before they are compared with each
                // other, so a bad form is reported ahead of a mismatch.
                if(!(checkPwdForm(edit_pwd_change_new_pwd.getText().toString()) && checkPwdForm(edit_pwd_change_new_pwd_check.getText().toString()))) {
                    OkDialog(getString(R.string.change_pwd_title), getString(R.string.signup_wrong_pwd), "random_pwd_change_pwd_check");
                    return;
                }
                if(!(edit_pwd_change_new_pwd.getText().toString().equals(edit_pwd_change_new_pwd_check.getText().toString()))) {
                    OkDialog(getString(R.string.change_pwd_title), getString(R.string.change_pwd_new_check), "random_pwd_change_pwd_check");
                    return;
                }

                serverLoading();
                new ChangePwd().start();
            }
        });

        // random_pwd_change_view_back
        btn_random_pwd_change_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // random_pwd_change_view_commit
        btn_random_pwd_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset form has no current-password field, so only the two new entries are
                // checked: empty, then form, then equality.
                if(edit_random_pwd_change_new_pwd.getText().toString().equalsIgnoreCase("") || edit_random_pwd_change_new_pwd_check.getText().toString().equalsIgnoreCase("")) {
                    OkDialog(getString(R.string.change_pwd_title), getString(R.string.change_pwd_new_placeholder), "random_pwd_change_pwd_check");
                    return;
                }
                if(!(checkPwdForm(edit_random_pwd_change_new_pwd.getText().toString()) && checkPwdForm(edit_random_pwd_change_new_pwd_check.getText().toString()))) {
                    OkDialog(getString(R.string.change_pwd_title), getString(R.string.signup_wrong_pwd), "random_pwd_change_pwd_check");
                    return;
                }
                if(!(edit_random_pwd_change_new_pwd.getText().toString().equals(edit_random_pwd_change_new_pwd_check.getText().toString()))) {
                    OkDialog(getString(R.string.change_pwd_title), getString(R.string.change_pwd_check), "random_pwd_change_pwd_check");
                    return;
                }

                serverLoading();
                // Both change forms start the same thread; ChangePwd uses mode to pick which
                // panel's field to send.
                new ChangePwd().start();
            }
        });
    }

    /**
     * Runs off the main thread. It connects to the cloud server, where a negative return counts as
     * a connection error, then sends the signup fields and maps the reply to a result code.
     */
    class SignUp extends Thread {
        @Override
        public void run() {

            // DataManager 소켓서버에 접속
            if(dataManager.getManagerSocket().connect_cloud("www.signup-server.example", Define.SERVER_PORT) < 0) {
                if (serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_SERVER_CONNECTION_ERROR;
                    serverHandler.sendMessage(msg);
                }
                return;
            }

            // Reads the trimmed email, the password as typed, and the trimmed names and phone
            // number straight from the views.
            String result = dataManager.getManagerSocket().SignUp(edit_signup_email.getText().toString(), edit_signup_pwd.getText().toString(), edit_signup_first_name.getText().toString(), edit_signup_last_name.getText().toString(), edit_signup_phone_num.getText().toString());

            // The reply is compared with its CRLF line ending included and without regard to case.
            // Any other reply, including a success text without that ending, is reported as
            // CMD_SIGNUP_FAIL.
            if(result.equalsIgnoreCase("sign up success\r\n")) {
                // Stored user info is cleared on success, before the main thread is told.
                dataManager.set_user_info(null, null, 0);
                if (serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_SIGNUP;
                    serverHandler.sendMessage(msg);
                    return;
                }

            }
            else if(result.equalsIgnoreCase("sign up user\r\n")) {
                if (serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_SIGNUP_USED;
                    serverHandler.sendMessage(msg);
                    return;
                }
            }
            else {
                if (serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_SIGNUP_FAIL;
                    serverHandler.sendMessage(msg);
                    return;
                }
            }
        }
    }

    /**
     * Sends the new password for the stored email. A return of 0 is posted as CMD_CHANGE_PWD; any
     * other value is posted as CMD_CHANGE_PWD_FAIL.
     */
    class ChangePwd extends Thread {
        @Override
        public void run() {
            // newPwd stays null if mode matches neither change mode, and it is passed on as null.
            String newPwd = null;

            if(mode.equalsIgnoreCase("PWD_CHANGE")) {
                // The confirm field is sent; the click handler has already required it to equal
                // the new-password field.
                newPwd =  edit_pwd_change_new_pwd_check.getText().toString();
            } else if(mode.equalsIgnoreCase("RANDOM_PWD_CHANGE")) {
                newPwd =  edit_random_pwd_change_new_pwd_check.getText().toString();
            }

            // The account is named by the email DataManager holds, not by anything typed on this
            // screen.
            if(dataManager.getManagerSocket().ChangePwd(dataManager.get_user_email(), newPwd) == 0) {
                if (serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_CHANGE_PWD;
                    serverHandler.sendMessage(msg);
                    return;
                }
            } else {
                if (serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_CHANGE_PWD_FAIL;
                    serverHandler.sendMessage(msg);
                    return;
                }
            }
        }
    }

    /**
     * Shows the loader and then installs a fresh handler; each submit replaces the previous
     * handler.
     */
    private void serverLoading() {
        LoadingDialog();

        // Built on the main thread without an explicit Looper, the Handler binds to the main
        // looper, so the callback runs on the UI thread where dialogs can be shown.
        serverHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any result first dismisses the loader, so a failure never leaves the blocking
                // spinner on screen.
                if(custom_loading_Dialog != null)
                    custom_loading_Dialog.dismiss();

                switch(msg.arg1) {
                    case CMD_SERVER_CONNECTION_ERROR:
                        OkDialog(getString(R.string.server_connection_error_title), getString(R.string.server_connection_error), "server_connection_error");
                        break;

                    case CMD_SIGNUP:
                        // The socket is closed as soon as signup succeeds; finish closes it again
                        // when the user leaves.
                        dataManager.getManagerSocket().disconnect();
                        OkDialog(getString(R.string.signup_btn), getString(R.string.signup_success), "signup_success");
                        break;

                    case CMD_SIGNUP_FAIL:
                        OkDialog(getString(R.string.signup_btn), getString(R.string.signup_fail), "signup_fail");
                        break;

                    case CMD_SIGNUP_USED:
                        OkDialog(getString(R.string.signup_btn), getString(R.string.signup_used), "signup_used");
                        break;

                    case CMD_CHANGE_PWD:
                        // Auto-login is turned off and the stored password is cleared, so the next
                        // login must use the new password.
                        dataManager.set_auto_login(false);
                        dataManager.set_user_pwd(null);
                        OkDialog(getString(R.string.change_pwd_title), getString(R.string.change_pwd_success_msg), "change_pwd_success");
                        break;

                    case CMD_CHANGE_PWD_FAIL:
                        OkDialog(getString(R.string.change_pwd_title), getString(R.string.change_pwd_fail_msg), "change_pwd_fail");
                        break;
                }
                // Returning false lets Handler.handleMessage run as well after this callback.
                return false;
            }
        });
    }

    private boolean checkEmailForm(String email) {
        boolean valid = false;

        if(Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = true;
        }
        return valid;
    }

    // 8~14자의 영문, 숫자만 허용
    private boolean checkPwdForm(String pwd) {
        boolean valid = false;

        // The length must be from 8 to 14, and the pattern allows only ASCII letters and digits.
        // "abcd1234" passes; "abcd_1234" fails on the underscore; a 15-character string fails on
        // length; the empty string matches the pattern but fails the length check.
        if(pwd.length() >= 8 && pwd.length() < 15 && pwd.matches("^[a-zA-Z0-9]*$")) {
            valid = true;
        }
        return valid;
    }

    /**
     * Builds a blocking progress dialog whose button callback does nothing, so only the handler's
     * dismiss can close it.
     */
    private void LoadingDialog() {
        if (custom_loading_Dialog != null)
            custom_loading_Dialog.dismiss();

        custom_loading_Dialog = new Dialog(context, 0, new Dialog.onClickCustomButton(){
            @Override
            public void onClickButton(int button) {
                // do nothing
            }});

        custom_loading_Dialog.setMsg(getString(R.string.popup_loading));
        // Not cancelable, so back and outside touches cannot close it while a worker thread is
        // still running.
        custom_loading_Dialog.setCancelable(false);
        custom_loading_Dialog.setProgressBarMax();
        custom_loading_Dialog.setProgressBar(0);
        custom_loading_Dialog.show();
    }

    /**
     * Shows one OK message. dialog_mode decides whether pressing the button also ends the
     * activity.
     */
    private void OkDialog(String title, String msg, final String dialog_mode) {
        if (custom_Dialog != null)
            custom_Dialog.dismiss();

        custom_Dialog= new Dialog(context, 2, new Dialog.onClickCustomButton(){
            @Override
            public void onClickButton(int button) {
                // Only a button value of 2 acts, and only for the two success modes; every other
                // mode just leaves the user on the current form.
                if(button == 2) {
                    if(dialog_mode.equalsIgnoreCase("change_pwd_success")) {
                        // After a password change the caller gets RESULT_LOGIN_MODE; after signup
                        // it gets RESULT_SIGNUP_SUCCESS. Both then finish, which also disconnects
                        // the socket.
                        setResult(Define.RESULT_LOGIN_MODE);
                        finish();
                    } else if(dialog_mode.equalsIgnoreCase("signup_success")) {
                        setResult(Define.RESULT_SIGNUP_SUCCESS);
                        finish();
                    }
                }
            }});

        custom_Dialog.setTitle(title);
        custom_Dialog.setMsg(msg);
        custom_Dialog.setBtnOk(getString(R.string.popup_ok));
        // Not cancelable, so the user must press OK; this keeps the success result from being
        // skipped by back.
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();
    }
}
