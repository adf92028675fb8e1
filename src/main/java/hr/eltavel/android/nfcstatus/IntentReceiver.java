package hr.eltavel.android.nfcstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;

public class IntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();

        // user clicked on the widget, we show the NFC settings screen
        if(intentAction.equals("hr.eltavel.nfcstatus.intent.action.OPEN_SETTINGS")) {
            // do a check for adapter, if it's not there, we might as well do nothing
            NfcAdapter nfcAdapter = WidgetProvider.getNFCAdapter(context,false);
            // With hideMsg false, a device without NFC gets a toast and no settings screen.
            if (nfcAdapter != null) {
                Intent settingsIntent;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // open the NFC settings screen
                    settingsIntent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                } else {
                    // fallback for versions below Jelly Bean
                    // (it shows the whole generic list of settings, NFC is one of the options listed)
                    settingsIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                }

                // Required because a receiver's Context is not an Activity; without this flag
                // startActivity throws.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            }
        }

        // received when NFC state was changed, trigger a refresh of the widget
        if(intentAction.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
        {
            // A missing extra reads as 0, which matches neither STATE_OFF nor STATE_ON, so it
            // falls to the default and shows image 3.
            final int operationalState = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE,0);
            int translatedState;
            // Maps the adapter state to WidgetProvider's codes: 1 on, 2 off, 3 for transitional
            // states such as turning on or off. Code 0 (no adapter) never comes from here.
            switch(operationalState){
                case NfcAdapter.STATE_OFF:
                    translatedState = 2;
                    break;
                case NfcAdapter.STATE_ON:
                    translatedState = 1;
                    break;
                default:
                    translatedState = 3;
                    break;
            }
            WidgetProvider.refreshWidget(context, translatedState);
        }
    }
}
