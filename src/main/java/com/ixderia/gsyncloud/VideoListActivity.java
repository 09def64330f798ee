/*
 * Lists one car's stored impact videos for a single day and opens the chosen one in
 * ExoPlayActivity. On create, the activity shows a loading dialog, registers lc_handler with the
 * shared DataManager, labels seven date buttons with today and the six days before it, and
 * requests today's list; tapping a date button highlights it and repeats the request for that day.
 * DataManager is handed the shared list of file names, and when lc_handler reports the result,
 * makeVideoListData turns those names into CELL_INFO rows that EventListAdapter draws.
 * EVENT_HISTORY is a separate serializable store of events grouped first by car serial and then by
 * day.
 */
package com.ixderia.gsyncloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class VideoListActivity extends Activity {

    /**
     * Process-wide singleton; this activity installs lc_handler on it in onCreate and again in
     * onResume, so results are delivered to whichever screen registered last.
     */
    private DataManager dataManager = DataManager.getInstance();

    private Context context;

    /**
     * serverHandler is rebuilt by every serverLoading call and cleared in finish; lc_handler is
     * built once in onCreate.
     */
    private Handler lc_handler, serverHandler = null, aws_handler = null;
    /**
     * Only one loading dialog and one message dialog exist at a time, because LoadingDialog,
     * ServerReconnectDialog and OkDialog each dismiss the previous instance before replacing it.
     */
    private Dialog custom_loading_Dialog, custom_Dialog;

    /**
     * These CMD_ values are matched against msg.arg1 in serverHandler's switch; lc_handler checks
     * the separate Define.HANDLE_CMD_ values instead.
     */
    private final int CMD_SERVER_CONNECTION_ERROR = 0;  // 서버접속 에러
    private final int CMD_SERVER_CONNECTION_ERROR_RECONNECT = 1;    // 재 접속
    private final int CMD_GET_VIDEO_LIST = 2;  // 업로드 비디오 확인
    private final int CMD_GET_VIDEO_LIST_FAIL = 3;  // 에러
    private final int CMD_GET_DOWNLOAD_VALUE = 4;   // 다운로드 용량 확인

    private ListView list_view;
    /**
     * Rebuilt by makeVideoListData; each row's cell_index equals its position in this list, which
     * the item click relies on to look rows up again.
     */
    private ArrayList<CELL_INFO> event_list;

    private RelativeLayout event_list_none_view;
    /**
     * File names of the selected day. getAWSImg clears this list and hands it to dataManager, and
     * makeVideoListData later reads the same object, so it must never be replaced.
     */
    final ArrayList<String> list = new ArrayList<String>();
    private LinearLayout btn_event_list_date_1, btn_event_list_date_2, btn_event_list_date_3, btn_event_list_date_4, btn_event_list_date_5, btn_event_list_date_6, btn_event_list_date_7;
    private TextView txt_event_list_date_1, txt_event_list_date_2, txt_event_list_date_3, txt_event_list_date_4, txt_event_list_date_5, txt_event_list_date_6, txt_event_list_date_7, txt_event_list_none;
    private Button btn_event_list_back;
    /**
     * Slots 1 to 7 hold "yyyy-MM/dd" strings, from six days ago (slot 1) to today (slot 7);
     * event_list_date is the selected slot, parsed by getAWSImg and by the item click.
     */
    private String event_list_date_1, event_list_date_2, event_list_date_3, event_list_date_4, event_list_date_5, event_list_date_6, event_list_date_7, event_list_date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_list);

        context = this;

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(0);

        loadResources(); // 화면 컨트롤 초기화

        setListener();

        // Must run before any result can arrive, because both handlers call
        // custom_loading_Dialog.dismiss() and that dialog is first created here.
        serverLoading();

        // Results from dataManager arrive with the command in arg1 and a status in arg2. For
        // HANDLE_CMD_GET_VIDEO_LIST, a negative arg2 shows the error and the none view, and any arg2
        // of zero or more renders what is in list. Other arg1 values only return false.
        lc_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if(msg.arg1 == Define.HANDLE_CMD_LOGIN) {

                } else if(msg.arg1 == Define.HANDLE_CMD_GET_VIDEO_LIST) {

                    // arg2 carries DataManager's status for the request; only its sign is used
                    // below.
                    int list_result = msg.arg2;

                    if(list_result < 0) {

                        custom_loading_Dialog.dismiss();

                        event_list_none_view.setVisibility(View.VISIBLE);
                        txt_event_list_none.setText(getString(R.string.popup_none));

                        OkDialog(getString(R.string.status_drive_info_title), getString(R.string.event_list_wrong), "event_list_wrong");

                    } else {

                        // Zero and positive statuses take the same path; makeVideoListData decides
                        // on its own whether the day is empty, by looking at the list size.
                        if(list_result == 0) {

                            makeVideoListData();

                            custom_loading_Dialog.dismiss();

                        } else {

                            makeVideoListData();

                            custom_loading_Dialog.dismiss();

                        }

                    }
                }

                return false;
            }
        });

        // Registered before loadDate, because loadDate starts the first request and its result has
        // to find this handler.
        dataManager.set_lc_handler(lc_handler);

        loadDate();

        // Marks today's button as selected, matching event_list_date, which loadDate set to today;
        // loadDateBtn keeps this highlight in step on later taps.
        btn_event_list_date_7.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
        txt_event_list_date_7.setTextColor(Color.WHITE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers again so results reach this activity after another screen has been in front of
        // it.
        dataManager.set_lc_handler(lc_handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Data is saved before the dialogs are dismissed, so no dialog stays attached to the
        // window once the activity leaves the foreground.
        dataManager.saveInstanceData(context);

        if (custom_loading_Dialog != null) {
            custom_loading_Dialog.dismiss();
        }

        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();

        if (serverHandler != null) {
            // Passing null removes every pending callback and message, so no serverHandler code
            // runs after finish; the field is then cleared.
            serverHandler.removeCallbacksAndMessages(null);
            serverHandler = null;
        }
    }

    @Override
    public void onBackPressed(){

        // The system back key behaves like btn_event_list_back, so both paths also clear
        // serverHandler.
        finish();

    }

    private void loadResources() {   // 화면 처음 초기화

        event_list_none_view = (RelativeLayout)findViewById(R.id.event_list_none_view);

        btn_event_list_date_1 = (LinearLayout)findViewById(R.id.btn_event_list_date_1);
        btn_event_list_date_2 = (LinearLayout)findViewById(R.id.btn_event_list_date_2);
        btn_event_list_date_3 = (LinearLayout)findViewById(R.id.btn_event_list_date_3);
        btn_event_list_date_4 = (LinearLayout)findViewById(R.id.btn_event_list_date_4);
        btn_event_list_date_5 = (LinearLayout)findViewById(R.id.btn_event_list_date_5);
        btn_event_list_date_6 = (LinearLayout)findViewById(R.id.btn_event_list_date_6);
        btn_event_list_date_7 = (LinearLayout)findViewById(R.id.btn_event_list_date_7);

        btn_event_list_back = (Button)findViewById(R.id.btn_event_list_back);

        txt_event_list_none = (TextView)findViewById(R.id.txt_event_list_none);

        txt_event_list_date_1 = (TextView)findViewById(R.id.txt_event_list_date_1);
        txt_event_list_date_2 = (TextView)findViewById(R.id.txt_event_list_date_2);
        txt_event_list_date_3 = (TextView)findViewById(R.id.txt_event_list_date_3);
        txt_event_list_date_4 = (TextView)findViewById(R.id.txt_event_list_date_4);
        txt_event_list_date_5 = (TextView)findViewById(R.id.txt_event_list_date_5);
        txt_event_list_date_6 = (TextView)findViewById(R.id.txt_event_list_date_6);
        txt_event_list_date_7 = (TextView)findViewById(R.id.txt_event_list_date_7);

        list_view = (ListView)findViewById(R.id.event_list);

    }

    private void setListener() {   // 각종 리스너 초기화

        btn_event_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each date button passes its slot to loadDateBtn: 7 is today, 1 is six days ago.
        btn_event_list_date_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDateBtn(1);
            }
        });

        btn_event_list_date_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDateBtn(2);
            }
        });

        btn_event_list_date_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDateBtn(3);
            }
        });

        btn_event_list_date_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDateBtn(4);
            }
        });

        btn_event_list_date_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDateBtn(5);
            }
        });

        btn_event_list_date_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDateBtn(6);
            }
        });

        btn_event_list_date_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDateBtn(7);
            }
        });

    }

    private void loadDate() {

        // In "yyyy-MM/dd", the "-" separates the year from "MM/dd". That second part is the button
        // label, and when split on "/" it gives the month and the day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM/dd");

        Calendar cal = Calendar.getInstance();

        String current = sdf.format(cal.getTime());

        txt_event_list_date_7.setText(current.split("-")[1]);

        event_list_date_7 = current;
        event_list_date = current;

        // Stepping back one day at a time lets Calendar roll over month and year, so the seven
        // labels stay consecutive days across a month or year boundary.
        cal.add(Calendar.DATE, -1);

        current = sdf.format(cal.getTime());

        txt_event_list_date_6.setText(current.split("-")[1]);

        event_list_date_6 = current;

        cal.add(Calendar.DATE, -1);

        current = sdf.format(cal.getTime());

        txt_event_list_date_5.setText(current.split("-")[1]);

        event_list_date_5 = current;

        cal.add(Calendar.DATE, -1);

        current = sdf.format(cal.getTime());

        txt_event_list_date_4.setText(current.split("-")[1]);

        event_list_date_4 = current;

        cal.add(Calendar.DATE, -1);

        current = sdf.format(cal.getTime());

        txt_event_list_date_3.setText(current.split("-")[1]);

        event_list_date_3 = current;

        cal.add(Calendar.DATE, -1);

        current = sdf.format(cal.getTime());

        txt_event_list_date_2.setText(current.split("-")[1]);

        event_list_date_2 = current;

        cal.add(Calendar.DATE, -1);

        current = sdf.format(cal.getTime());

        txt_event_list_date_1.setText(current.split("-")[1]);

        event_list_date_1 = current;

        // event_list_date is still today here, so the first request is for today's videos.
        getAWSImg();

    }

    private void loadDateBtn(int num) {   // 선택한 날짜 버튼 표시 후 목록 요청

        // Shows the loading dialog before the request starts, and replaces serverHandler.
        serverLoading();

        // All seven buttons are reset to the grey unselected look first, so exactly one is
        // highlighted after the branch below.
        btn_event_list_date_1.setBackground(null);
        txt_event_list_date_1.setTextColor(getResources().getColor(R.color.color_999999));
        btn_event_list_date_2.setBackground(null);
        txt_event_list_date_2.setTextColor(getResources().getColor(R.color.color_999999));
        btn_event_list_date_3.setBackground(null);
        txt_event_list_date_3.setTextColor(getResources().getColor(R.color.color_999999));
        btn_event_list_date_4.setBackground(null);
        txt_event_list_date_4.setTextColor(getResources().getColor(R.color.color_999999));
        btn_event_list_date_5.setBackground(null);
        txt_event_list_date_5.setTextColor(getResources().getColor(R.color.color_999999));
        btn_event_list_date_6.setBackground(null);
        txt_event_list_date_6.setTextColor(getResources().getColor(R.color.color_999999));
        btn_event_list_date_7.setBackground(null);
        txt_event_list_date_7.setTextColor(getResources().getColor(R.color.color_999999));

        // A num outside 1 to 7 changes neither event_list_date nor any highlight, but getAWSImg
        // still requests the previous date again.
        if(num == 1) {

            event_list_date = event_list_date_1;

            btn_event_list_date_1.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_1.setTextColor(Color.WHITE);

        } else if(num == 2) {

            event_list_date = event_list_date_2;

            btn_event_list_date_2.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_2.setTextColor(Color.WHITE);

        } else if(num == 3) {

            event_list_date = event_list_date_3;

            btn_event_list_date_3.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_3.setTextColor(Color.WHITE);

        } else if(num == 4) {

            event_list_date = event_list_date_4;

            btn_event_list_date_4.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_4.setTextColor(Color.WHITE);

        } else if(num == 5) {

            event_list_date = event_list_date_5;

            btn_event_list_date_5.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_5.setTextColor(Color.WHITE);

        } else if(num == 6) {

            event_list_date = event_list_date_6;

            btn_event_list_date_6.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_6.setTextColor(Color.WHITE);

        } else if(num == 7) {

            event_list_date = event_list_date_7;

            btn_event_list_date_7.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_7.setTextColor(Color.WHITE);

        }

        getAWSImg();

    }

    private void getAWSImg() {

        // Parses "yyyy-MM/dd": the year comes from before "-", and the month and day come from the
        // "MM/dd" part split on "/". Leading zeros are accepted, so "05" gives 5.
        int year = Integer.parseInt(event_list_date.split("-")[0]);
        int month = Integer.parseInt(event_list_date.split("-")[1].split("/")[0]);
        int day = Integer.parseInt(event_list_date.split("-")[1].split("/")[1]);

        // The list is emptied before the request so the earlier day's names are not mixed in. Then
        // the selected car's serial, looked up by get_selected_car_idx, is sent with the date and
        // the list that the result will be read from.
        list.clear();

        // get_video_list
        dataManager.get_video_list(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), year, month, day, list);

    }

    /**
     * Returns true when GPS is "", "(null)" or anything that does not split into exactly two
     * comma-separated parts; "1.5,2.5" gives false and "1.5" gives true. GPS must not be null.
     */
    private boolean bNullGPS(String GPS) {

        boolean bOk = false;

        if (GPS.equalsIgnoreCase("") || GPS.equalsIgnoreCase("(null)") || GPS.length() == 0) {
            bOk = true;
        }

        String[] strBuf = GPS.split(",");

        if (strBuf.length != 2) {
            bOk = true;
        }

        return bOk;

    }

    private void serverLoading() {

        LoadingDialog();

        // Same outcomes as lc_handler, keyed by the CMD_ constants; every case first dismisses the
        // loading dialog, which serverLoading has just shown.
        serverHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch(msg.arg1) {

                    case CMD_SERVER_CONNECTION_ERROR :

                        custom_loading_Dialog.dismiss();

                        OkDialog(getString(R.string.server_connection_error_title), getString(R.string.server_connection_error), "server_connection_error");

                        break;

                    case CMD_SERVER_CONNECTION_ERROR_RECONNECT :

                        custom_loading_Dialog.dismiss();

                        // Asks whether to reconnect instead of only reporting the error; see
                        // ServerReconnectDialog for the two answers.
                        ServerReconnectDialog();

                        break;

                    case CMD_GET_VIDEO_LIST :

                        // The same success path as lc_handler: the rows are rebuilt from list,
                        // then the loading dialog is closed.
                        makeVideoListData();

                        custom_loading_Dialog.dismiss();

                        break;

                    case CMD_GET_VIDEO_LIST_FAIL :

                        // Mirrors lc_handler's negative-status branch: it shows the empty view and
                        // the error dialog.
                        custom_loading_Dialog.dismiss();

                        event_list_none_view.setVisibility(View.VISIBLE);
                        txt_event_list_none.setText(getString(R.string.popup_none));

                        OkDialog(getString(R.string.status_drive_info_title), getString(R.string.event_list_wrong), "event_list_wrong");

                        break;

                }

                return false;
            }
        });

    }

    private void makeVideoListData() {

        // A fresh list each call, so rows from an earlier date never remain in the adapter's data.
        event_list = new ArrayList<CELL_INFO>();

        int index = 0;
        int event_count = 0;
        int size = list.size();

        // An empty result shows the empty view and returns before any adapter is set.
        if(size == 0) {

            event_list_none_view.setVisibility(View.VISIBLE);
            txt_event_list_none.setText(getString(R.string.popup_none));

            return;

        } else {

            // Hides the empty view left over from an earlier empty or failed day.
            event_list_none_view.setVisibility(View.GONE);
        }

        String mDate = "";
        String mTime ="";
        String mEvent = "";
        String mChannel = "";
        // mGps is never assigned in the loop, so every row gets an empty GPS string.
        String mGps = "";

        // 파일명: 시각(HHmmss)_채널_이벤트
        for(index=0; index<size; index++) {

            // Each name must have at least three "_"-separated parts: time, channel and event;
            // "123045_01_02" gives time "123045", channel "01" and event "02".
            mTime = list.get(index).split("_")[0];
            mChannel = list.get(index).split("_")[1];
            mEvent = list.get(index).split("_")[2];

            // Only six-digit times with event "00" or "02" become rows; all other names are
            // skipped. The time "123045" becomes "12:30:45".
            if (mTime.length() == 6 && mEvent.equalsIgnoreCase("00")) {

                mDate = mTime.substring(0, 2) + ":" + mTime.substring(2, 4) + ":" + mTime.substring(4, 6);

                // The index is the list size before the add, so it always equals the row's
                // position in event_list.
                event_list.add(new CELL_INFO(event_list.size(), mDate, mEvent, mChannel, mGps));

                event_count++;

            } else if (mTime.length() == 6 && mEvent.equalsIgnoreCase("02")) {

                mDate = mTime.substring(0, 2) + ":" + mTime.substring(2, 4) + ":" + mTime.substring(4, 6);

                event_list.add(new CELL_INFO(event_list.size(), mDate, mEvent, mChannel, mGps));

                event_count++;
            }
        }

        // When names existed but none matched, the empty view is shown; the adapter below is still
        // set with the empty list, which clears the old rows.
        if(event_count == 0) {

            event_list_none_view.setVisibility(View.VISIBLE);
            txt_event_list_none.setText(getString(R.string.popup_none));

        }

        EventListAdapter adapter = new EventListAdapter(context, R.layout.listview_detail, event_list);

        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The video path is built from the selected car's serial and the date that is
                // selected at click time.
                String sn = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn();
                String year = event_list_date.split("-")[0];
                String month = event_list_date.split("-")[1].split("/")[0];
                String day = event_list_date.split("-")[1].split("/")[1];

                // The row is taken by position, and its cell_index is used to look up the same row
                // in event_list.
                CELL_INFO item = (CELL_INFO) adapterView.getAdapter().getItem(position);

                String time = event_list.get(item.get_cell_index()).get_cell_event_date();

                // Splits "12:30:45" back into "12", "30" and "45" for the file name.
                String hour = time.split(":")[0];
                String minute = time.split(":")[1];
                String second = time.split(":")[2];

                Intent intent = new Intent(context, ExoPlayActivity.class);
                // Path shape: sn/yyyy/MM/dd/ then sn_yyyyMMdd_HHmmss_channel_event.mp4. Month and
                // day keep their two digits from the date string, so time "12:30:45", channel "01"
                // and event "02" end in "_123045_01_02.mp4".
                intent.putExtra("VIDEO_DATA", "http://www.videoserver.example/data/" + sn + "/" + year + "/" + month + "/" + day + "/" + sn + "_" + year + month + day + "_" + hour + minute + second + "_" + event_list.get(item.get_cell_index()).get_cell_event_address() + "_" + event_list.get(item.get_cell_index()).get_cell_event() + ".mp4");
                startActivity(intent);

            }
        });

    }

    private void LoadingDialog() {

        // Closes any loading dialog that is still open, so repeated date taps never stack dialogs.
        if (custom_loading_Dialog != null) {
            custom_loading_Dialog.dismiss();
        }

        // Type 0 with a button callback that does nothing; only the handlers' dismiss calls and
        // onPause close this dialog.
        custom_loading_Dialog = new Dialog(context, 0, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int id) {
            }
        });

        custom_loading_Dialog.setMsg(getString(R.string.popup_loading));
        custom_loading_Dialog.setCancelable(false);
        custom_loading_Dialog.setProgressBarMax();
        // The progress bar starts at 0 and is not advanced anywhere in this class.
        custom_loading_Dialog.setProgressBar(0);
        custom_loading_Dialog.show();

    }

    private void ServerReconnectDialog() {

        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }

        // Type 1 dialog: button id 1 disconnects the manager socket and finishes; id 2 calls
        // serverLoading, which shows the loading dialog again and replaces serverHandler.
        custom_Dialog = new Dialog(context, 1, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int id) {
                switch (id) {
                    case 1:
                        dataManager.getManagerSocket().disconnect();
                        finish();
                        break;

                    case 2:
                        serverLoading();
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

    private void OkDialog(String title, String msg, final String mode) {

        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }

        // Type 2 dialog: only button id 2 acts, and only for the modes "server_connection_error"
        // and "no_log_info", which disconnect and finish; "event_list_wrong" triggers nothing
        // here.
        custom_Dialog = new Dialog(context, 2, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int id) {

                if (id == 2) {

                    if (mode.equalsIgnoreCase("server_connection_error") || mode.equalsIgnoreCase("no_log_info")) {

                        dataManager.getManagerSocket().disconnect();
                        finish();

                    }

                }
            }
        });

        custom_Dialog.setTitle(title);
        custom_Dialog.setMsg(msg);
        custom_Dialog.setBtnOk(getString(R.string.popup_ok));
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();

    }

    /**
     * A three-level store: car serial, matched ignoring case, then a day key from calDay, then the
     * events in insertion order. Every level holds only ArrayList, String and int fields, so the
     * whole tree is Serializable.
     */
    public static class EVENT_HISTORY implements Serializable {

        /**
         * Stays null until the first setCarEventData; getSize, deleteCarData and
         * getCarDayEventMode need at least one call before them.
         */
        private ArrayList<EVENT_CAR> event_cars;

        public int getSize() {
            return event_cars.size();
        }

        /**
         * Adds the event to the first car whose serial matches ignoring case, or else appends a
         * new car. The parameters date, type, ch and geo are stored as the event's time, event,
         * address and gps.
         */
        public void setCarEventData(String car_serial, int year, int month, int day, String date, String type, String ch, String geo) {

            int car_index = 0;

            if(event_cars == null) {

                event_cars = new ArrayList<>();
                car_index = 0;

            } else {

                car_index = event_cars.size();

            }

            if(car_index > 0) {

                for(int i=0; i<car_index; i++) {

                    if(event_cars.get(i).getCarSerial().equalsIgnoreCase(car_serial)) {

                        event_cars.get(i).setEventData(year, month, day, date, type, ch, geo);

                        return;
                    }

                }

            }

            // A new car is appended and then filled through the last index, which is the car just
            // added.
            event_cars.add(new EVENT_CAR(car_serial));
            event_cars.get(event_cars.size()-1).setEventData(year, month, day, date, type, ch, geo);

        }

        /**
         * Removes the given day's group from every car whose serial matches.
         */
        public void deleteCarData(String car_serial, int year, int month, int day) {

            int car_index = event_cars.size();

            if(car_index > 0) {

                for(int i=0; i<car_index; i++) {

                    if(event_cars.get(i).getCarSerial().equalsIgnoreCase(car_serial)) {

                        event_cars.get(i).deleteData(year, month, day);
                    }
                }
            }
        }

        /**
         * Removes, for each matching car, the day group exactly seven day keys before the given
         * date.
         */
        public void autoCarDelete(String car_serial, int year, int month, int day) {

            if(event_cars == null) return;

            int car_index = event_cars.size();

            for (int i = car_index - 1; i >= 0; i--) {

                if (event_cars.get(i).getCarSerial().equalsIgnoreCase(car_serial)) {

                    event_cars.get(i).autoDelete(year, month, day);

                }

            }

        }

        /**
         * Same as autoCarDelete, but for every car whatever its serial.
         */
        public void autoCarDeleteNoSerial(int year, int month, int day) {

            if(event_cars == null) return;

            int car_index = event_cars.size();

            for (int i = car_index - 1; i >= 0; i--) {

                event_cars.get(i).autoDelete(year, month, day);

            }

        }

        /**
         * Returns -1 when nothing has been stored yet, 0 when the serial or that day is unknown,
         * and otherwise the day's event count for the matching car.
         */
        public int getCarDayEventCount(String car_serial, int year, int month, int day) {

            int count = 0;
            int car_index = 0;

            if(event_cars == null) {

                return -1;

            }

            car_index = event_cars.size();

            if(car_index > 0) {

                for(int i=0; i<car_index; i++) {

                    if(event_cars.get(i).getCarSerial().equalsIgnoreCase(car_serial)) {

                        return event_cars.get(i).getDayEventCount(year, month, day);
                    }
                }
            }

            return count;

        }

        /**
         * setCarEventData keeps at most one car per serial when case is ignored, so at most one
         * car matches and its value is the one returned; null comes back when no car, day or index
         * matches.
         */
        public String getCarDayEventMode(String car_serial, int list_index, int mode, int year, int month, int day) {

            String return_value = null;

            int car_index = event_cars.size();

            if(car_index > 0) {

                for(int i=0; i<car_index; i++) {

                    if(event_cars.get(i).getCarSerial().equalsIgnoreCase(car_serial)) {

                        return_value = event_cars.get(i).getDayEventMode(list_index, mode, year, month, day);
                    }
                }
            }

            return return_value;

        }

        private static class EVENT_CAR implements Serializable {

            /**
             * Set before the first read for every car built by setCarEventData, since setEventData
             * runs right after construction.
             */
            private ArrayList<EVENT_GROUP> event_group;

            private String car_serial = "";

            public String getCarSerial() {

                return car_serial;

            }

            EVENT_CAR(String serial) {

                car_serial = serial;

            }

            public int getSize() {
                return event_group.size();
            }

            /**
             * February is counted as 29 days, so each year spans 366 keys and every valid month
             * and day maps to its own key, from 1 to 366.
             */
            private static final int[] monthday = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

            /**
             * Appends to the group whose calDay key matches, or else creates a new group for that
             * key.
             */
            public void setEventData(int year, int month, int day, String date, String type, String ch, String geo) {

                int group_index = 0;

                if(event_group == null) {

                    event_group = new ArrayList<>();
                    group_index = 0;

                } else {

                    group_index = event_group.size();

                }

                int day_value = calDay(year, month, day);

                if(group_index > 0) {

                    for(int i=0; i<group_index; i++) {

                        if(event_group.get(i).getDate2int() == day_value) {

                            event_group.get(i).setData(date, type, ch, geo);

                            return;

                        }
                    }
                }

                event_group.add(new EVENT_GROUP(day_value));
                event_group.get(event_group.size()-1).setData(date, type, ch, geo);

            }

            public void deleteData(int year, int month, int day) {

                int group_index = event_group.size();
                int day_value = calDay(year, month, day);

                if(group_index > 0) {

                    // 뒤에서부터 지워야 인덱스가 어긋나지 않음
                    for(int i=group_index-1; i>=0; i--) {

                        if(event_group.get(i).getDate2int() == day_value) {

                            event_group.remove(i);
                        }
                    }
                }
            }

            // 7일 전 날짜의 그룹 삭제
            public void autoDelete(int year, int month, int day) {

                int group_index = event_group.size();
                int day_value = calDay(year, month, day);
                // Only the group whose key is exactly seven lower is removed. For month 2, day 3
                // the key is 366*year + 34, and 34 - 7 = 27 is the key of month 1, day 27.
                int new_day_value = day_value - 7;

                for (int i = group_index - 1; i >= 0; i--) {

                    if (event_group.get(i).getDate2int() == new_day_value) {

                        event_group.remove(i);

                    }

                }

            }

            /**
             * Returns -1 when the car has no groups, the event count of the matching day's group,
             * and 0 when that day is absent.
             */
            public int getDayEventCount(int year, int month, int day) {

                int count = 0;
                int group_index = 0;

                if(event_group == null) {

                    return -1;

                }

                group_index = event_group.size();

                int day_value = calDay(year, month, day);

                if(group_index > 0) {

                    for(int i=0; i<group_index; i++) {

                        if(event_group.get(i).getDate2int() == day_value) {

                            return event_group.get(i).getSize();
                        }
                    }
                }

                return count;
            }

            public String getDayEventMode(int list_index, int mode, int year, int month, int day) {

                String return_value = null;

                int group_index = event_group.size();

                int day_value = calDay(year, month, day);

                if(group_index > 0) {

                    for(int i=0; i<group_index; i++) {

                        if(event_group.get(i).getDate2int() == day_value) {

                            // list_index must be below the group's size; otherwise return_value
                            // stays null.
                            if(event_group.get(i).getSize() > list_index) {

                                // mode 0 returns the time, 1 the event, 2 the address and 3 the
                                // GPS; any other mode returns null.
                                if(mode == 0) {

                                    return_value = event_group.get(i).getEventTime(list_index);

                                } else if(mode == 1){

                                    return_value = event_group.get(i).getEvent(list_index);
                                } else if(mode == 2){

                                    return_value = event_group.get(i).getEventAddress(list_index);
                                } else if(mode == 3){

                                    return_value = event_group.get(i).getEventGps(list_index);
                                }
                            }
                        }
                    }
                }

                return return_value;

            }

            /**
             * Turns a date into one int used as the group key: the day counts of the months
             * before month (1 to 12) in monthday, plus day, plus 366 per year. For year 1, month 2,
             * day 10 the sum is 366 + 31 + 10 = 407. Groups are matched on equality of this value
             * only.
             */
            private int calDay(int year, int month, int day) {

                int date_value = 0;

                for(int i=0; i<month - 1; i++)
                    date_value += monthday[i];

                date_value += day;
                date_value = (366 * year) + date_value;

                return date_value;
            }

            /**
             * Holds one day's events in the order they were added; list_index counts in that
             * order.
             */
            private static class EVENT_GROUP implements Serializable {

                private ArrayList<EVENT_CLOUD> event_cloud;

                private int date2int;

                EVENT_GROUP(int date) {
                    date2int = date;
                }

                /**
                 * The list is created on the first call and each event is appended, so getSize is
                 * safe on every group built by setEventData.
                 */
                public void setData(String time, String event, String address, String gps) {
                    if(event_cloud == null) {
                        event_cloud = new ArrayList<>();
                    }
                    event_cloud.add(new EVENT_CLOUD(time, event, address, gps));
                }

                public int getDate2int() {
                    return date2int;
                }

                public int getSize() {
                    return event_cloud.size();
                }

                public String getEventTime(int list_index) {

                    // An index at or past the end returns null instead of throwing.
                    if(event_cloud.size() <= list_index) return null;

                    return event_cloud.get(list_index).getDate();

                }

                public String getEvent(int list_index) {

                    if(event_cloud.size() <= list_index) return null;

                    return event_cloud.get(list_index).getEvent();

                }

                public String getEventAddress(int list_index) {

                    if(event_cloud.size() <= list_index) return null;

                    return event_cloud.get(list_index).getAddress();

                }

                public String getEventGps(int list_index) {

                    if(event_cloud.size() <= list_index) return null;

                    return event_cloud.get(list_index).getGps();

                }

                /**
                 * Stores the four strings of one event; they are set only in the constructor.
                 */
                private static class EVENT_CLOUD implements Serializable {

                    private String event_time;
                    private String event;
                    private String address;
                    private String gps;

                    EVENT_CLOUD(String time, String event, String address, String gps) {
                        this.event_time = time;
                        this.event = event;
                        this.address = address;
                        this.gps = gps;
                    }

                    public String getDate() {
                        return event_time;
                    }

                    public String getEvent() {
                        return event;
                    }

                    public String getAddress() {
                        return address;
                    }

                    public String getGps() {
                        return gps;
                    }

                }

            }

        }

    }

    /**
     * One list row. In makeVideoListData, date holds "HH:mm:ss", event the event code, address the
     * channel code and gps an empty string.
     */
    public static final class CELL_INFO {

        /**
         * The constructor always overwrites this -1.
         */
        private int cell_index = -1;

        private String cell_event_date;
        private String cell_event;
        private String cell_event_address;
        private String cell_event_gps;

        CELL_INFO(
                int index,
                String date,
                String event,
                String address,
                String gps
        ) {
            cell_index = index;

            cell_event_date = date;
            cell_event = event;
            cell_event_address = address;
            cell_event_gps = gps;
        }

        public int get_cell_index() {
            return cell_index;
        }

        public String get_cell_event() {
            return cell_event;
        }

        public String get_cell_event_address() {
            return cell_event_address;
        }

        public String get_cell_event_date() {
            return cell_event_date;
        }

        public String get_cell_event_gps() {
            return cell_event_gps;
        }
    }

    class EventListAdapter extends ArrayAdapter<CELL_INFO> {

        private ArrayList<CELL_INFO> thisArrayList;
        /**
         * Overwritten on every getView call; it holds only the row being drawn.
         */
        private CELL_INFO thisCell;
        private Context context;

        public EventListAdapter(Context c, int r, ArrayList<CELL_INFO> list) {
            // The resource passed to the superclass is not used for drawing, since getView
            // inflates listview_event itself.
            super(c, r, list);

            thisArrayList = list;
            context = c;
        }

        private View getInflaterView(View view) {
            LayoutInflater vi;
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call, with no parent; the passed-in view is not
            // reused.
            view = vi.inflate(R.layout.listview_event, null);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            thisCell = getItem(position);
            convertView = getInflaterView(convertView);

            ImageView img = (ImageView)convertView.findViewById(R.id.img_event);
            String event_text = "";

            // Event "00" shows the drive-impact text and icon, "02" the parking-impact ones, and
            // any other code the unknown ones.
            if(thisCell.get_cell_event().equalsIgnoreCase("00")) {

                event_text = getString(R.string.drive_impact);
                img.setImageResource(R.mipmap.ic_impact);

            } else if(thisCell.get_cell_event().equalsIgnoreCase("02")) {

                event_text = getString(R.string.parking_impact);
                img.setImageResource(R.mipmap.ic_emergency);

            } else {

                event_text = getString(R.string.Event_Unknown);
                img.setImageResource(R.mipmap.ic_none);

            }

            TextView txt_title = (TextView)convertView.findViewById(R.id.menu_title);
            TextView txt_subtitle = (TextView)convertView.findViewById(R.id.menu_subtitle);
            txt_title.setText(event_text);

            // Channel codes "00" to "03" map to ch_1 to ch_4 followed by the time, so "01" at
            // "12:30:45" shows ch_2 + " - 12:30:45"; any other code leaves the subtitle as
            // inflated.
            if(thisCell.get_cell_event_address().equalsIgnoreCase("00")) {

                txt_subtitle.setText(getString(R.string.ch_1) + " - " + thisCell.get_cell_event_date());

            }

            if(thisCell.get_cell_event_address().equalsIgnoreCase("01")) {

                txt_subtitle.setText(getString(R.string.ch_2) + " - " + thisCell.get_cell_event_date());

            }

            if(thisCell.get_cell_event_address().equalsIgnoreCase("02")) {

                txt_subtitle.setText(getString(R.string.ch_3) + " - " + thisCell.get_cell_event_date());

            }

            if(thisCell.get_cell_event_address().equalsIgnoreCase("03")) {

                txt_subtitle.setText(getString(R.string.ch_4) + " - " + thisCell.get_cell_event_date());

            }


            return convertView;
        }
    }
}
