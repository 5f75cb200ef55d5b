/*
 * Keeps one shared list of Contact objects for the whole process, creating it on the first
 * getContactList call. Every caller gets the same instance and the same ArrayList from
 * getContactArrayList, so additions made through it are visible everywhere.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

import java.util.ArrayList;

public class ContactsList {

    private static ContactsList contactsList;
    private ArrayList<Contact> contactArrayList;

    private ContactsList(){
        contactArrayList = new ArrayList<Contact>();
    }

    public static ContactsList getContactList(){
        if(contactsList == null){
            contactsList = new ContactsList();
            return contactsList;
        }else
            return contactsList;
    }

    public int getCount(){
        return contactArrayList.size();
    }

    public ArrayList<Contact> getContactArrayList(){
        return contactArrayList;
    }
}
