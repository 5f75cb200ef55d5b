/*
 * Backs a list view of contacts with checkboxes and keeps three lists: every known contact, the
 * subset currently shown, and the contacts the user has ticked. filter rebuilds the shown subset
 * from the full list and asks the view to redraw. addContacts appends to the full list and re-runs
 * the stored filter text, so contacts that arrive later still respect the current search. The
 * ticked contacts live apart from the shown subset, so a selection survives filtering, and getView
 * reads it to set each checkbox when a row is bound.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import main.organizer.sms.trailblaze.smsorganizer.R;

public class ContactsListCustomAdapter extends BaseAdapter {
    Context context;
    public ArrayList<Contact> fullContactsList;
    public ArrayList<Contact> filteredContactsList;
    public ArrayList<Contact> selectedContactsList;
    String filterContactName;

    public ContactsListCustomAdapter(Context context, ArrayList<Contact> newFullContactsList,
                                     ArrayList<Contact> newFilteredContactsList) {
        this.context = context;
        fullContactsList = new ArrayList<>();
        filteredContactsList = new ArrayList<>();
        // Both working lists start as separate copies of newFullContactsList, so later changes to
        // the caller's list do not reach the adapter, and clearing the shown list does not touch
        // the full one.
        for (Contact c : newFullContactsList)
            fullContactsList.add(c);
        for (Contact c : newFullContactsList)
            filteredContactsList.add(c);
        this.selectedContactsList = new ArrayList<>();
        this.filterContactName = "";
    }

    public void filter(String filterText) {
        filteredContactsList.clear();
        if (!filterText.isEmpty() && filterText.length() >= 1) {
            // The text is stored lower-cased and trimmed so addContacts can reapply it, and a name
            // matches when it contains it case-insensitively; for example "an" keeps "Ann" and
            // "Dana". Text made only of spaces passes the emptiness check but trims to "", which
            // every name contains, so all contacts stay shown.
            filterContactName = filterText.toLowerCase().trim();
            for (int i=0;i< fullContactsList.size();i++)
                if (fullContactsList.get(i).name.toLowerCase().contains(filterContactName))
                    filteredContactsList.add(fullContactsList.get(i));
        } else {
            // Empty text restores the whole list and resets the stored filter, so a later
            // addContacts shows everything.
            filteredContactsList.addAll(fullContactsList);
            filterContactName = "";
        }
        notifyDataSetChanged();
    }

    public void addContacts(ArrayList<Contact> contactList) {
        fullContactsList.addAll(contactList);
        // Reapplying the filter is needed because filter clears the shown list and rebuilds it
        // from the full list, which now includes the new contacts.
        filter(filterContactName);
    }

    @Override
    public int getCount() {
        return filteredContactsList.size();
    }

    @Override
    public Contact getItem(int position) {
        return filteredContactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id string is parsed as a long, so a non-numeric id throws NumberFormatException.
        return Long.parseLong(getItem(position).id);
    }

    @Override
    public View getView(final int position, View folderElementView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its child views are looked up only when the list view offers no
        // recycled row. Later binds read them back from the tag.
        if (folderElementView == null) {
            viewHolder = new ViewHolder();
            // The context must be an Activity, or this cast throws ClassCastException.
            folderElementView = ((Activity) context).getLayoutInflater().inflate(R.layout
                    .contact_item, parent, false);
            //Linking back with the view holder
            viewHolder.chkContact = (CheckBox) folderElementView.findViewById(R.id
                    .contact_checkBox);
            viewHolder.contactName = (TextView) folderElementView.findViewById(R.id
                    .contact_name);
            viewHolder.contactNo = (TextView) folderElementView.findViewById(R.id
                    .contact_no);

            folderElementView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) folderElementView.getTag();
        }

        viewHolder.contactName.setText(filteredContactsList.get(position).getName());
        viewHolder.contactNo.setText(filteredContactsList.get(position).getPhone());
        // The contact's id becomes the checkbox's view id so the listener can find the contact
        // again, which requires ids that parse as int.
        viewHolder.chkContact.setId(Integer.parseInt(filteredContactsList.get(position).id));
        // On a recycled row the previous binding's listener is still attached and may fire here.
        // Because the id was already updated, it finds this same contact with a state that matches
        // the selection, so the selection is left as it is.
        viewHolder.chkContact.setChecked(alreadySelected(filteredContactsList.get(position)));

        viewHolder.chkContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The contact is looked up among the shown contacts by the id stored on the
                // checkbox; if several share that id, the last one wins.
                Integer id = buttonView.getId();
                Contact receiver = null;
                for (Contact cntact: filteredContactsList)
                    if (Integer.parseInt(cntact.getId()) == id)
                        receiver = cntact;
                // A tick adds the contact only if it is not already selected, which keeps the list
                // free of duplicates. An untick removes the first equal entry.
                if (receiver != null && isChecked && !alreadySelected(receiver))
                    selectedContactsList.add(receiver);
                else if (receiver != null && !isChecked)
                    selectedContactsList.remove(receiver);
            }
        });
        return folderElementView;
    }

    public boolean alreadySelected(Contact contact) {
        // Membership uses ArrayList.contains, so it depends on how Contact defines equals.
        return selectedContactsList.contains(contact);
    }

    /**
     * Caches a row's checkbox and two text views in the row's tag, so getView skips findViewById
     * when it rebinds a recycled row.
     */
    public static class ViewHolder {
        CheckBox chkContact;
        TextView contactName;
        TextView contactNo;
    }
}
