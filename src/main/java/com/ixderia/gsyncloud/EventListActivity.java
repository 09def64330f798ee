/*
 * Shows the recorded events of the selected car for one of seven days ending today, and keeps a
 * per-car, per-day copy of them. loadDate labels seven date buttons, and getAWSImg hands the
 * chosen day's year, month and day plus the shared list field to dataManager.get_event_list; when
 * lc_handler later gets the event-list message, makeEventListData splits each "time;event;gps"
 * entry, turns coordinates into an address with Geocoder, fills the ListView through
 * EventListAdapter and writes the same rows into the EVENT_HISTORY that dataManager holds.
 * EVENT_HISTORY nests cars, day groups keyed by calDay, and single events, and
 * makeEventHistoryListData can rebuild a day's list from it. Tapping a row packs its fields and
 * the selected date into one semicolon-separated extra and starts EventActivity. onCreate must run
 * loadResources before setListener and loadDate, because both use the view fields without null
 * checks.
 */
package com.ixderia.gsyncloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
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

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventListActivity extends Activity {
    private DataManager dataManager = DataManager.getInstance();                                     //전체 데이터관리 싱글톤 선언
    /**
     * Set to this activity in onCreate and used for the dialogs, the Geocoder, the adapter and the
     * intents, so nothing that needs it may run before onCreate.
     */
    private Context context;

    /* UI관련 변수 */
    private Dialog custom_loading_Dialog;
    /**
     * Shared by ServerReconnectDialog and OkDialog; each dismisses whatever this field holds
     * before replacing it, so opening one of them closes the other.
     */
    private Dialog custom_Dialog;
    /**
     * Overlay with txt_event_list_none that is made visible whenever the selected day has no rows
     * to show, and hidden again once makeEventListData or makeEventHistoryListData has rows.
     */
    private RelativeLayout event_list_none_view;
    private TextView txt_event_list_date_1;
    private TextView txt_event_list_date_2;
    private TextView txt_event_list_date_3;
    private TextView txt_event_list_date_4;
    private TextView txt_event_list_date_5;
    private TextView txt_event_list_date_6;
    private TextView txt_event_list_date_7;
    private TextView txt_event_list_none;
    private LinearLayout btn_event_list_date_1;
    private LinearLayout btn_event_list_date_2;
    private LinearLayout btn_event_list_date_3;
    private LinearLayout btn_event_list_date_4;
    private LinearLayout btn_event_list_date_5;
    private LinearLayout btn_event_list_date_6;
    private LinearLayout btn_event_list_date_7;
    private Button btn_event_list_back;
    private ListView list_view;

    /* 소켓통신 핸들러 */
    private Handler serverHandler = null;                           //로딩 핸들러
    private Handler aws_handler = null;

    /* 변수 */
    private final int
            CMD_SERVER_CONNECTION_ERROR = 0, CMD_SERVER_CONNECTION_ERROR_RECONNECT = 1,
            CMD_GET_EVENT_LIST = 2, CMD_GET_EVENT_LIST_FAIL = 3, CMD_GET_DOWNLOAD_VALUE = 4;

    /**
     * The seven days in "yyyy-MM/dd" form, filled by loadDate: date_7 is today and each lower
     * number is one day earlier, so date_1 is six days ago.
     */
    private String event_list_date_1, event_list_date_2, event_list_date_3, event_list_date_4, event_list_date_5, event_list_date_6, event_list_date_7;
    /**
     * The currently selected day, in the same "yyyy-MM/dd" form; getAWSImg, both list builders and
     * the EventActivity extra all parse or pass this value, so it must be set before any of them
     * runs.
     */
    private String event_list_date;
    /**
     * Rows currently bound to the ListView; each builder replaces it with a new list, and every
     * CELL_INFO gets the list size at the moment it is added as its index, so the index equals its
     * position.
     */
    private ArrayList<CELL_INFO> event_list;

    /* 이벤트 기록 저장 클래스 */
    public static class EVENT_HISTORY implements Serializable {
        /**
         * Null until the first setCarEventData call; deleteCarData, autoCarDelete,
         * autoCarDeleteNoSerial and getCarDayEventCount return early on null, while getSize and
         * getCarDayEventMode read it directly.
         */
        private ArrayList<EVENT_CAR> event_cars;

        public int getSize() {
            return event_cars.size();
        }

        /**
         * Looks for the first car whose serial matches ignoring case and appends the event to it;
         * if no car matches, a new EVENT_CAR is added at the end of event_cars and the event goes
         * into that one, so each serial gets one entry through this method.
         */
        public void setCarEventData(String car_serial_number, int yyyy, int mm, int dd, String hhmmss, String mode, String address, String gps_datas) {
            int car_event_size = 0;
            if (this.event_cars == null) {
                this.event_cars = new ArrayList<>();
            } else car_event_size = this.event_cars.size();

            if (car_event_size > 0) {
                for (int a = 0; a < car_event_size; a++) {
                    if (this.event_cars.get(a).getCarSerial().equalsIgnoreCase(car_serial_number)) {
                        this.event_cars.get(a).setEventData(yyyy, mm, dd, hhmmss, mode, address, gps_datas);
                        return;
                    }
                }
            }

            this.event_cars.add(new EVENT_CAR(car_serial_number));                                                   //해당 carSerial로 새 데이터 추가
            this.event_cars.get(this.event_cars.size() - 1).setEventData(yyyy, mm, dd, hhmmss, mode, address, gps_datas);   //마지막 데이터에 입력
        }

        /**
         * Unlike setCarEventData, the loop does not stop at the first match, so every car entry
         * with this serial loses the whole day group for the given date; serials that match
         * nothing leave the history unchanged.
         */
        public void deleteCarData(String car_serial_number, int yyyy, int mm, int dd) {
            if (this.event_cars == null) return;
            int car_event_size = this.event_cars.size();
            if (car_event_size > 0) {
                for (int a = 0; a < car_event_size; a++) {
                    if (this.event_cars.get(a).getCarSerial().equalsIgnoreCase(car_serial_number)) {
                        this.event_cars.get(a).deleteData(yyyy, mm, dd);
                    }
                }
            }
        }

        /**
         * Walks from the end and, for each car whose serial matches, removes the day group whose
         * key is exactly seven below the given date's key; groups older than that are left in
         * place.
         */
        public void autoCarDelete(String car_serial_number, int yyyy, int mm, int dd) {
            if (this.event_cars == null) return;
            for (int a = this.event_cars.size() - 1; a >= 0; a--) {
                if (this.event_cars.get(a).getCarSerial().equalsIgnoreCase(car_serial_number)) {
                    this.event_cars.get(a).autoDelete(yyyy, mm, dd);
                }
            }
        }

        /**
         * Same pruning as autoCarDelete, applied to every stored car regardless of serial.
         */
        public void autoCarDeleteNoSerial(int yyyy, int mm, int dd) {
            if (this.event_cars == null) return;
            for (int a = this.event_cars.size() - 1; a >= 0; a--) {
                this.event_cars.get(a).autoDelete(yyyy, mm, dd);
            }
        }

        /**
         * Returns -1 when no car has been stored at all, 0 when no car has this serial, and
         * otherwise the count from the first matching car, which may itself be -1 or 0.
         */
        public int getCarDayEventCount(String car_serial_number, int yyyy, int mm, int dd) {
            if (this.event_cars == null) return -1;

            int car_event_size = this.event_cars.size();
            int car_event_cnt = 0;
            if (car_event_size > 0) {
                for (int a = 0; a < car_event_size; a++) {
                    if (this.event_cars.get(a).getCarSerial().equalsIgnoreCase(car_serial_number)) {
                        return this.event_cars.get(a).getDayEventCount(yyyy, mm, dd);
                    }
                }
            }
            return car_event_cnt;
        }

        /**
         * Every matching car is visited and the last match's answer wins; mode picks the field (0
         * time, 1 event code, 2 address, 3 GPS), and null comes back when no match has an entry at
         * index.
         */
        public String getCarDayEventMode(String car_serial_number, int index, int mode, int yyyy, int mm, int dd) {
            String data = null;

            int car_event_size = this.event_cars.size();
            if (car_event_size > 0) {
                for (int a = 0; a < car_event_size; a++) {
                    if (this.event_cars.get(a).getCarSerial().equalsIgnoreCase(car_serial_number)) {
                        data = this.event_cars.get(a).getDayEventMode(index, mode, yyyy, mm, dd);
                    }
                }
            }

            return data;
        }

        /**
         * One car's history: a serial plus day groups, each keyed by calDay so that the same day
         * always lands in the same group.
         */
        private static class EVENT_CAR implements Serializable {
            private String car_serial;
            private ArrayList<EVENT_GROUP> event_group;
            /**
             * Month lengths used only by calDay; February is fixed at 29, which keeps every day of
             * every year on a distinct key.
             */
            private static final int monthday[] = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

            EVENT_CAR(String car_serial) {
                this.car_serial = car_serial;
            }

            public String getCarSerial() {
                return this.car_serial;
            }

            public int getSize() {
                return this.event_group.size();
            }

            /**
             * The date is turned into a calDay key first; the event is appended to the first group
             * with that key, or to a new group added at the end when none exists, so groups stay
             * in the order their days were first seen.
             */
            public void setEventData(int yyyy, int mm, int dd, String hhmmss, String mode, String address, String gps_datas) {
                int event_size = 0;
                if (this.event_group == null) {
                    this.event_group = new ArrayList<EVENT_GROUP>();
                } else event_size = this.event_group.size();
                int dYYYYMMDD = calDay(yyyy, mm, dd);

                if (event_size > 0) {
                    for (int a = 0; a < event_size; a++) {
                        if (this.event_group.get(a).getDate2int() == dYYYYMMDD) {
                            this.event_group.get(a).setData(hhmmss, mode, address, gps_datas);
                            return;
                        }
                    }
                }

                this.event_group.add(new EVENT_GROUP(dYYYYMMDD));                                   //해당 날짜로 새로운 데이터 생성
                this.event_group.get(this.event_group.size() - 1).setData(hhmmss, mode, address, gps_datas);    //해당 날짜 데이터에 입력
            }

            /**
             * Reads event_group without a null check, so it relies on setEventData having run for
             * this car, which is the case for every car created through setCarEventData.
             */
            public void deleteData(int yyyy, int mm, int dd) {
                int event_size = this.event_group.size();
                int dYYYYMMDD = calDay(yyyy, mm, dd);
                if (event_size > 0) {
                    // 삭제 중 인덱스가 밀리지 않도록 뒤에서부터 검사
                    for (int a = event_size - 1; a >= 0; a--) {
                        if (this.event_group.get(a).getDate2int() == dYYYYMMDD) {
                            this.event_group.remove(a);
                        }
                    }
                }
            }

            /**
             * Example: for 2024-03-05 the key is 740849 and del_time is 740842, the key of
             * 2024-02-27; because keys run on within a year and continue across years, subtracting
             * 7 also lands on a day in the previous month or year.
             */
            public void autoDelete(int yyyy, int mm, int dd) {
                int del_time = calDay(yyyy, mm, dd) - 7;
                for (int a = this.event_group.size() - 1; a >= 0; a--) {
                    if (this.event_group.get(a).getDate2int() == del_time) {
                        this.event_group.remove(a);
                    }
                }
            }

            /**
             * Returns -1 when this car has no groups list yet, the size of the first group with
             * the matching key, or 0 when no group has that key.
             */
            public int getDayEventCount(int yyyy, int mm, int dd) {
                if (this.event_group == null) return -1;
                int event_size = this.event_group.size();
                int get_count = 0;

                int dYYYYMMDD = calDay(yyyy, mm, dd);
                if (event_size > 0) {
                    for (int a = 0; a < event_size; a++) {
                        if (this.event_group.get(a).getDate2int() == dYYYYMMDD) {
                            return this.event_group.get(a).getSize();
                        }
                    }
                }
                return get_count;
            }

            public String getDayEventMode(int index, int mode, int yyyy, int mm, int dd) {
                int event_size = this.event_group.size();
                String data = null;

                int dYYYYMMDD = calDay(yyyy, mm, dd);
                if (event_size > 0) {
                    for (int a = 0; a < event_size; a++) {
                        // Only a group holding more than index entries answers; if none does,
                        // data stays null.
                        if (this.event_group.get(a).getDate2int() == dYYYYMMDD && this.event_group.get(a).getSize() > index) {
                            // Any mode other than 0 to 3 leaves data unchanged, so it stays null
                            // unless an earlier matching group already set it.
                            switch (mode) {
                                case 0:
                                    data = this.event_group.get(a).getEventTime(index);
                                    break;
                                case 1:
                                    data = this.event_group.get(a).getEvent(index);
                                    break;
                                case 2:
                                    data = this.event_group.get(a).getEventAddress(index);
                                    break;
                                case 3:
                                    data = this.event_group.get(a).getEventGps(index);
                                    break;
                            }
                        }
                    }
                }
                return data;
            }

            /**
             * Turns a date into one int key used by setEventData, deleteData, autoDelete and the
             * read methods to find a day group.
             */
            private int calDay(int yyyy, int mm, int dd) {
                int dYYYYMMDD = 0;
                // mm is the month, 1 to 12; only the months before it are added.
                for (int a = 0; a < mm - 1; a++) {
                    dYYYYMMDD += monthday[a];
                }

                // Each month counts its full table length, with February at 29 and a year at 366,
                // so the result is a key that orders and groups days rather than a calendar day
                // count. Example: yyyy=10, mm=2, dd=3 gives 10*366 + 31 + 3 = 3694.
                return yyyy * 366 + (dYYYYMMDD + dd);
            }

            /**
             * One day's events in the order they were added; date2int is the calDay key the owning
             * EVENT_CAR matches on.
             */
            private static class EVENT_GROUP implements Serializable {
                private int date2int;
                private ArrayList<EVENT_CLOUD> event_cloud;

                EVENT_GROUP(int date2int) {
                    this.date2int = date2int;
                }

                /**
                 * Creates the list on first use; groups made through setEventData get their first
                 * entry immediately, so getSize can read the list without a null check.
                 */
                public void setData(String event_time, String event, String address, String gps) {
                    if (this.event_cloud == null) {
                        this.event_cloud = new ArrayList<EVENT_CLOUD>();
                    }

                    this.event_cloud.add(new EVENT_CLOUD(event_time, event, address, gps));
                }

                public int getDate2int() {
                    return this.date2int;
                }

                public int getSize() {
                    return this.event_cloud.size();
                }

                /**
                 * An index at or past the size gives null; a negative index reaches ArrayList.get,
                 * which throws IndexOutOfBoundsException. The three getters below follow the same
                 * rule.
                 */
                public String getEventTime(int index) {
                    if (this.event_cloud.size() <= index) return null;
                    return this.event_cloud.get(index).getDate();
                }

                public String getEvent(int index) {
                    if (this.event_cloud.size() <= index) return null;
                    return this.event_cloud.get(index).getEvent();
                }

                public String getEventAddress(int index) {
                    if (this.event_cloud.size() <= index) return null;
                    return this.event_cloud.get(index).getAddress();
                }

                public String getEventGps(int index) {
                    if (this.event_cloud.size() <= index) return null;
                    return this.event_cloud.get(index).getGps();
                }

                /**
                 * One stored event; event_time holds the time as makeEventListData formatted it
                 * (HH:MM:SS), and address holds either a geocoded line or the event_wrong text.
                 */
                private static class EVENT_CLOUD implements Serializable {
                    private String event_time, event, address, gps;

                    EVENT_CLOUD(String event_time, String event, String address, String gps) {
                        this.event_time = event_time;
                        this.event = event;
                        this.address = address;
                        this.gps = gps;
                    }

                    public String getDate() {
                        return this.event_time;
                    }

                    public String getEvent() {
                        return this.event;
                    }

                    public String getAddress() {
                        return this.address;
                    }

                    public String getGps() {
                        return this.gps;
                    }
                }
            }
        }
    }

    /* Activity 실행 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadResources, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_event_list);
        context = this;

        // 화면 켜짐 유지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 상태바 컬러 설정
        Window window = getWindow();
        // Clearing the translucent flag and asking the window to draw the system bar backgrounds
        // is what lets setStatusBarColor take effect; 0x00000000 is a fully transparent ARGB
        // color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0x00000000);

        // 이벤트 처리 하는 곳.
        loadResources();
        // Runs after loadResources because each listener is attached to a view field that
        // loadResources fills.
        setListener();

        // 서버 로딩창
        serverLoading();

        // Handles replies by arg1; for the event-list reply arg2 is the result: below zero shows
        // the empty view and an error dialog, zero or above builds the list from the list field.
        // Messages with HANDLE_CMD_LOGIN are taken with no action.
        lc_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == Define.HANDLE_CMD_LOGIN) {
                } else if (msg.arg1 == Define.HANDLE_CMD_GET_EVENT_LIST) {
                    int list_result = msg.arg2;
                    if (list_result < 0) {
                        custom_loading_Dialog.dismiss();
                        event_list_none_view.setVisibility(View.VISIBLE);
                        txt_event_list_none.setText(getString(R.string.popup_none));
                        OkDialog(getString(R.string.status_drive_info_title), getString(R.string.event_list_wrong), "event_list_wrong");
                    } else if (list_result == 0) {
                        makeEventListData();
                        custom_loading_Dialog.dismiss();
                    } else {
                        makeEventListData();
                        custom_loading_Dialog.dismiss();
                    }
                }
                // Returning false lets the Handler's own handleMessage run after this callback, as
                // Handler.Callback defines.
                return false;
            }
        });  //로딩핸들러 함수
        // dataManager gets this handler here and again in onResume, so this activity's handler is
        // the one it holds while the activity is in front.
        dataManager.set_lc_handler(lc_handler);

        // 날짜 동적 생성
        loadDate();
        // loadDate has already made today the selected day, so the today button is drawn as
        // selected to match.
        btn_event_list_date_7.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
        txt_event_list_date_7.setTextColor(Color.WHITE);
    }

    /* Activity를 다시 실행할 때 사용되는 함수 */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, not only in onCreate, so coming back from
        // EventActivity puts this activity's handler back into dataManager.
        dataManager.set_lc_handler(lc_handler);
    }

    /* Activity 소멸 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* 다른 Activity가 실행되면서 가려질 때 사용하는 함수 */
    @Override
    protected void onPause() {
        super.onPause();
        // dataManager saves its state whenever this activity leaves the foreground, which includes
        // any history rows makeEventListData stored.
        dataManager.saveInstanceData(context);

        // Both dialog fields may still be null if no dialog was ever opened, hence the checks.
        if (custom_loading_Dialog != null) custom_loading_Dialog.dismiss();
        if (custom_Dialog != null) custom_Dialog.dismiss();
    }

    /* 다른 Activity를 실행중일 때 사용되는 함수 */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {                                                                          //해당 Activity가 소멸되서 메모리로부터 제거시 사용하는 함수
        // After super.finish, any queued messages on serverHandler are removed and the field
        // cleared, so no pending reply reaches dialogs or views once the activity is finishing.
        super.finish();
        if (serverHandler != null) {
            serverHandler.removeCallbacksAndMessages(null);
            serverHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes straight to finish instead of super.onBackPressed, so the handler cleanup above
        // also runs on back.
        finish();
    }

    /* UI 요소 연결 */
    private void loadResources() {
        // Every lookup here must find its view, because setListener, loadDate and the handlers use
        // these fields without null checks.
        event_list_none_view = (RelativeLayout) findViewById(R.id.event_list_none_view);

        btn_event_list_date_1 = (LinearLayout) findViewById(R.id.btn_event_list_date_1);
        btn_event_list_date_2 = (LinearLayout) findViewById(R.id.btn_event_list_date_2);
        btn_event_list_date_3 = (LinearLayout) findViewById(R.id.btn_event_list_date_3);
        btn_event_list_date_4 = (LinearLayout) findViewById(R.id.btn_event_list_date_4);
        btn_event_list_date_5 = (LinearLayout) findViewById(R.id.btn_event_list_date_5);
        btn_event_list_date_6 = (LinearLayout) findViewById(R.id.btn_event_list_date_6);
        btn_event_list_date_7 = (LinearLayout) findViewById(R.id.btn_event_list_date_7);
        btn_event_list_back = (Button) findViewById(R.id.btn_event_list_back);

        txt_event_list_none = (TextView) findViewById(R.id.txt_event_list_none);

        txt_event_list_date_1 = (TextView) findViewById(R.id.txt_event_list_date_1);
        txt_event_list_date_2 = (TextView) findViewById(R.id.txt_event_list_date_2);
        txt_event_list_date_3 = (TextView) findViewById(R.id.txt_event_list_date_3);
        txt_event_list_date_4 = (TextView) findViewById(R.id.txt_event_list_date_4);
        txt_event_list_date_5 = (TextView) findViewById(R.id.txt_event_list_date_5);
        txt_event_list_date_6 = (TextView) findViewById(R.id.txt_event_list_date_6);
        txt_event_list_date_7 = (TextView) findViewById(R.id.txt_event_list_date_7);
        list_view = (ListView) findViewById(R.id.event_list);

    }

    /* 클릭 리스너 */
    private void setListener() {
        // The back button finishes the same way as the system back key.
        btn_event_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Button n calls loadDateBtn(n), so button 1 is the oldest day and button 7 is today,
        // matching the event_list_date_n fields.
        btn_event_list_date_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDateBtn(1);
            }
        });

        btn_event_list_date_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDateBtn(2);
            }
        });

        btn_event_list_date_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDateBtn(3);
            }
        });

        btn_event_list_date_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDateBtn(4);
            }
        });

        btn_event_list_date_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDateBtn(5);
            }
        });

        btn_event_list_date_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDateBtn(6);
            }
        });

        btn_event_list_date_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDateBtn(7);
            }
        });
    }

    /* 날짜값 표출 */
    private void loadDate() {
        // The "-" between year and month and the "/" between month and day let split("-")[1] give
        // the "MM/dd" label and let the parsers split out year, month and day. Example: 2024-03-05
        // becomes "2024-03/05" and its button reads "03/05".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM/dd");
        // Starts from the current local date and time; only the date part survives the format.
        Calendar cal = Calendar.getInstance();


        event_list_date_7 = format.format(cal.getTime());
        txt_event_list_date_7.setText(event_list_date_7.split("-")[1]);
        // Today is the default selection, so the first fetch asks for today's events.
        event_list_date = event_list_date_7;

        // Each step moves back one day, and Calendar.add carries across month and year ends.
        // Example: from 2024-03-01 the next value is "2024-02/29".
        cal.add(Calendar.DATE, -1);
        event_list_date_6 = format.format(cal.getTime());
        txt_event_list_date_6.setText(event_list_date_6.split("-")[1]);

        cal.add(Calendar.DATE, -1);
        event_list_date_5 = format.format(cal.getTime());
        txt_event_list_date_5.setText(event_list_date_5.split("-")[1]);

        cal.add(Calendar.DATE, -1);
        event_list_date_4 = format.format(cal.getTime());
        txt_event_list_date_4.setText(event_list_date_4.split("-")[1]);

        cal.add(Calendar.DATE, -1);
        event_list_date_3 = format.format(cal.getTime());
        txt_event_list_date_3.setText(event_list_date_3.split("-")[1]);

        cal.add(Calendar.DATE, -1);
        event_list_date_2 = format.format(cal.getTime());
        txt_event_list_date_2.setText(event_list_date_2.split("-")[1]);

        cal.add(Calendar.DATE, -1);
        event_list_date_1 = format.format(cal.getTime());
        txt_event_list_date_1.setText(event_list_date_1.split("-")[1]);

        // 이벤트 목록 불러오기
        getAWSImg();
    }

    /* 선택한 날짜 버튼 표시 후 해당 날짜 이벤트 불러오기 */
    private void loadDateBtn(int num) {
        // Shows a fresh loading dialog and a new serverHandler before any fetch starts.
        serverLoading();

        // All seven buttons are reset to the unselected look first, so only the chosen one is
        // highlighted afterwards.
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

        // A num outside 1 to 7 leaves every button unselected and event_list_date unchanged, and
        // the fetch below still runs for the previous day.
        if (num == 1) {
            event_list_date = event_list_date_1;
            btn_event_list_date_1.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_1.setTextColor(Color.WHITE);
        } else if (num == 2) {
            event_list_date = event_list_date_2;
            btn_event_list_date_2.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_2.setTextColor(Color.WHITE);
        } else if (num == 3) {
            event_list_date = event_list_date_3;
            btn_event_list_date_3.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_3.setTextColor(Color.WHITE);
        } else if (num == 4) {
            event_list_date = event_list_date_4;
            btn_event_list_date_4.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_4.setTextColor(Color.WHITE);
        } else if (num == 5) {
            event_list_date = event_list_date_5;
            btn_event_list_date_5.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_5.setTextColor(Color.WHITE);
        } else if (num == 6) {
            event_list_date = event_list_date_6;
            btn_event_list_date_6.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_6.setTextColor(Color.WHITE);
        } else if (num == 7) {
            event_list_date = event_list_date_7;
            btn_event_list_date_7.setBackground(getResources().getDrawable(R.drawable.btn_event_list_date_style));
            txt_event_list_date_7.setTextColor(Color.WHITE);
        }

        // 이벤트 목록 불러오기
        getAWSImg();

    }

    /* 이벤트 목록 불러오기 */
    final ArrayList<String> list = new ArrayList<String>();                                         //서버에서 받은 이벤트 원본 데이터
    /**
     * Splits event_list_date into numbers. Example: "2024-03/05" gives year 2024, month 3 and day
     * 5, since parseInt reads "03" as 3 and "05" as 5.
     */
    private void getAWSImg() {
        int year = Integer.parseInt(event_list_date.split("-")[0]);
        int month = Integer.parseInt((event_list_date.split("-")[1]).split("/")[0]);
        int day = Integer.parseInt((event_list_date.split("-")[1]).split("/")[1]);
        // The list is cleared before the request because dataManager.get_event_list is given this
        // same list, and makeEventListData later reads whatever it holds.
        list.clear();

        // Asks for the events of the car at dataManager's selected index, identified by its
        // serial, on the chosen day.
        dataManager.get_event_list(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), year, month, day, list);
    }

    /* GPS 점검 */
    private boolean bNullGPS(String gps_datas) {
        // True for empty text, "(null)", or anything that does not split into exactly two
        // comma-separated parts. Examples: "37.5,127.0" gives false; "1,2,3" gives true; "37.5,"
        // gives true because split drops the trailing empty part; ",127.0" gives false because the
        // leading empty part is kept.
        return gps_datas.equalsIgnoreCase("") || gps_datas.equalsIgnoreCase("(null)") || gps_datas.length() == 0
                || gps_datas.split(",").length != 2;
    }

    /* 핸들러 */
    private Handler lc_handler;

    /* 통신로딩창 수행 함수 */
    private void serverLoading() {
        // LoadingDialog dismisses any loading dialog still showing before it opens the new one.
        LoadingDialog();
        // Each call replaces serverHandler; arg1 is compared with the CMD_ constants, and every
        // handled case dismisses the loading dialog before showing its result.
        serverHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1) {
                    case CMD_SERVER_CONNECTION_ERROR:
                        custom_loading_Dialog.dismiss();
                        OkDialog(getString(R.string.server_connection_error_title), getString(R.string.server_connection_error), "server_connection_error");
                        break;

                    case CMD_SERVER_CONNECTION_ERROR_RECONNECT:
                        custom_loading_Dialog.dismiss();
                        ServerReconnectDialog();
                        break;

                    case CMD_GET_EVENT_LIST:
                        // The list is built before the loading dialog is dismissed, matching the
                        // order lc_handler uses.
                        makeEventListData();
                        custom_loading_Dialog.dismiss();
                        break;

                    // The empty view is shown under the error dialog, so the screen stays in the
                    // no-events state after the dialog closes.
                    case CMD_GET_EVENT_LIST_FAIL:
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

    private void makeEventListData() {
        // A new row list is made on every call, so rows from an earlier day are not carried into
        // this one.
        event_list = new ArrayList<>();
        final int event_list_size = list.size();
        int row_count = 0;

        // With no entries, the method returns before the adapter is set and before the stored
        // history is touched.
        if (event_list_size == 0) {
            event_list_none_view.setVisibility(View.VISIBLE);
            txt_event_list_none.setText(getString(R.string.popup_none));
            return;
        }

        event_list_none_view.setVisibility(View.GONE);
        // The day's rows are stored again below, so what an earlier load stored goes first.
        dataManager.get_event_history().deleteCarData(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(),
                Integer.parseInt(event_list_date.split("-")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[1]));

        for (int lst_idx = 0; lst_idx < event_list_size; lst_idx++) {
            // Each entry must split on ";" into exactly three parts: six-digit time, event code
            // and "lat,lon"; anything else is skipped. Example: "143005;02;37.5,127.0" passes,
            // while "143005;02;" splits into two parts because the trailing empty part is dropped.
            if (list.get(lst_idx).split(";").length == 3) {
                String s_hhmmss = list.get(lst_idx).split(";")[0];
                String event = list.get(lst_idx).split(";")[1];
                String gps = list.get(lst_idx).split(";")[2];

                // Example: a time of "1430" fails this check and the entry adds no row.
                if (s_hhmmss.length() == 6) {                                                       //이벤트 시간 점검
                    if (!event.equalsIgnoreCase("00") && !event.equalsIgnoreCase("09")) {           //일반/주차 이벤트 생략

                        // Example: "143005" becomes "14:30:05"; this formatted value is what the
                        // row, the history and the EventActivity extra all carry.
                        s_hhmmss = s_hhmmss.substring(0, 2) + ":" + s_hhmmss.substring(2, 4) + ":" + s_hhmmss.substring(4, 6);

                        // Entries without a usable coordinate pair still get a row, with the
                        // event_wrong text in place of an address.
                        if (bNullGPS(gps)) {
                            this.event_list.add(new CELL_INFO(this.event_list.size(), s_hhmmss, event, getString(R.string.event_wrong), gps));
                            ++row_count;
                        } else {
                            // 주소 검색 (an empty first coordinate is left unparsed and caught below)
                            double gps1 = gps.split(",")[0].equalsIgnoreCase("") ? 0 : Double.parseDouble(gps.split(",")[0]);
                            // Parsed without a guard because bNullGPS has already ensured exactly
                            // two parts, and split keeps no empty trailing part, so the second
                            // part is never empty here.
                            double gps2 = Double.parseDouble(gps.split(",")[1]);

                            // GPS 오류시 문자 지정
                            if (gps.split(",")[0].equalsIgnoreCase("") && !gps.split(",")[1].equalsIgnoreCase("")) {
                                this.event_list.add(new CELL_INFO(this.event_list.size(), s_hhmmss, event, getString(R.string.event_wrong), gps));
                                ++row_count;
                            } else if (gps1 <= 90 && gps1 >= -90 && gps2 <= 180 && gps2 >= -180) {
                                Geocoder gCoder = new Geocoder(context);
                                // This local list hides the list field only inside this branch;
                                // the loop header and its split calls still read the field.
                                List<Address> list = null;
                                try {
                                    // Asks for up to 10 addresses and uses the first line of the
                                    // first one. A null or empty result or an IOException falls
                                    // back to the event_wrong text and still adds the row.
                                    list = gCoder.getFromLocation(gps1, gps2, 10);

                                    if (list != null && list.size() > 0) {
                                        this.event_list.add(new CELL_INFO(this.event_list.size(), s_hhmmss, event, list.get(0).getAddressLine(0), gps));
                                    } else {
                                        this.event_list.add(new CELL_INFO(this.event_list.size(), s_hhmmss, event, getString(R.string.event_wrong), gps));
                                    }
                                    ++row_count;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    this.event_list.add(new CELL_INFO(this.event_list.size(), s_hhmmss, event, getString(R.string.event_wrong), gps));
                                    ++row_count;
                                }

                            } else {
                                this.event_list.add(new CELL_INFO(this.event_list.size(), s_hhmmss, event, getString(R.string.event_wrong), gps));
                                ++row_count;
                            }
                        }

                        // Every branch above that completes adds exactly one row, so the last
                        // element of event_list is this entry's row, and its address (geocoded or
                        // event_wrong) is what the history stores under the car's serial and the
                        // selected day.
                        dataManager.get_event_history().setCarEventData(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(),
                                Integer.parseInt(event_list_date.split("-")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[1]),
                                s_hhmmss, event, this.event_list.get(this.event_list.size() - 1).get_cell_event_address(), gps);
                    }
                }
            }
        }

        // row_count goes up once per added row, so zero here means every entry was filtered out,
        // and the empty view is shown over the empty adapter.
        if (row_count == 0) {
            event_list_none_view.setVisibility(View.VISIBLE);
            txt_event_list_none.setText(getString(R.string.popup_none));
        }
        // The adapter gets listview_detail as its resource id, but getView inflates listview_event
        // itself, so that id does not shape the rows.
        EventListAdapter dataAdapter = new EventListAdapter(context, R.layout.listview_detail, this.event_list);
        list_view.setAdapter(dataAdapter);

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item's cell_index is used to look it up again in event_list; since
                // the index equals its position at creation, this returns the same cell.
                CELL_INFO tempFocusCell = (CELL_INFO) parent.getAdapter().getItem(position);

                Intent intent = new Intent(context, EventActivity.class);
                // The extra is "time;event;address;gps;date". Example:
                // "14:30:05;02;<address>;37.5,127.0;2024-03/05". An address containing ";" would
                // add fields to this string.
                intent.putExtra("EVENT_DATA", event_list.get(tempFocusCell.get_cell_index()).get_cell_event_date() + ";"
                        + event_list.get(tempFocusCell.get_cell_index()).get_cell_event() + ";"
                        + event_list.get(tempFocusCell.get_cell_index()).get_cell_event_address() + ";"
                        + event_list.get(tempFocusCell.get_cell_index()).get_cell_event_gps() + ";"
                        + event_list_date);
                startActivityForResult(intent, 0);
            }
        });
    }

    /* 저장된 이벤트 기록으로 리스트 생성 */
    private void makeEventHistoryListData() {
        // Builds the list from the stored EVENT_HISTORY instead of the server reply, and writes
        // nothing back to the history.
        event_list = new ArrayList<>();

        // A result of -1 (no car stored yet, or no groups for this car) is not zero, so it passes
        // the check below, the loop runs zero times, and an empty adapter is set with the empty
        // view hidden.
        int event_list_size = this.dataManager.get_event_history().getCarDayEventCount(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(),
                Integer.parseInt(event_list_date.split("-")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[1]));

        if (event_list_size == 0) {
            event_list_none_view.setVisibility(View.VISIBLE);
            txt_event_list_none.setText(getString(R.string.popup_none));
            return;
        }

        event_list_none_view.setVisibility(View.GONE);

        // Each stored entry is read with four calls, one per mode: 0 time, 1 event code, 2
        // address, 3 GPS.
        for (int a = 0; a < event_list_size; a++) {
            String s_hhmmss = this.dataManager.get_event_history().getCarDayEventMode(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), a, 0, Integer.parseInt(event_list_date.split("-")[0]),
                    Integer.parseInt((event_list_date.split("-")[1]).split("/")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[1]));
            String s_event = this.dataManager.get_event_history().getCarDayEventMode(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), a, 1, Integer.parseInt(event_list_date.split("-")[0]),
                    Integer.parseInt((event_list_date.split("-")[1]).split("/")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[1]));
            String cell_event_address = this.dataManager.get_event_history().getCarDayEventMode(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), a, 2, Integer.parseInt(event_list_date.split("-")[0]),
                    Integer.parseInt((event_list_date.split("-")[1]).split("/")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[1]));
            String s_gps = this.dataManager.get_event_history().getCarDayEventMode(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), a, 3, Integer.parseInt(event_list_date.split("-")[0]),
                    Integer.parseInt((event_list_date.split("-")[1]).split("/")[0]), Integer.parseInt((event_list_date.split("-")[1]).split("/")[1]));

            // The same 00 and 09 exclusion as makeEventListData; because each row takes
            // event_list.size() as its index, indexes stay contiguous even when entries are
            // skipped.
            if (!s_event.equalsIgnoreCase("00") && !s_event.equalsIgnoreCase("09")) {
                this.event_list.add(new CELL_INFO(this.event_list.size(), s_hhmmss, s_event, cell_event_address, s_gps));
            }
        }
        // Uses the same adapter and click handling as makeEventListData, so rows built from
        // history open EventActivity with the same extra layout.
        EventListAdapter dataAdapter = new EventListAdapter(context, R.layout.listview_detail, this.event_list);
        list_view.setAdapter(dataAdapter);

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CELL_INFO tempFocusCell = (CELL_INFO) parent.getAdapter().getItem(position);

                Intent intent = new Intent(context, EventActivity.class);
                intent.putExtra("EVENT_DATA", event_list.get(tempFocusCell.get_cell_index()).get_cell_event_date() + ";"
                        + event_list.get(tempFocusCell.get_cell_index()).get_cell_event() + ";"
                        + event_list.get(tempFocusCell.get_cell_index()).get_cell_event_address() + ";"
                        + event_list.get(tempFocusCell.get_cell_index()).get_cell_event_gps() + ";"
                        + event_list_date);
                startActivityForResult(intent, 0);
            }
        });
    }

    /* 로딩창 함수 */
    private void LoadingDialog() {
        // Any loading dialog still open is closed first, so repeated calls do not stack dialogs;
        // the empty button callback and setCancelable(false) mean it only closes through dismiss
        // calls in this class.
        if (this.custom_loading_Dialog != null) this.custom_loading_Dialog.dismiss();
        this.custom_loading_Dialog = new Dialog(context, 0, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int nClickBtn) {

            }
        });
        this.custom_loading_Dialog.setMsg(getString(R.string.popup_loading));
        this.custom_loading_Dialog.setCancelable(false);
        this.custom_loading_Dialog.setProgressBarMax();
        this.custom_loading_Dialog.setProgressBar(0);
        this.custom_loading_Dialog.show();
    }

    /* 통신 재시도 팝업창 */
    private void ServerReconnectDialog() {
        // Closes whichever dialog custom_Dialog holds before opening the reconnect prompt.
        if (this.custom_Dialog != null) this.custom_Dialog.dismiss();
        this.custom_Dialog = new Dialog(context, 1, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int nClickBtn) {
                // Callback value 1 disconnects the manager socket and finishes the activity; value
                // 2 calls serverLoading, which shows the loading dialog and replaces
                // serverHandler.
                switch (nClickBtn) {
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
        this.custom_Dialog.setTitle(getString(R.string.server_connection_error_title));
        this.custom_Dialog.setMsg(getString(R.string.server_connection_error_reconnect));
        this.custom_Dialog.setBtnCancel(getString(R.string.popup_no));
        this.custom_Dialog.setBtnOk(getString(R.string.popup_yes));
        this.custom_Dialog.setCancelable(true);
        this.custom_Dialog.show();
    }

    /* 확인버튼 팝업창 */
    private void OkDialog(String title, String body, final String dialog_mode) {
        // Closes whichever dialog custom_Dialog holds before this one replaces it.
        if (this.custom_Dialog != null) this.custom_Dialog.dismiss();
        this.custom_Dialog = new Dialog(context, 2, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int nClickBtn) {
                switch (nClickBtn) {
                    case 2:
                        // Only the modes "server_connection_error" and "no_log_info" disconnect
                        // and finish; other modes such as "event_list_wrong" take no action in
                        // this callback.
                        if (dialog_mode.equalsIgnoreCase("server_connection_error") || dialog_mode.equalsIgnoreCase("no_log_info")) {
                            dataManager.getManagerSocket().disconnect();
                            finish();
                        }
                        break;
                }
            }
        });
        this.custom_Dialog.setTitle(title);
        this.custom_Dialog.setMsg(body);
        this.custom_Dialog.setBtnOk(getString(R.string.popup_ok));
        this.custom_Dialog.setCancelable(false);
        this.custom_Dialog.show();
    }

    /* 이벤트 리스트 셀 정보 */
    public static final class CELL_INFO {
        /**
         * Position of the row in event_list when it was created; both click handlers use it to
         * find the row again.
         */
        private int cell_index;
        /**
         * Holds the time of day in HH:MM:SS form, not a date; the selected date travels separately
         * as event_list_date.
         */
        private String cell_event_date;
        private String cell_event;
        /**
         * Either the first address line from the Geocoder, the event_wrong text, or whatever the
         * history stored for the row.
         */
        private String cell_event_address;
        private String cell_event_gps;

        CELL_INFO(int cell_index, String cell_event_date, String cell_event, String cell_event_address, String cell_event_gps) {
            this.cell_index = cell_index;
            this.cell_event_date = cell_event_date;
            this.cell_event = cell_event;
            this.cell_event_address = cell_event_address;
            this.cell_event_gps = cell_event_gps;
        }

        public int get_cell_index() {
            return this.cell_index;
        }

        public String get_cell_event() {
            return this.cell_event;
        }

        public String get_cell_event_address() {
            return this.cell_event_address;
        }

        public String get_cell_event_date() {
            return this.cell_event_date;
        }

        public String get_cell_event_gps() {
            return this.cell_event_gps;
        }
    }

    /* 이벤트 리스트 어댑터 */
    class EventListAdapter extends ArrayAdapter<CELL_INFO> {
        /**
         * This context hides the activity's field of the same name inside the adapter; both refer
         * to the activity here, since the adapter is built with it.
         */
        private Context context;
        /**
         * Overwritten on every getView call, so it only holds the cell of the row bound last.
         */
        private CELL_INFO thisCell;
        private ArrayList<CELL_INFO> thisArrayList;

        public EventListAdapter(Context context, int resourceId, ArrayList<CELL_INFO> object) {
            super(context, resourceId, object);
            this.thisArrayList = object;
            this.context = context;
        }

        /**
         * Always inflates a new listview_event row: convertView is assigned and then replaced, so
         * recycled rows are not reused.
         */
        private View getInflaterView(View convertView) {
            View view = convertView;
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_event, null);
            return view;
        }

        /**
         * Binds one row: picks a label and icon from the event code, then sets the address as
         * title and "label - time" as subtitle.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 해당 위치의 이벤트 정보를 새로 inflate한 View에 표시
            this.thisCell = getItem(position);

            View inflateView = getInflaterView(convertView);
            String strEvent = "";
            ImageView imgEvent = inflateView.findViewById(R.id.img_event);

            // The stored code is compared, ignoring case, with "0" followed by each Define
            // constant; the first match picks the label and icon, and a code matching none gets
            // Event_Unknown with ic_none.
            if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_NORMAL)) {
                strEvent = getString(R.string.Event_Normal);
                imgEvent.setImageResource(R.mipmap.ic_normal);
            } else if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_EMERGENCY)) {
                strEvent = getString(R.string.Event_Emergency);
                imgEvent.setImageResource(R.mipmap.ic_emergency);
            } else if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_IMPACT)) {
                strEvent = getString(R.string.Event_Impact);
                imgEvent.setImageResource(R.mipmap.ic_impact);
            } else if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_OVERSPEED)) {
                strEvent = getString(R.string.Event_OverSpeed);
                imgEvent.setImageResource(R.mipmap.ic_over_speed);
            } else if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_SUDDENSTOP)) {
                strEvent = getString(R.string.Event_SuddenStop);
                imgEvent.setImageResource(R.mipmap.ic_sudden_stop);
            } else if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_ACCELERATEFAST)) {
                strEvent = getString(R.string.Event_AccelerateFast);
                imgEvent.setImageResource(R.mipmap.ic_sudden_start);
            } else if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_PARKING_ON)) {
                strEvent = getString(R.string.Event_ParkingModeEnter);
                imgEvent.setImageResource(R.mipmap.ic_parking_start);
            } else if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_PARKING_OFF)) {
                strEvent = getString(R.string.Event_ParkingModeLeave);
                imgEvent.setImageResource(R.mipmap.ic_parking_off);
            } else if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_MOTION)) {
                strEvent = getString(R.string.Event_Motion);
                imgEvent.setImageResource(R.mipmap.ic_motion_detection);
            } else if (this.thisCell.get_cell_event().equalsIgnoreCase("0" + Define.EVENT_PARKING)) {
                strEvent = getString(R.string.Event_Parking);
                imgEvent.setImageResource(R.mipmap.ic_parking);
            } else {
                strEvent = getString(R.string.Event_Unknown);
                imgEvent.setImageResource(R.mipmap.ic_none);
            }

            // 이벤트 주소와 이벤트 종류 + 시간 표시
            TextView txtMenuTitle = (TextView) inflateView.findViewById(R.id.menu_title);
            // The title line shows the address text as stored in the cell, including the
            // event_wrong text for rows without a usable location.
            txtMenuTitle.setText(this.thisCell.get_cell_event_address());

            TextView txtMenuSubTitle = (TextView) inflateView.findViewById(R.id.menu_subtitle);
            // Example: a row with time "14:30:05" shows its event label, then " - 14:30:05".
            txtMenuSubTitle.setText(strEvent + " - " + this.thisCell.get_cell_event_date());

            return inflateView;
        }
    }
}
