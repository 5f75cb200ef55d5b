/*
 * Shows a fixed list of help questions and answers inside the main activity. onCreateView sets the
 * title, hides the activity's shared floating action button and finds the list view.
 * onActivityCreated then fills the list, and it relies on that order because populateFAQList uses
 * the list view found in onCreateView. Questions and answers are built as two parallel lists and
 * handed to FAQCustomAdapter together with this fragment.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import main.organizer.sms.trailblaze.smsorganizerUtil.FAQCustomAdapter;

public class FAQFragment extends Fragment {

    Context ctx;

    /**
     * Set in onCreateView. The button belongs to the activity and is shared with other screens, so
     * this fragment only changes its visibility.
     */
    SMSOrgMainActivity parentActivity;
    FloatingActionButton floatActionButton;
    ListView lvMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Handling the Action Bar */
        parentActivity = (SMSOrgMainActivity) getActivity();
        floatActionButton = parentActivity.getFab();
        parentActivity.setTitle("FAQ");

        ctx = getActivity().getApplicationContext();
        final View view = inflater.inflate(R.layout.faq_layout, container, false);

        lvMsg = (ListView) view.findViewById(R.id.lvMsg);

        // The FAQ screen offers no add action, so the shared button is hidden; the folder and
        // inbox screens in this code set it visible again themselves.
        floatActionButton.setVisibility(View.INVISIBLE);
        return view;
    }
    @Override
    public void onResume(){

        super.onResume();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // Runs before super.onActivityCreated but after onCreateView has assigned lvMsg, so the
        // list view is already found when the list is filled.
        populateFAQList();
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Builds the questions and answers in matching order, so entry i of questionsList goes with
     * entry i of answersList. The two lists are passed side by side to the adapter, so each new
     * pair must be added to both at the same point to keep them the same length and order.
     */
    public void populateFAQList() {
        ArrayList<String> questionsList = new ArrayList<>();
        ArrayList<String> answersList = new ArrayList<>();

        questionsList.add("Q. What is the difference between 'Delete from app' and 'Delete permanently'?");
        answersList.add("Delete from app deletes it from this application's database only." +
                "Those messages are still accessible from the default messaging app.\n" +
                "However, if you delete a message permanently, the message is deleted from the phone data as well and hence gone from the default messaging app as well.");


        questionsList.add("Q. What is a 'rule'?");
        answersList.add("A rule is a set of conditions coupled with an action to do when these conditions are met\n" +
                        "Whenever a text sms with these conditions is encountered, action corresponding to this rule is performed\n" +
                        "Currently supported acrtions are move to a folder or delete");

        questionsList.add("Q. What is a rule delay?");
        answersList.add("Rule delay" +
                "is useful when you want some delay in performing an action. For example, you might to auto delete OTP messages after 30 mins they arrive" +
                "(As they are" +
                "not likely to be used later than that and may pose a security issue if they remain on your mobile)." +
                "You can then set the action as delete with a rule delay of 30 mins");

        questionsList.add("Q. I created a rule to move my existing messages to a certain folder. The rule does" +
                "not seem to be working?");
        answersList.add("Depending on the number of messages that the rule matches, it might take a few mins to several minutes for the execution to complete." +
                "The movement of" +
                "messages are done periodically, and in batches to avoid load on your device");

        questionsList.add("Q. Are the text in the rules case sensitive? ");
        answersList.add("Yes");


        questionsList.add("Q. How do I edit a rule? ");
        answersList.add("Right now editing a rule directly is not supported.\n" +
                        "To change a rule you can delete the rule and create a new one with correct values.");


        questionsList.add("Q. I forgot the passcode of my folder. What do I do now? ");
        answersList.add("As of now there is no way to recover passcode.\n" +
                        "The only option is to reinstall the app and set up the folder again with a new passcode.");

        questionsList.add("Q. What happens if two rules are applicable for the same message? ");
        answersList.add("While having two rules for same message might be necessary in some situations," +
                        "it should be avoided if possible. \nIn such a scenario, the rules are ususllay applied in alphabetical order of their names.");

        questionsList.add("Q. What happens if I delete a folder? ");
        answersList.add("The messages are sent to the default Inbox and Sent folders. ");





        // A new adapter is built and set on each call, replacing whatever the list showed before.
        FAQCustomAdapter convAdapter = new FAQCustomAdapter(questionsList, answersList, this);
        lvMsg.setAdapter(convAdapter);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
