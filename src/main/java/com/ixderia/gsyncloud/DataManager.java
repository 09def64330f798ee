/*
 * Holds app-wide state in one shared instance: login and auto-login settings, the token, the
 * current car, image file paths and the connector used to fetch event and video data.
 * getInstance(Context) creates it on first use by reading "setting.dat" from app-private storage,
 * and saveInstanceData writes it back with Java serialization. Only non-transient fields survive
 * that round trip; transient ones come back as 0, false or null after a load and must be set
 * again. The list and download calls forward to a LocalConnector, so initLocalConnector has to run
 * before any of them.
 */
package com.ixderia.gsyncloud;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataManager implements Serializable {
    private static final String INSTANCE_SAVE_DATA_FILENAME = "setting.dat";

    //멤버 변수 선언
    transient ManagerSocket ms;
    private transient int deviceWidth = 0;
    private transient int deviceHeight = 0;
    private String fcmToken;

    //login
    private boolean is_login = false;

    /**
     * Written into each saved file; if it differs from the value in the file, readObject throws
     * and loadInstanceData returns null, so getInstance starts from a fresh instance.
     */
    private static final long serialVersionUID = 9090343773391798948L;
    /**
     * volatile so a thread that sees a non-null reference also sees the fully built object, which
     * the double-checked lock in getInstance relies on.
     */
    private static volatile DataManager uniqueInstance = null;


    //for auto login
    private boolean auto_login;
    private String user_email;
    private String user_pwd;
    private transient int car_num;

    //for car select spinner
    private transient int selected_car_idx;
    private transient ArrayList<ArrayAdapters.CarInfo> carInfoArrayList;

    //for current car info
    private transient String car_group;
    private transient String user;
    private transient String driver;
    private transient String phone_num;
    private transient String device;

    private transient String live_ip_port;
    private transient String model_info;
    private transient String parking_location;

    //local connector
    private transient LocalConnector lc;

    private transient int b_use_cloud;

    //event info for push
    private transient boolean push_on_event; //push 받은 이벤트 여부
    private transient String push_message;   //push 받은 메시지
    private transient Date push_on_time;     //push 받은 시간
    private transient boolean push_refresh;  //push 관련해서 listview 갱신시 필요

    private transient String rear_file_path;
    private transient String front_file_path;
    private transient String ch3_file_path;
    private transient String ch4_file_path;

    /**
     * Not transient, so it is written to setting.dat; its value must be serializable or null for
     * saveInstanceData to succeed.
     */
    private EventListActivity.EVENT_HISTORY event_history;
    public static DataManager getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from loading twice.
        if(uniqueInstance == null) {
            synchronized(DataManager.class) {
                if(uniqueInstance == null) {
                    uniqueInstance = loadInstanceData(context);
                }

                // Covers a missing, empty or unreadable settings file, each of which makes
                // loadInstanceData return null.
                if(uniqueInstance == null)
                    uniqueInstance = new DataManager();
            }
        }
        return uniqueInstance;
    }

    /**
     * Returns null until getInstance(Context) has run once in this process.
     */
    public static DataManager getInstance() {
        return uniqueInstance;
    }

    /**
     * Overwrites setting.dat with the current non-transient fields; failures are only logged, so
     * callers cannot tell whether the save worked.
     */
    public void saveInstanceData(Context context) {
        ObjectOutputStream objectOutput;
        try{
            //open file
            FileOutputStream fileOutput = context.openFileOutput(INSTANCE_SAVE_DATA_FILENAME,Context.MODE_PRIVATE);
            BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOutput);
            objectOutput = new ObjectOutputStream(bufferedOut);
            //write object
            objectOutput.writeObject(this);
            //close object
            objectOutput.close();
            //close file
            fileOutput.close();
        } catch (Exception e) {
            Log.e("test", e.getMessage());
        }
    }
    private static DataManager loadInstanceData(Context context) {
        DataManager instance_temp = null;
        ObjectInputStream objectInput;
        FileInputStream fileInput;
        BufferedInputStream bufferedInputStream;
        try{
            //open file
            fileInput = context.openFileInput(INSTANCE_SAVE_DATA_FILENAME);
            bufferedInputStream = new BufferedInputStream(fileInput);

            //if file is empty, return null object
            if(bufferedInputStream.available()<=0)
            {
                fileInput.close();
                return instance_temp;
            }

            //read object
            objectInput = new ObjectInputStream(bufferedInputStream);
            instance_temp = (DataManager)objectInput.readObject();

            //close object
            objectInput.close();
            //close file
            fileInput.close();
        } catch(Exception e) {
            // Any failure, such as a missing file, a version mismatch or corrupt data, yields null
            // instead of an exception.
            return instance_temp;
        }
        return instance_temp;
    }

    public void get_video_list(String serial_no, int year, int month, int day, ArrayList<String> file_list)
    {
        // lc stays null until initLocalConnector runs; this call and the other connector calls
        // depend on that order.
        lc.get_video_list(serial_no, year, month, day, file_list);
    }

    public void initLocalConnector(Handler lc_handler, String id, String pw){
        // Passes the socket currently held in ms, so setManagerSocket belongs before this call.
        lc = new LocalConnector(ms, lc_handler, id, pw);
    }

    public void set_lc_handler(Handler lc_handler){
        lc.set_lc_handler(lc_handler);
    }

    public void get_event_list(String serial_no, int year, int month, int day, ArrayList<String> file_list){
        lc.get_event_list(serial_no, year, month, day, file_list);
    }

    public void get_event_image(String serial_no, int year, int month, int day, String filename, int ch){
        lc.download_file(serial_no, year, month, day, filename, ch);
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public void setDeviceHeight(int deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    public void setManagerSocket(ManagerSocket oSocket) {
        ms = oSocket;
    }

    public ManagerSocket getManagerSocket() {
        return ms;
    }

    //set token value
    public void set_fcmToken(String token){
        this.fcmToken = token;
    }

    //get token value
    public String get_fcmToken(){
        return this.fcmToken;
    }

    public boolean getIsLogin() {
        return this.is_login;
    }

    public void setIsLogin(boolean flag){
        this.is_login = flag;
    }

    public void set_auto_login(boolean flag){
        this.auto_login = flag;
    }

    public boolean get_auto_login(){
        return this.auto_login;
    }

    /**
     * car_num is transient, so of these three only the email and password persist across a save
     * and load.
     */
    public void set_user_info(String email, String pwd, int car_num){
        this.user_email = email;
        this.user_pwd= pwd;
        this.car_num = car_num;
    }

    public String get_user_email(){
        return this.user_email;
    }

    public void set_user_pwd(String pwd){
        this.user_pwd = pwd;
    }

    public String get_user_pwd(){
        return this.user_pwd;
    }

    public void setCarInfoArrayList(ArrayList<ArrayAdapters.CarInfo> list){
        this.carInfoArrayList = list;
    }

    public ArrayList<ArrayAdapters.CarInfo> getCarInfoArrayList(){
        return carInfoArrayList;
    }

    public void set_selected_car_idx(int idx){
        this.selected_car_idx = idx;
    }

    public int get_selected_car_idx(){
        return this.selected_car_idx;
    }

    /**
     * Also overwrites b_use_cloud, the same value that set_use_cloud sets on its own.
     */
    public void set_car_info(String user, String group, String driver, String phone, String device, int use_cloud){
        this.user = user;
        this.car_group = group;
        this.driver = driver;
        this.phone_num = phone;
        this.device = device;
        this.b_use_cloud = use_cloud;
    }

    public String get_car_group() {
        return car_group;
    }

    public String get_user() {
        return user;
    }

    public String get_driver() {
        return driver;
    }

    public String get_phone_num() {
        return phone_num;
    }

    public String get_device() {
        return device;
    }

    public void set_live_ip_port(String live_ip_port){
        this.live_ip_port = live_ip_port;
    }

    public String get_live_ip_port(){
        return this.live_ip_port;
    }

    public void set_model_info(String model){
        this.model_info = model;
    }

    public String get_model_info(){
        return this.model_info;
    }

    public void set_use_cloud(int flag){
        this.b_use_cloud = flag;
    }

    public int get_use_cloud(){
        return this.b_use_cloud;
    }

    public void set_parking_location(String p_loc){
        this.parking_location = p_loc;
    }

    public String get_parking_location(){
        return this.parking_location;
    }

    public String get_front_file_path(){
        // A null path, as right after a load, is replaced by an empty string and stored, so
        // callers compare without a null check; the rear, third and fourth channel getters do the
        // same.
        if(this.front_file_path == null)
            this.front_file_path = "";

        return this.front_file_path;
    }

    public void set_front_file_path(String path){
        this.front_file_path = path;
    }

    public String get_rear_file_path(){
        if(this.rear_file_path == null)
            this.rear_file_path = "";
        return this.rear_file_path;
    }

    public String get_3ch_file_path(){
        if(this.ch3_file_path == null)
            this.ch3_file_path = "";
        return this.ch3_file_path;
    }

    public String get_4ch_file_path(){
        if(this.ch4_file_path == null)
            this.ch4_file_path = "";
        return this.ch4_file_path;
    }

    public void set_rear_file_path(String path){
        this.rear_file_path = path;
    }

    public void set_3ch_file_path(String path){
        this.ch3_file_path = path;
    }

    public void set_4ch_file_path(String path){
        this.ch4_file_path = path;
    }

    public void set_event_history(EventListActivity.EVENT_HISTORY _event_history){
        this.event_history = _event_history;
    }

    public EventListActivity.EVENT_HISTORY get_event_history(){
        return this.event_history;
    }
}
