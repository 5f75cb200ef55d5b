/*
 * Draws a grid of folders from a caller's FolderBean list. Each cell shows the folder name with
 * its message count, a badge for unread messages and the passcode if there is one. Cells are
 * recycled, so each bind rewrites every field of a reused cell, including hiding the badge and
 * blanking the passcode.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import main.organizer.sms.trailblaze.smsorganizer.R;

public class FolderListCustomAdapter extends BaseAdapter {
    Fragment fg;
    ArrayList<FolderBean> folderList;
    public FolderListCustomAdapter(ArrayList<FolderBean> folderList, Fragment fragment) {
        this.folderList = folderList;
        fg = fragment;
    }

    @Override
    public int getCount() {
        return folderList.size();
    }

    @Override
    public Object getItem(int position) {
        return folderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The folder id becomes the row id through unboxing.
        return folderList.get(position).getFolderId();
    }

    @Override
    public View getView(int position, View folderElementView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (folderElementView == null) {
            // The fragment must be attached, since getActivity supplies the inflater.
            folderElementView =  fg.getActivity().getLayoutInflater().inflate(R.layout.folder_list_view_grid_element, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.folderName = (TextView) folderElementView.findViewById(R.id.folder_name);
            viewHolder.unreadMsg = (CircularTextView) folderElementView.findViewById(R.id.folder_notification_badge);
            viewHolder.folderCode = (TextView) folderElementView.findViewById(R.id.folder_code);
            folderElementView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) folderElementView.getTag();
        }
        // A folder named "Work" holding 12 messages shows "Work(12)"; a null count prints as
        // "null".
        viewHolder.folderName.setText(folderList.get(position).getFolderName()+"("+folderList.get(position).getMessagesCount()+")");
        Integer unreadCount = folderList.get(position).getUnreadMessageCount();
        // Badge with the count of unread messages, hidden when there are none
        if (unreadCount > 9) {
            // 15 shows "9+" and 4 shows "4", while 0 or a negative count hides the badge.
            // INVISIBLE keeps the badge's space in the layout, and a null count throws on unboxing
            // in the first comparison.
            viewHolder.unreadMsg.setText("9+");
            viewHolder.unreadMsg.setVisibility(View.VISIBLE);
        } else if(unreadCount >0) {
            viewHolder.unreadMsg.setText(unreadCount.toString());
            viewHolder.unreadMsg.setVisibility(View.VISIBLE);
        } else
            viewHolder.unreadMsg.setVisibility(View.INVISIBLE);
        // Passcode text is set only when the folder has a non-empty passcode; a reused cell is
        // cleared otherwise.
        if(folderList.get(position).getPasscode() != null && folderList.get(position).getPasscode().length()>0) {
            viewHolder.folderCode.setText(folderList.get(position).getPasscode());
        } else {
            viewHolder.folderCode.setText("");
        }
        return folderElementView;
    }

    public static class ViewHolder {
        TextView folderName;
        CircularTextView unreadMsg;
        TextView folderCode;
    }
}
