/*
 * Lists every stored rule in a grid and turns the shared floating button into an add-rule button.
 * populateRulesList binds the cursor from getRuleList to the grid, mapping NAME and _id into two
 * text views of each cell. A tap reads the name and id back from the cell and asks
 * SMSOrgMainActivity to open the rule view. A long press opens a popup whose delete item removes
 * the rule and calls populateRulesList again. That rebuild closes the previous cursor and installs
 * new listeners. Opening the create and view screens is left to the host activity.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;

public class RulesListViewFragment extends Fragment {

    /**
     * Set in onCreateView and read later by the click listeners, so onCreateView must run before
     * any of them fire.
     */
    SMSOrgDBUtil smsOrgDBUtil;
    Context ctx;
    FloatingActionButton floatActionButton;
    SMSOrgMainActivity parentActivity;
    GridView gridView;
    FragmentManager fm;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        parentActivity = ((SMSOrgMainActivity)getActivity());
        parentActivity.setTitle("Rules");
        smsOrgDBUtil = new SMSOrgDBUtil();

        floatActionButton = parentActivity.getFab();
        fm = parentActivity.getMyFragmentManager();
        ctx = getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.rules_list_view_layout, container, false);

        gridView = (GridView)view.findViewById(R.id.gridview);


        floatActionButton.setImageResource(android.R.drawable.ic_input_add);
        floatActionButton.setVisibility(View.VISIBLE);
        floatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A result of 1 means the rule limit is reached and only a toast is shown; any
                // other value opens the create screen.
                if(smsOrgDBUtil.checkRuleCreateValidity(ctx) == 1){
                    Toast.makeText(ctx, "You have exceeded maximum number of rules", Toast.LENGTH_LONG).show();

                }
                else {
                    startRuleCreateFragment();
                }

            }
        });

        populateRulesList();

        return view;
    }

    public void populateRulesList(){
        // Declared final so the long-press listener can read the rows; getString(0) there is the
        // id and getString(1) the name.
        final Cursor cursor = smsOrgDBUtil.getRuleList(ctx);
        gridView.setVisibility(View.VISIBLE);
        // Flags 0 turns off automatic requery, so the list only changes when this method runs
        // again. The cursor must include an _id column, which CursorAdapter requires.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(ctx, R.layout.rules_list_view_grid_element, cursor, new String[]{"NAME", "_id"}, new int[]{R.id.rule_name, R.id.rule_id}, 0);
        // The cursor of the list this rebuild replaces is released.
        if (gridView.getAdapter() != null) {
            ((SimpleCursorAdapter) gridView.getAdapter()).getCursor().close();
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cast relies on each grid cell's root view being a LinearLayout.
                LinearLayout gridElement = (LinearLayout)v;
                TextView ruleNameView = (TextView)gridElement.findViewById(R.id.rule_name);
                TextView ruleidView = (TextView)gridElement.findViewById(R.id.rule_id);
                startRuleViewFragment(ruleNameView.getText().toString(), ruleidView.getText().toString());
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid positions match cursor rows one to one, so moving to position selects the
                // pressed rule.
                cursor.moveToPosition(position);
                final String ruleName = cursor.getString(1);
                final String ruleId = cursor.getString(0);



                PopupMenu popup = new PopupMenu(parentActivity, v);



                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.rule_folder_long_press, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {

                        // Only the delete item is handled; any other item does nothing but is
                        // still reported as handled.
                        switch (item.getItemId()) {
                            case R.id.deleteRuleOrFolder:
                                smsOrgDBUtil.deleteRule(ctx, ruleName, ruleId);
                                // The rebuild closes this listener's cursor, but it also installs
                                // new listeners bound to the fresh cursor, so the closed one is
                                // not read again.
                                populateRulesList();
                        }
                        return true;
                    }
                });
                popup.show();
                // Returning true consumes the long press, so the normal tap listener does not also
                // open the rule view.
                return true;
            }
        });


    }

    public void startRuleCreateFragment(){
        ((SMSOrgMainActivity)getActivity()).startRuleCreateFragment();
    }

    public void startRuleViewFragment(String ruleName, String ruleId){
        ((SMSOrgMainActivity)getActivity()).startRuleViewFragment(ruleName, ruleId);

    }

    public void onDestroy(){
        if(gridView != null){
            // Hides the grid when the fragment is destroyed, before the framework teardown in
            // super.
            gridView.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

}
