/*
 * Handles an install-referrer broadcast by passing it to the Tag Manager receiver, storing the
 * referrer and a fresh random id in private preferences, then posting both with the package name
 * to a server endpoint on a background task. The fields carry the URL, body and pending broadcast
 * from onReceive to the task, whose onPostExecute finishes the broadcast.
 */
package com.telmezo.thcalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tagmanager.InstallReferrerReceiver;

import java.net.URLEncoder;
import java.util.UUID;

public class AppInstallTrackersReceiver extends BroadcastReceiver {
	private static final String TAG = "InstallReferrerReceiver";
	private String	Referrer_PostURL, Referrer_PostParam, Referrer_Response;
	private PendingResult Referrer_PendingResult;
	
	@Override
    public void onReceive(Context context, Intent intent) {
		try {
			InstallReferrerReceiver irr = new InstallReferrerReceiver();
			irr.onReceive(context, intent);
			
			CommonFunction.Install_Referrer = intent.getStringExtra("referrer");
			
			// The random id is both saved locally and sent, so the server's record can be matched
			// to this install.
			String Referrer_Response_Unique_Id = UUID.randomUUID().toString();
			SharedPreferences Pref_Referrer = context.getSharedPreferences("Prefs_Install_Referrer", Context.MODE_PRIVATE);
			SharedPreferences.Editor Edit_Referrer = Pref_Referrer.edit();
			Edit_Referrer.putString("Install_Referrer", CommonFunction.Install_Referrer);
			Edit_Referrer.putString("Install_Referrer_Response", Referrer_Response_Unique_Id);
			// commit writes synchronously, so both values are stored before the network post
			// starts.
			Edit_Referrer.commit();
			
			Log.d("CustomInstallTrackers", "[Referrer]: " + CommonFunction.Install_Referrer);
			
			Referrer_PostURL = CommonFunction.Decrypt(CommonFunction.Feed_Info_URL) + "referrer/";
			Referrer_PostParam = 
					"referrer=" + URLEncoder.encode(CommonFunction.Install_Referrer, "UTF-8")
						+ "&Package_Name=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
					+ "&referrer_unique_id=" + URLEncoder.encode(Referrer_Response_Unique_Id, "UTF-8");
			
			// goAsync must be called before the task starts so the broadcast stays open past
			// onReceive.
			Referrer_PendingResult = goAsync();
			new Post_Referrer_Info().execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private class Post_Referrer_Info extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
        	try {
        		Referrer_Response = CommonFunction.excute_Post(Referrer_PostURL, Referrer_PostParam).toString();
            	Log.i("Referrer_Response", "Referrer_Response: " + Referrer_Response);
            	return Referrer_Response;
        	} catch (Exception e) {
        		Log.i("Referrer_Response", "Exception: " + e.toString());
        		// On failure "0" is returned; onPostExecute still runs, so the pending result is
        		// finished either way.
        		return "0";
			}
        }
        protected void onPostExecute(String result) {
        	Referrer_PendingResult.finish();
        }
	}
}
