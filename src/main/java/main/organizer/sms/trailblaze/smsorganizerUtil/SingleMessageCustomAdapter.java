/*
 * Binds rows of a message cursor to list row views, one message per row. For each row, bindView
 * looks up a contact name for the address and highlights the first match of the current search
 * text in the name or address and in the message text. It also bolds unread rows, formats the time
 * through SMSOrgUtil.datFormatter and colours rows whose id is in the selection set. The other
 * methods read contact ids and photos from the contacts provider for a phone number.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.HashSet;

import main.organizer.sms.trailblaze.smsorganizer.R;

public class SingleMessageCustomAdapter extends ResourceCursorAdapter
{
    /**
     * MESSAGE_ID values marked for deletion; bindView gives rows in this set the LightBlue
     * background. The getter returns this same set, so callers can add or remove ids in place and
     * the next bind shows the change.
     */
    HashSet<Long> selectedForDelList = new HashSet<>();

    String folderName;
    /**
     * Text to highlight; null or empty means no search. bindView lowercases it in place, so after
     * a bind getSearchString returns the lowercase form.
     */
    String searchString;
    SMSOrgUtil util;

    public String getSearchString()
    {
        return searchString;
    }

    public HashSet<Long> getSelectedForDelList()
    {
        return selectedForDelList;
    }

    /**
     * Replaces the set rather than copying it, so later changes to the passed set show on the next
     * bind.
     */
    public void setSelectedForDelList(HashSet<Long> selectedForDelList)
    {
        this.selectedForDelList = selectedForDelList;
    }

    public void setSearchString(String searchString)
    {
        this.searchString = searchString;
    }

    /**
     * References to one row's views; bindView builds a new one on every call and never reads it
     * back from the tag.
     */
    public static class ViewHolder
    {
        RelativeLayout parentRl;
        TextView msgId;
        TextView msgAddress;
        TextView msgContent;
        TextView msgTime;
        TextView msgThreadId;
    }

    /**
     * folderName is kept as given. util is created once here and is used only to format each row's
     * time.
     */
    public SingleMessageCustomAdapter(Context context, int layout, Cursor cursor, int flags,String folderName)
    {
        super(context, layout, cursor,flags);

        this.folderName = folderName;
        util = new SMSOrgUtil();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.parentRl = (RelativeLayout)view.findViewById(R.id.msgRowLayout);
        viewHolder.msgId = (TextView)view.findViewById(R.id.msgId);
        viewHolder.msgAddress = (TextView) view.findViewById(R.id.smsContactNo);
        viewHolder.msgContent = (TextView) view.findViewById(R.id.lblMsg);
        viewHolder.msgTime = (TextView) view.findViewById(R.id.lblTime);
        viewHolder.msgThreadId = (TextView) view.findViewById(R.id.threadId);

        view.setTag(viewHolder);

        Long msgId = cursor.getLong(cursor.getColumnIndex("MESSAGE_ID"));
        viewHolder.msgId.setText(msgId.toString());

        String address = cursor.getString(cursor.getColumnIndex("ADDRESS"));

        // The filter URI matches by phone number, and the NUMBER=? selection keeps only rows whose
        // stored number equals the address exactly. With no such row, the raw address is shown.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));

        Cursor cs=context.getContentResolver().query(uri,new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},ContactsContract.PhoneLookup.NUMBER + "=?",new String[]{address},null);
        if(cs.getCount() > 0)
        {
            cs.moveToFirst();
            String contactName = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            if(contactName!=null)
            {
                if(searchString!=null && searchString.length()>0)
                {
                    searchString = searchString.toLowerCase();
                    String contactNameLoweCase = contactName.toLowerCase();
                    // The index comes from the lowercased name and is applied to the original
                    // name. Example: for name "Anna Smith" and search "smi", start is 5 and the
                    // span covers 5 to 8, colouring "Smi".
                    int start = contactNameLoweCase.indexOf(searchString);

                    if(start>-1)
                    {
                        Spannable WordtoSpan = new SpannableString(contactName);
                        WordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorSecondary)), start, searchString.length()+start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.msgAddress.setText(WordtoSpan);
                    }
                    else
                    {
                        viewHolder.msgAddress.setText(contactName);
                    }
                }
                else
                {
                    viewHolder.msgAddress.setText(contactName);
                }

            }

        }
        else
        {
            if(address!=null)
            {
                if(searchString!=null && searchString.length()>0)
                {
                    String addressL = address.toLowerCase();
                    searchString = searchString.toLowerCase();
                    // Same case-insensitive highlight as for the contact name, applied to the raw
                    // address when no contact matched.
                    int start = addressL.indexOf(searchString);

                    if(start>-1)
                    {
                        Spannable WordtoSpan = new SpannableString(address);
                        WordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorSecondary)), start, searchString.length()+start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.msgAddress.setText(WordtoSpan);
                    }
                    else
                    {
                        viewHolder.msgAddress.setText(address);
                    }

                }
                else
                {
                    viewHolder.msgAddress.setText(address);
                }
            }

        }
        cs.close();


        // Reads the read flag by column position 7, not by name, so it depends on the column order
        // of the cursor the caller supplies. A value of 0 shows the address in bold; any other
        // value shows it in normal weight.
        int readInt = cursor.getInt(7);

        if(readInt==0)
        {
            viewHolder.msgAddress.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            viewHolder.msgAddress.setTypeface(null, Typeface.NORMAL);
        }

        String content = cursor.getString(cursor.getColumnIndex("TEXT"));
        // Text over 38 characters is cut to 38 only when no search is active. During a search the
        // full text of any length is shown, so a match anywhere in it is highlighted.
        if(content!=null && (content.length()>38 || (searchString!=null && searchString.length()>0)))
        {
            if(searchString!=null && searchString.length()>0)
            {
                String contentL = content.toLowerCase();
                searchString = searchString.toLowerCase();
                int start = contentL.indexOf(searchString);
                // Only the first occurrence is coloured. When the search text is absent, the full
                // text is still shown, without colour.
                if(start>-1)
                {
                    Spannable WordtoSpan = new SpannableString(content);
                    WordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorSecondary)), start, searchString.length()+start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.msgContent.setText(WordtoSpan);
                }
                else
                {
                    viewHolder.msgContent.setText(content);
                }
            }
            else
            {
                // Example: a 50-character text with no search shows characters 0 to 37.
                content = content.substring(0,38);
                viewHolder.msgContent.setText(content);
            }
        }
        else if(content!=null)
            viewHolder.msgContent.setText(content);


        Long longDate = cursor.getLong(cursor.getColumnIndex("TIME"));

        // datFormatter labels times on the same day "Today h:mm aa" and the previous day of the
        // same year "Yesterday h:mm aa". Any other time gets weekday, month, day and time.
        viewHolder.msgTime.setText(util.datFormatter(longDate));

        viewHolder.msgThreadId.setText(cursor.getString(cursor.getColumnIndex("THREAD_ID")));


        // msgId is a Long and the set holds Longs, so contains compares by value. The string tag
        // set here replaces the ViewHolder tag from above, so a caller reading the tag sees
        // "selected" or "unselected".
        if(selectedForDelList.contains(msgId))
        {
            viewHolder.parentRl.setBackgroundColor(context.getResources().getColor(R.color.LightBlue));
            view.setTag("selected");
        }
        else
        {
            viewHolder.parentRl.setBackgroundColor(context.getResources().getColor(R.color.WhiteFullTransparent));
            view.setTag("unselected");
        }
    }


    /**
     * Returns the contact's photo directory URI only when the Data table has a photo-type row for
     * contactId. It returns null when the query yields no cursor or no row, or when it throws.
     * Only the presence of a row is checked; the row itself is not read.
     */
    public Uri getPhotoUri(Context ctx, long contactId)
    {
        try
        {
            Cursor cur = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, ContactsContract.Data.CONTACT_ID
                            + "=" + contactId + " AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
                    null);
            if (cur == null)
            {
                return null;
            }
            if (cur.moveToFirst())
            {
                cur.close();
            }
            else
            {
                cur.close();
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return Uri.withAppendedPath(ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Decodes the first PHOTO blob of the contact found for the number. It returns null when the
     * query gives no cursor, no row or a null blob. The finally block closes the cursor, also on
     * the early return.
     */
    public Bitmap openPhoto(Context ctx, String contact)
    {
        Long contactId = getContactIDFromNumber(ctx,contact);
        Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Bitmap bitmap=null;

        Cursor cursor = ctx.getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        return bitmap;
    }

    /**
     * Walks every row of the number lookup and keeps the _ID of the last one, so with several
     * matching contacts the last row wins. A result of 0 means no match. getColumnIndexOrThrow
     * throws if _ID is missing from the result.
     */
    public static long getContactIDFromNumber(Context context,String contactNumber)
    {

        String UriContactNumber = Uri.encode(contactNumber);
        long phoneContactID = 0;

        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, UriContactNumber),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        while(contactLookupCursor.moveToNext()){
            phoneContactID = contactLookupCursor.getLong(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();

        return phoneContactID;
    }

    /**
     * Unlike getContactIDFromNumber, this adds an exact NUMBER=? selection and takes the first
     * row's contact_id. No match, or any value of 0 or less, gives 0.
     */
    public long getContactId(Context context, String contactNumber) {

        long contactId = 0;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contactNumber));

        Cursor cs=context.getContentResolver().query(uri,new String[]{"contact_id"},ContactsContract.PhoneLookup.NUMBER + "=?",new String[]{contactNumber},null);
        if(cs.getCount() > 0)
        {
            cs.moveToFirst();
            contactId = cs.getLong(cs.getColumnIndex("contact_id"));
        }
        cs.close();

        if(contactId <= 0)
        {
            contactId = 0;
        }
        return contactId;
    }

}
