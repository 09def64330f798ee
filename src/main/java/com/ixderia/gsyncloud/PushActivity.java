/*
 * Routes a launch from a push notification to the right screen. onCreate gets the DataManager
 * singleton, copies the incoming intent's "EVENT_MSG" string into a "push_data" extra, and starts
 * StatusActivity when a user is logged in or LoginActivity otherwise. It then finishes at once, so
 * this activity never stays on screen. The other lifecycle overrides only call super.
 */
package com.ixderia.gsyncloud;

import androidx.fragment.app.FragmentActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushActivity extends FragmentActivity {

    //intent
    Intent push_intent       = null;

    private Context             context;
    private DataManager dataManager;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_push );

        context = this;
        dataManager = DataManager.getInstance();
        // The no-argument lookup can return null, as this check allows for; the Context overload
        // is then used to obtain a manager before getIsLogin is read.
        if( dataManager == null )
            dataManager = DataManager.getInstance( context );

        //푸시 intent 받기
        push_intent = getIntent();

        if( dataManager.getIsLogin() )
        {
            Intent intent = new Intent( context, StatusActivity.class );
            // getStringExtra returns null when the intent has no "EVENT_MSG", and that null is
            // forwarded as "push_data" unchanged.
            intent.putExtra( "push_data", push_intent.getStringExtra( "EVENT_MSG" ) );
            startActivity( intent );
        }
        else
        {
            Intent intent = new Intent( context, LoginActivity.class );
            intent.putExtra( "push_data", push_intent.getStringExtra( "EVENT_MSG" ) );
            startActivity( intent );
        }

        // Finishing here removes this pass-through screen, so Back from the started activity does
        // not return to it.
        finish();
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
    }

    public void finish()
    {
        super.finish();
    }
}
