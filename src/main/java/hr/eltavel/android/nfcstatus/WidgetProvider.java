/*
 * Keeps a home-screen widget's image in step with the device's NFC state and makes a tap on it
 * broadcast the OPEN_SETTINGS action. onUpdate reads the adapter once and redraws each given
 * widget id, while refreshWidget takes a state code from IntentReceiver and redraws every instance
 * of this provider at once. Both paths build the same RemoteViews: a click PendingIntent from
 * buildPendingIntent and an image chosen by getImageToSet from a code where 0 means no adapter, 1
 * on, 2 off and 3 any other adapter state.
 */
package hr.eltavel.android.nfcstatus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.RemoteViews;
import android.widget.Toast;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The adapter and state are read once before the loop, so every widget id in this update
        // gets the same image; passing false means a missing adapter also shows a toast.
        final int N = appWidgetIds.length;
        final NfcAdapter nfcAdapter = getNFCAdapter(context, false);
        final int nfcState = getNFCState(context, nfcAdapter);

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            // create a new remote view
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

            // attach an on click listener to open the NFC settings
            remoteViews.setOnClickPendingIntent(R.id.widget_image, buildPendingIntent(context));

            // set the image in the view based on the current NFC state
            remoteViews.setImageViewResource(R.id.widget_image, getImageToSet(nfcState));

            // update the widget view state
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    public static void refreshWidget(Context context, int nfcState){
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

        // attach an on click listener to open the NFC settings
        remoteViews.setOnClickPendingIntent(R.id.widget_image, buildPendingIntent(context));

        remoteViews.setImageViewResource(R.id.widget_image, getImageToSet(nfcState));
        pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes each call return the same PendingIntent, with
     * its extras replaced, rather than a new one.
     */
    public static PendingIntent buildPendingIntent(Context context){
        Intent intent = new Intent();
        intent.setAction("hr.eltavel.nfcstatus.intent.action.OPEN_SETTINGS");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        // Addressing the provider's ComponentName updates every placed instance of the widget,
        // which is why refreshWidget needs no widget ids.
        ComponentName myWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    public static NfcAdapter getNFCAdapter(Context context, boolean hideMsg){
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if(nfcAdapter == null && !hideMsg){
            Toast.makeText(context, R.string.no_nfc_adapter,Toast.LENGTH_SHORT).show();
        }
        return nfcAdapter;
    }

    public static int getNFCState(Context context, NfcAdapter nfcAdapter){
        // A null adapter leaves the code at 0, so the widget shows the no-NFC image.
        int nfcState = 0;
        if(nfcAdapter != null){
            if(nfcAdapter.isEnabled()){
                nfcState = 1;
            }else{
                nfcState = 2;
            }
        }
        return nfcState;
    }

    public static int getImageToSet(int nfcState){
        // ic_launcher stays only for codes outside 0 to 3.
        int image = R.drawable.ic_launcher;
        switch(nfcState){
            // nfc not available on this device
            case 0:{
                image = R.drawable.s0;
                break;
            }
            // nfc available and on
            case 1:{
                image = R.drawable.s1;
                break;
            }
            // nfc available and off
            case 2:{
                image = R.drawable.s2;
                break;
            }
            // IntentReceiver sends 3 for adapter states other than STATE_ON and STATE_OFF, such as
            // turning on or turning off.
            case 3:{
                image = R.drawable.s3;
                break;
            }
        }
        return image;
    }
}
