/*
 * Shows one stored rule read-only. It takes the rule's name and id from the fragment arguments and
 * uses the name as the activity title. It queries the rule with SMSOrgDBUtil.getRuleInfo and
 * copies the first row's columns into the layout's labels, looked up by position: 0 address
 * condition, 1 body text, 2 action, 3 delete-permanently flag, 4 folder name, 5 delay, 6
 * applied-to-existing value. If the query returns no rows, the labels keep whatever text the
 * layout gives them.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;

public class RuleViewFragment extends Fragment {

    /**
     * Starts as "" rather than null, so the title and query get a string even when no arguments
     * are set; ruleId stays null in that case.
     */
    String ruleName = "";
    String ruleId;

    Context ctx;
    FragmentManager fm;

    FloatingActionButton floatActionButton;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final Bundle bundle = getArguments();
        if(bundle != null){
            ruleName = bundle.getString("ruleName", "");
            // Falls back to "1" when the bundle holds no ruleId entry.
            ruleId = bundle.getString("ruleId", "1");

        }

        //set the title to rule name
        SMSOrgMainActivity parentActivity = ((SMSOrgMainActivity)getActivity());
        if(ruleName != null) {
            parentActivity.setTitle(ruleName);
        }
        else{
            parentActivity.setTitle(R.string.app_name);
        }
        // The button and fragment manager belong to SMSOrgMainActivity, so this fragment only
        // works when that activity hosts it; the cast above fails under any other host.
        floatActionButton = parentActivity.getFab();
        fm = parentActivity.getMyFragmentManager();
        // The application context, not the activity, is used for string lookups and the database
        // query.
        ctx = getActivity().getApplicationContext();


        View view = inflater.inflate(R.layout.rule_view_layout, container, false);


        // The shared button is hidden here; RulesListViewFragment makes it visible again when it
        // builds its view.
        floatActionButton.setVisibility(View.INVISIBLE);


        SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
        Cursor cursor = smsOrgDBUtil.getRuleInfo(ruleName, ruleId, ctx);
        // Only the first row is read, even if the query returns several.
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            TextView addressConditionView = (TextView)view.findViewById(R.id.addressConditionView);
            TextView addressConditionContentView = (TextView)view.findViewById(R.id.addressConditionContentView);

            TextView msgTextConditionView = (TextView)view.findViewById(R.id.msgTextConditionView);
            TextView msgTextConditionContentView = (TextView)view.findViewById(R.id.msgTextConditionContentView);

            TextView actionsView = (TextView)view.findViewById(R.id.actionsView);

            TextView delPermView = (TextView)view.findViewById(R.id.deleteperm);
            TextView folderView = (TextView)view.findViewById(R.id.folderView);
            TextView ruleDelayView = (TextView)view.findViewById(R.id.ruleDelayValue);
            TextView appliedToExistingMessages = (TextView)view.findViewById(R.id.appliedExistingMsgValue);

            addressConditionView.setText(ctx.getString(R.string.condition_address));
            addressConditionContentView.setText(cursor.getString(0));          //set address condition content

            msgTextConditionView.setText(ctx.getString(R.string.condition_body));
            msgTextConditionContentView.setText(cursor.getString(1));          // set msg text

            String action = cursor.getString(2);
            actionsView.setText(action);                         //set action taken on rule messages

            // The action text is compared with the localized delete string, so stored actions must
            // use the same resource text. Delete rules show the permanent flag and hide the
            // folder; every other action shows column 4 as the folder and hides the flag.
            if(action.equals(ctx.getString(R.string.action_delete))){
                folderView.setVisibility(View.INVISIBLE);
                // Only 1 counts as Yes; 0 or any other value shows No.
                if(cursor.getInt(3) == 1){
                    delPermView.setText("Delete permanently: Yes");
                    delPermView.setVisibility(View.VISIBLE);
                }
                else{
                    delPermView.setText("Delete permanently: No");
                    delPermView.setVisibility(View.VISIBLE);
                }
            }
            else{
                folderView.setText(cursor.getString(4));
                folderView.setVisibility(View.VISIBLE);
                delPermView.setVisibility(View.INVISIBLE);
            }

            ruleDelayView.setText(cursor.getString(5));

            // Any positive value counts as Yes, for example 1 or 3; 0 or a negative value shows
            // No.
            if(cursor.getInt(6) > 0){
                appliedToExistingMessages.setText("Yes");
            }
            else{
                appliedToExistingMessages.setText("No");
            }

        }
        // Closed whether or not a row was found; the labels already hold the strings read from it.
        cursor.close();

        return view;
    }

}
