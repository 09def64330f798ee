/*
 * Lets the user register a device by serial number, typed or scanned with a ZXing IntentIntegrator
 * using CustomScannerActivity, together with a plate number. The register button validates in a
 * fixed order: serial not empty, plate not empty, plate at most 8 characters, and no clash with
 * DataManager's car list. Only then does it show a loading dialog, create serverHandler on the UI
 * thread and start a RegisterDevice thread. That thread calls the manager socket and posts a
 * success or fail code in arg1. The handler answers with an OK dialog whose mode string decides
 * what the OK button does. onPause saves DataManager data, dismisses dialogs and drops the
 * handler.
 */
package com.ixderia.gsyncloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class RegisterDeviceActivity extends Activity
{
    private Context context;
    /**
     * Assigned when the activity object is constructed, before onCreate runs.
     */
    private DataManager dataManager = DataManager.getInstance();


    //view
    private Dialog custom_Dialog;                  //다이얼로그
    /**
     * Shown while the registration thread runs; the handler dismisses it on either result, and
     * onPause dismisses it too.
     */
    private Dialog custom_loading_Dialog;          //로딩 다이얼로그


    //layout
    private EditText edit_device;
    private EditText edit_vehicle_num;

    //button
    private Button btn_register_device_back;
    private Button btn_register_device;
    private Button btn_register_device_barcode;

    //handler
    private Handler serverHandler = null;
    /**
     * Result codes travel in Message.arg1, not in what; the handler ignores any other value.
     */
    private final int   CMD_REGISTER_DEVICE         = 0;
    private final int   CMD_REGISTER_DEVICE_FAIL    = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);

        context = this;

        //화면 꺼짐 방지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        //status bar
        Window window = getWindow();
        // A status bar colour only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, so both flags are adjusted before the transparent
        // colour is applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
        window.setStatusBarColor( Color.TRANSPARENT );


        //레이아웃 로딩
        loadResources();

        //각 레이아웃에 따른 리스너 설정
        setListener();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Instance data is saved each time the activity leaves the foreground, not only when it is
        // destroyed.
        dataManager.saveInstanceData( context );

        if( custom_Dialog != null )
            custom_Dialog.dismiss();
        if( custom_loading_Dialog != null )
            custom_loading_Dialog.dismiss();
        if( serverHandler != null )
        {
            // Discards result messages already queued, so no dialog is built for a paused screen.
            // Pressing register again creates a fresh handler in serverLoading.
            serverHandler.removeCallbacksAndMessages( null );
            serverHandler = null;
        }


    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    public void finish()
    {
        super.finish();

    }

    /**
     * 바코드 스캐너 결과 처리
     *
     * @param requestCode 요청 코드
     * @param resultCode  결과 코드
     * @param data        결과 데이터
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // A cancelled scan returns a non-OK code and leaves the serial field as it was.
        if( resultCode == RESULT_OK )
        {
            IntentResult result = IntentIntegrator.parseActivityResult( requestCode, resultCode, data );

            // 바코드 번호값 출력
            edit_device.setText( result.getContents() );


        }
    }


    /**
     * 백버튼 처리
     */
    @Override
    public void onBackPressed()
    {


        // Finishing without setResult leaves the caller with the default cancelled result; only
        // the success dialog sets Define.RESULT_LOGIN.
        finish();
    }


    private void loadResources()
    {
        edit_device = findViewById( R.id.edit_device );
        edit_vehicle_num = findViewById( R.id.edit_vehicle_num );

        //버튼
        btn_register_device_back                = findViewById( R.id.btn_register_device_back );
        btn_register_device                     = findViewById( R.id.btn_register_device );
        btn_register_device_barcode               = findViewById( R.id.btn_register_device_barcode );

    }

    private void setListener()
    {
        //뒤로가기
        btn_register_device_back.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        } );


        //디바이스 등록하기
        btn_register_device.setOnClickListener(  new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Comparing with "" is an emptiness test, so whitespace-only input passes this
                // check.
                if( edit_device.getText().toString().equalsIgnoreCase( "" ) )
                {
                    OkDialog( getString( R.string.register_device_title ),
                            getString( R.string.register_device_placeholder ) ,
                            "add_device" );
                    return;
                }
                else if( edit_vehicle_num.getText().toString().equalsIgnoreCase( "" ) )
                {
                    OkDialog( getString( R.string.register_device_title ),
                            getString( R.string.register_device_vehicle_placeholder ) ,
                            "add_vehicle_num" );
                    return;
                }
                else if( edit_vehicle_num.getText().toString().length() > 8 )
                {
                    // length() counts UTF-16 characters: "AB123456" (8) passes, while "AB1234567"
                    // (9) stops here.
                    OkDialog( getString( R.string.settings_plate_num ),
                            getString( R.string.register_device_vehicle_input_8 ) , "add_vehicle_num" );
                    return;
                }
                else
                {
                    //기기 중복 검사
                    for( int i = 0; i < dataManager.getCarInfoArrayList().size(); i ++ ){
                        // Each stored car is checked case-insensitively, serial first and then
                        // plate. The first match shows its message and aborts, so "sn001" is
                        // rejected when "SN001" is already stored.
                        if( edit_device.getText().toString().equalsIgnoreCase( dataManager.getCarInfoArrayList().get( i ).get_sn() ) )
                        {
                            OkDialog( getString( R.string.register_device_title ),
                                    getString( R.string.register_device_sn_used) ,
                                    "add_device");
                            return;
                        }
                        else if( edit_vehicle_num.getText().toString().equalsIgnoreCase( dataManager.getCarInfoArrayList().get( i ).get_plate_num() ) )
                        {
                            OkDialog( getString( R.string.register_device_title ),
                                    getString( R.string.register_device_vehicle_used) ,
                                    "add_vehicle_num");
                            return;
                        }
                    }


                    // The handler must exist before the thread starts, because the thread reads
                    // serverHandler after the server call returns.
                    serverLoading();

                    new RegisterDevice().start();
                }


            }
        } );


        //바코드 스캐너
        btn_register_device_barcode.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                onScanner();
            }
        } );

    }

    /**
     * The scan result comes back through onActivityResult, which writes it into the serial field.
     */
    private void onScanner()
    {
        // 바코드 스캔하기
        IntentIntegrator integrator = new IntentIntegrator( this );
        integrator.setBeepEnabled( false );
        integrator.setCaptureActivity( CustomScannerActivity.class );
        integrator.initiateScan();
    }

    private void serverLoading()
    {
        //로딩창 생성
        LoadingDialog();

        //핸들러 생성
        serverHandler = new Handler( new Handler.Callback()
        {
            @Override
            public boolean handleMessage( Message msg )
            {
                switch ( msg.arg1 )
                {
                    case CMD_REGISTER_DEVICE:
                        custom_loading_Dialog.dismiss();
                        OkDialog( getString( R.string.register_device_title ), getString( R.string.register_device_success_msg ), "device_add_success" );

                        break;

                    case CMD_REGISTER_DEVICE_FAIL:
                        custom_loading_Dialog.dismiss();
                        OkDialog( getString( R.string.register_device_title ), getString( R.string.register_device_fail_msg ), "device_add_fail" );

                        break;

                    default:
                        break;
                }
                // Returning false passes the message on to the Handler's own handleMessage, which
                // does nothing for a plain Handler.
                return false;
            }
        } );
    }


    /**
     * Runs the blocking socket call off the UI thread and reports back only through serverHandler.
     */
    class RegisterDevice extends Thread
    {
        @Override
        public void run()
        {

            // The serial is sent upper-case and the plate lower-case, together with the logged-in
            // user's email.
            String _sn = edit_device.getText().toString().toUpperCase();
            String _plate = edit_vehicle_num.getText().toString().toLowerCase();
            int result = dataManager.getManagerSocket().RegisterDevice( dataManager.get_user_email(), _sn, _plate );

            // onPause clears serverHandler on the UI thread; a result that arrives after it is
            // dropped like the queued ones.
            Handler handler = serverHandler;
            if( handler == null )
                return;

            // Zero from the socket call means success; any other value, negative ones included, is
            // reported as a failure.
            if( result == 0 )
            {
                Message msg = handler.obtainMessage();
                msg.arg1 = CMD_REGISTER_DEVICE;
                handler.sendMessage( msg );
            }
            else
            {
                Message msg = handler.obtainMessage();
                msg.arg1 = CMD_REGISTER_DEVICE_FAIL;
                handler.sendMessage( msg );
            }

        }

    }


    /**
     * Any earlier loading dialog is dismissed first, so only one is ever referenced. Type 0 is
     * built with an empty button callback and a progress bar reset to 0.
     */
    private void LoadingDialog()
    {
        if( custom_loading_Dialog != null )
            custom_loading_Dialog.dismiss();

        custom_loading_Dialog = new Dialog( context, 0, new Dialog.onClickCustomButton()
        {
            @Override
            public void onClickButton( int which )
            {

            }
        } );
        custom_loading_Dialog.setMsg( getString( R.string.popup_loading ) );
        custom_loading_Dialog.setCancelable( false );
        custom_loading_Dialog.setProgressBarMax( );
        custom_loading_Dialog.setProgressBar( 0 );
        custom_loading_Dialog.show();
    }

    /**
     * Type 2 dialog with a single OK button, reported to the callback as which == 2.
     */
    private void OkDialog( String Title, String str_msg, String dialog_mode  )
    {
        if( custom_Dialog != null )
            custom_Dialog.dismiss();

        custom_Dialog = new Dialog ( context, 2, new Dialog.onClickCustomButton()
        {
            @Override
            public void onClickButton( int which )
            {
                // 확인 버튼
                if( which == 2 )
                {
                    // Success sets Define.RESULT_LOGIN before finishing, so the launching screen
                    // receives that code. "add_device" and "add_vehicle_num" move focus back to
                    // the field at fault; "device_add_fail" and other modes do nothing here.
                    if( dialog_mode.equalsIgnoreCase( "device_add_success" ) )
                    {
                        setResult( Define.RESULT_LOGIN );
                        finish();
                    }
                    else if( dialog_mode.equalsIgnoreCase( "add_device" ) )
                    {
                        edit_device.requestFocus();
                    }
                    else if( dialog_mode.equalsIgnoreCase( "add_vehicle_num" ) )
                    {
                        edit_vehicle_num.requestFocus();
                    }
                }

            }
        } );
        custom_Dialog.setTitle( Title );
        custom_Dialog.setMsg( str_msg );
        custom_Dialog.setBtnOk( getString( R.string.popup_ok ) );
        custom_Dialog.setCancelable( false );
        custom_Dialog.show();
    }

}
