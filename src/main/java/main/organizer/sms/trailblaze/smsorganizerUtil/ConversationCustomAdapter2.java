/*
 * Declares a class with no fields or methods.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

public class ConversationCustomAdapter2 {
}
