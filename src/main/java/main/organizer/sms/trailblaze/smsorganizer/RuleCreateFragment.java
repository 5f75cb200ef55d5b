/*
 * Shows a form for defining a message rule inside SMSOrgMainActivity, which it hides the floating
 * button of and takes its fragment manager from. When the view is created it reads the folder list
 * from the database into a spinner, or hides that spinner when there are none. The action
 * spinner's position decides whether the folder spinner or the delete-permanently checkbox is
 * shown. Pressing Create validates the inputs and builds a RuleBean, which is stored through
 * SMSOrgDBUtil and, when requested, run at once against existing messages. The fragment then
 * removes itself and pops the back stack.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerExecuteActions.ExecuteRules;
import main.organizer.sms.trailblaze.smsorganizerUtil.RuleBean;

/**
 * Fragment for display of create rule layout
 */

public class RuleCreateFragment extends Fragment {

    FloatingActionButton floatActionButton;
    FragmentManager fm;
    EditText ruleName;
    EditText ruleDelay;
    CheckBox checkBox;
    EditText addressCondition;
    EditText msgContentCondition;
    Spinner actionssSpinner;
    Spinner foldersSpinner;
    CheckBox deletePerm;
    /**
     * Set on every action selection; position 2 shows the folder spinner and position 1 the
     * delete-permanently checkbox.
     */
    int actionSpinnerSelectedPosition; // 2 - move
    String action;
    Context ctx;
    /**
     * Set once from the folder query's row count, and read when the move action is chosen.
     */
    boolean haveFolders = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires the host to be SMSOrgMainActivity; hosting this fragment in any other
        // activity fails here with ClassCastException.
        SMSOrgMainActivity parentActivity = (SMSOrgMainActivity) getActivity();
        parentActivity.setTitle("Create Rule");

        floatActionButton = parentActivity.getFab();
        floatActionButton.setVisibility(View.INVISIBLE);

        fm = parentActivity.getMyFragmentManager();
        ctx= getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.rule_create_layout, container, false);
        ruleName = (EditText) view.findViewById(R.id.ruleName);
        ruleDelay = (EditText) view.findViewById(R.id.ruleDelay);
        checkBox = (CheckBox) view.findViewById(R.id.CheckBoxResponse);
        addressCondition = (EditText) view.findViewById(R.id.ruleAddressContainsText);
        msgContentCondition = (EditText) view.findViewById(R.id.messageContentCondition);




        actionssSpinner = (Spinner) view.findViewById(R.id.spinnerActions);
        Button createRule = (Button) view.findViewById(R.id.CreateRule);
        createRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRule();

            }
        });

        foldersSpinner = (Spinner) view.findViewById(R.id.spinnerFolder);
        deletePerm = (CheckBox) view.findViewById(R.id.checkBoxDelPerm);

        SMSOrgDBUtil sMSOrgDBUtil = new SMSOrgDBUtil();
        Cursor folderNames = sMSOrgDBUtil.getFolderList(ctx);
        // With folders present, the cursor stays open because the adapter reads from it. Its NAME
        // column fills each spinner row, and the cursor is closed only in the empty case.
        if(folderNames.getCount()>0){
            haveFolders = true;
            String[] columns = new String[]{"NAME"};
            int[] to = new int[]{android.R.id.text1};
            SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, folderNames, columns, to, 0);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            foldersSpinner.setAdapter(mAdapter);

        }
        else {
            foldersSpinner.setVisibility(View.GONE);
            haveFolders = false;
            folderNames.close();
        }


        actionssSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                actionSpinnerSelectedPosition = position;
                action = parentView.getItemAtPosition(position).toString();

                // Choosing the move action without any folders shows a toast and keeps the folder
                // spinner hidden, so no folder can be chosen.
                if(position==2){
                    if(haveFolders){
                        foldersSpinner.setVisibility(View.VISIBLE);
                        deletePerm.setVisibility(View.GONE);
                    }
                    else {
                        Toast.makeText(ctx, "Create folders to use 'Move To Folder' Actions", Toast.LENGTH_LONG).show();
                        foldersSpinner.setVisibility(View.GONE);
                    }

                }
                else if(position==1){
                    foldersSpinner.setVisibility(View.GONE);
                    deletePerm.setVisibility(View.VISIBLE);
                }
                else if(position==0){
                    foldersSpinner.setVisibility(View.GONE);
                    deletePerm.setVisibility(View.GONE);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });



        return view;
    }

    private void createRule(){

        // The checks run in order and stop at the first failure, each showing its own toast: a
        // name is required, then an address or content condition, then an action other than the
        // action0 placeholder.
        if((ruleName.getText() == null || ruleName.getText().toString().length()<1)){
            Toast.makeText(ctx, "Please provide a rule name ", Toast.LENGTH_SHORT).show();
        }

        else if((addressCondition.getText() == null || addressCondition.getText().toString().length()<1) && (msgContentCondition.getText() == null || msgContentCondition.getText().toString().length()<1)){
            Toast.makeText(ctx, "Please provide either Sender's Name/Message Content ", Toast.LENGTH_SHORT).show();
        }

        else if(actionssSpinner.getSelectedItem() == null ||actionssSpinner.getSelectedItem().toString().equals(ctx.getString(R.string.action0))){
            Toast.makeText(ctx, "Please select an action", Toast.LENGTH_SHORT).show();
        }

        else {
            RuleBean ruleBean = new RuleBean();
            ruleBean.setName(ruleName.getText().toString());
            ruleBean.setAddressContainsText(addressCondition.getText().toString());
            ruleBean.setContentContainsText(msgContentCondition.getText().toString());
            ruleBean.setAction(actionssSpinner.getSelectedItem().toString());
            ruleBean.setDeletePerm((deletePerm.isChecked()?1:0));

            // The folder spinner's selected item is the adapter's cursor, moved to the chosen row,
            // so the name is read from its NAME column. With no folders the spinner has no adapter
            // and this step is skipped.
            if(foldersSpinner!=null && foldersSpinner.getSelectedItem()!=null && foldersSpinner.getSelectedItem().toString()!=null && foldersSpinner.getSelectedItem().toString().length()>0){
                Cursor theCursor = (Cursor) foldersSpinner.getSelectedItem();
                String folderName = theCursor.getString(theCursor.getColumnIndex("NAME"));
                ruleBean.setFolderName(folderName);
            }

            // A blank delay leaves the bean's default. Otherwise Integer.valueOf parses the text,
            // so "5" gives 5, while text that is not an integer throws NumberFormatException.
            if(ruleDelay.getText().toString() !=null && ruleDelay.getText().toString().length()>0){
                String ruleDelayVal = ruleDelay.getText().toString();
                ruleBean.setRuleDelay(Integer.valueOf(ruleDelayVal));
            }

            ruleBean.setApplyExisting(checkBox.isChecked());

            SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
            smsOrgDBUtil.createRule(ruleBean,ctx);

            // The rule is saved before it runs, so running it against existing messages uses a
            // rule already in the database.
            if(ruleBean.isApplyExisting()){
                ExecuteRules er = new ExecuteRules();
                er.executeRule(ctx,ruleBean,true);
            }

            // The fragment removes itself and pops the back stack, returning to the screen it was
            // opened from.
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
            getFragmentManager().popBackStack();

        }


    }



}
