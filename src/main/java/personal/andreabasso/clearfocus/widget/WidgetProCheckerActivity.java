/*
 * Checks whether a user who is placing a widget is pro. It reads the widget id from the launching
 * intent and leaves at once if there is none. A pro user gets RESULT_OK with that id. Anyone else
 * sees a toast, GoProActivity opens, and RESULT_CANCELED is returned with the same id.
 */
package personal.andreabasso.clearfocus.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.widget.Toast;

import personal.andreabasso.clearfocus.GoProActivity;
import personal.andreabasso.clearfocus.ProManager;
import personal.andreabasso.clearfocus.R;

public class WidgetProCheckerActivity extends ActionBarActivity
{
    int mAppWidgetId;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_widget_pro_checker);

        // Zero is AppWidgetManager.INVALID_APPWIDGET_ID, so with no extras at all the check below
        // finishes the activity.
        mAppWidgetId = 0;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if ( extras != null ) {
            mAppWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
        }
        // If they gave us an intent without the widget id, just bail.
        if ( mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ) {
            finish();
            return;
        }

        // The widget id goes back in the result whether the answer is OK or cancelled.
        final Intent resultValue = new Intent();
        resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );

        // setResult and finish run only inside this callback, so the activity stays open on its
        // layout until ProManager reports the user's state.
        new ProManager(this, new ProManager.isUserProListener() {
            @Override
            public void onUserIsProLoaded ( boolean isUserPro ) {
                if ( isUserPro ) {

                    setResult( RESULT_OK, resultValue );
                    finish();

                 } else {

                    Toast.makeText( getApplicationContext(), R.string.widget_user_not_pro, Toast.LENGTH_LONG ).show();

                    Intent intent = new Intent( WidgetProCheckerActivity.this, GoProActivity.class );
                    startActivity( intent );

                    // The result is set before finish, so the caller receives it once
                    // GoProActivity has been started.
                    setResult(RESULT_CANCELED, resultValue );
                    finish();

                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu ) {
        // Returning false shows no options menu.
        return false;
    }

}
