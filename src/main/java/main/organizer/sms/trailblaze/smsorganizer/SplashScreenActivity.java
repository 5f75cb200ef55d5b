/*
 * Runs the first-launch setup in a background AsyncTask. The task copies the device's messages
 * into the app database and creates the Inbox, Sent and OTPs folders plus the default folders. It
 * then adds an "OTP" rule that moves messages containing "OTP" into OTPs, also for existing
 * messages, and runs the rules once. On success postSetupCode stores the firstTime preference,
 * refreshes the registered observers and closes the activity. On failure the database helper's
 * reCreate is called, an error toast is shown and the activity finishes.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDB;
import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerExecuteActions.ExecuteRules;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.RuleBean;

/**
 *  activity class for first time creation of the app post installation
 */
public class SplashScreenActivity extends Activity {
    /**
     * Holds the activity itself; the background task uses it for every database call.
     */
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ctx = this;

        try{
            SetupUtilAsyncTask setupUtilAsyncTask = new SetupUtilAsyncTask();
            if(setupUtilAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
                finish();
            }
            else{
                setupUtilAsyncTask.execute();
            }

        }
        catch(Exception e){
            Toast.makeText(ctx, "Some error occurred during setup. Please try again by re-installing the app", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    public void onResume(){
        super.onResume();

    }

    /**
     * A non-static inner class, so it reads the outer activity's ctx and getString directly.
     */
    public class SetupUtilAsyncTask extends AsyncTask<Void, Void, Boolean> {
        protected Boolean doInBackground(Void... voids) {
            Boolean success = false;
            try {
                SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
                smsOrgDBUtil.copyAllMessagesToApplication(ctx);

                smsOrgDBUtil.createSetUpFolder("Inbox", null, ctx);
                smsOrgDBUtil.createSetUpFolder("Sent", null, ctx);
                smsOrgDBUtil.createSetUpFolder("OTPs", null, ctx);
                //populate predefined folder
                smsOrgDBUtil.populateDefaultFolders(ctx);

                //add predefined rule OTP, moving OTP messages to the OTPs folder
                RuleBean ruleBean = new RuleBean();
                ruleBean.setName("OTP");
                ruleBean.setContentContainsText("OTP");
                ruleBean.setAction(getString(R.string.action_move_to_folder));
                ruleBean.setFolderName("OTPs");
                // Marks the rule for messages already in the database, i.e. those copied at the
                // start of this task.
                ruleBean.setApplyExisting(true);

                smsOrgDBUtil.createRule(ruleBean, ctx);
                ExecuteRules er = new ExecuteRules();
                // Runs the stored rules once over the copied messages, which includes the OTP rule
                // just created.
                er.executeNoRefresh(ctx);
                success = true;
            }
            catch(Exception e){
                Log.e("SMSOrganizer", "main.organizer.sms.trailblaze.smsorganizer", e);
                // Any exception in the steps above reaches this handler, which calls reCreate on
                // the shared database before finishing.
                SMSOrgDB.getSmsOrganizerDbHelper(ctx).reCreate(SMSOrgDB.getSISQLiteDatabase(ctx));
                getActivity().finish();
            }

            // Stays false unless every step above completed without an exception.
            return success;
        }

        /**
         * Runs on the UI thread, which is why the toast is shown here rather than in
         * doInBackground.
         */
        protected void onPostExecute(Boolean success) {
            if(success){
                postSetupCode();
            }
            else{
                Toast.makeText(ctx, "Some error occurred during setup. Please try again by re-installing the app", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }

        }
    }

    public void postSetupCode(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the flag is stored before the activity finishes.
        editor.putBoolean("firstTime", true);
        editor.commit();
        // The lists opened before the setup show its messages.
        SmsOrgObservers.getSmsOrgObserverInst().refreshObservers(this);

        finish();
    }

    /**
     * Returns this activity so the inner task can call finish on it.
     */
    private Activity getActivity(){
        return this;
    }

}
