/*
 * Turns a caller's list of SMessage objects into conversation rows, choosing one of two row
 * layouts for each message. Messages of type 1 use the "other" layout. Every other type uses the
 * "me" layout, which also fills in the delivery status. The list is held by reference, so a loader
 * that appends to it and then calls notifyDataSetChanged updates what is shown.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import main.organizer.sms.trailblaze.smsorganizer.R;

public class ConversationCustomAdapter extends BaseAdapter {
    Fragment fg;
    ArrayList<SMessage> smsList;
    public ConversationCustomAdapter(ArrayList<SMessage> givenSmsList, Fragment fragment) {
        // The list is kept by reference, not copied, so the caller's later additions appear after
        // notifyDataSetChanged.
        smsList = givenSmsList;
        fg = fragment;
    }

    @Override
    public int getCount() {
        return smsList.size();
    }

    @Override
    public Object getItem(int position) {
        return smsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the message id, not the position.
        return smsList.get(position).getMsgId();
    }

    @Override
    public View getView(int position, View folderElementView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        // Each call inflates a fresh row and ignores the recycled view, so a row built with one
        // layout is never rebound to a message that needs the other. The holder stored in the tag
        // is never read back.
        if (smsList.get(position).getType() == 1) {
            view =   fg.getActivity().getLayoutInflater().inflate(R.layout.conversation_view_row_other, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.msg_content_layout);
            viewHolder.smsContent = (TextView) view.findViewById(R.id.msg_content);
            viewHolder.smsTime = (TextView) view.findViewById(R.id.msg_time);
            viewHolder.msgId = (TextView) view.findViewById(R.id.convMsgId);
            viewHolder.delivery = (TextView) view.findViewById(R.id.msg_delivery);
            view.setTag(viewHolder);
            viewHolder.smsContent.setText(smsList.get(position).getContent());
            Long time = smsList.get(position).getTime();
            SMSOrgUtil smsOrgUtil = new SMSOrgUtil();
            // The millisecond time is turned into display text by SMSOrgUtil.datFormatter before
            // it is shown.
            String date = smsOrgUtil.datFormatter(time);
            viewHolder.smsTime.setText(date);
            viewHolder.msgId.setText(String.valueOf(smsList.get(position).getMsgId()));

        } else {
            view =   fg.getActivity().getLayoutInflater().inflate(R.layout.conversation_view_row_me, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.msg_content_layout);
            viewHolder.smsContent = (TextView) view.findViewById(R.id.msg_content);
            viewHolder.smsTime = (TextView) view.findViewById(R.id.msg_time);
            viewHolder.msgId = (TextView) view.findViewById(R.id.convMsgId);
            viewHolder.delivery = (TextView) view.findViewById(R.id.msg_delivery);
            view.setTag(viewHolder);
            viewHolder.smsContent.setText(smsList.get(position).getContent());
            Long time = smsList.get(position).getTime();
            SMSOrgUtil smsOrgUtil = new SMSOrgUtil();
            String date = smsOrgUtil.datFormatter(time);
            viewHolder.smsTime.setText(date);
            viewHolder.msgId.setText(String.valueOf(smsList.get(position).getMsgId()));
            // Only the "me" branch writes delivery status, so rows in the "other" layout show
            // none.
            viewHolder.delivery.setText(String.valueOf(smsList.get(position).getDeliveryStatus()));
        }
        return view;
    }
    /**
     * Groups a row's views. getView builds a new one for every row and never reuses it.
     */
    public static class ViewHolder {
        TextView smsContent;
        TextView smsTime;
        RelativeLayout contentLayout;
        TextView msgId;
        TextView delivery;
    }
}
