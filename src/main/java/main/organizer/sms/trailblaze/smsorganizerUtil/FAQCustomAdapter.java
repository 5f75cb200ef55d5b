/*
 * Shows question and answer pairs in a list, pairing them by index. The question list sets the row
 * count, and the answer at the same position fills the second text view. Rows are recycled through
 * a ViewHolder kept in each view's tag.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import main.organizer.sms.trailblaze.smsorganizer.R;

public class FAQCustomAdapter extends BaseAdapter {
    Fragment fg;
    ArrayList<String> questionsList, answersList;
    public FAQCustomAdapter(ArrayList<String> questionsList, ArrayList<String> answersList, Fragment fragment) {
        this.questionsList = questionsList;
        this.answersList = answersList;
        fg = fragment;
    }

    @Override
    public int getCount() {
        // answersList needs at least as many entries as questionsList, or getView throws
        // IndexOutOfBoundsException for the extra rows.
        return questionsList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the lists are reordered.
        return position;
    }

    @Override
    public View getView(int position, View FAQElementView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (FAQElementView == null) {
            // The fragment must be attached, since getActivity supplies the inflater.
            FAQElementView =  fg.getActivity().getLayoutInflater().inflate(R.layout.faq_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.questionView = (TextView) FAQElementView.findViewById(R.id.questionView);
            viewHolder.answerView = (TextView) FAQElementView.findViewById(R.id.answerView);
            FAQElementView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) FAQElementView.getTag();
        }

        viewHolder.questionView.setText(questionsList.get(position));
        viewHolder.answerView.setText(answersList.get(position));
        return FAQElementView;
    }

    public static class ViewHolder {
        TextView questionView;
        TextView answerView;

    }
}
