/*
 * Holds one SMS as plain fields: its ids, type, read flag, delivery status, text, sender number,
 * recipient, time and sender contact name, with a getter and setter for each. Nothing here checks
 * or converts values. The two filling constructors take their arguments in different orders and
 * set different fields. sendSMS builds one with the eight-argument form and hands it to
 * insertNewMessage.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

public class SMessage
{
    private long msgId;
    private long threadId;
    private int type;
    private int read;
    private String deliveryStatus;
    private String Content;
    private String SenderPhoneNo;
    private String Recipient;
    private long Time;
    private String SenderContactname;

    /**
     * Sets text, number, contact name, recipient, time and type; msgId, threadId and read stay 0
     * and deliveryStatus stays null. Content comes first here, unlike in the eight-argument form.
     */
    public SMessage(String content, String senderPhoneNo, String SenderContactname, String recipient, long time, int type)
    {
        Content = content;
        SenderPhoneNo = senderPhoneNo;
        Recipient = recipient;
        Time = time;
        this.type = type;
        this.SenderContactname = SenderContactname;
    }

    /**
     * Number comes before content here, and SenderContactname and deliveryStatus stay null.
     * sendSMS passes msgId 0, threadId 0, type 2 and read 1.
     */
    public SMessage(long msgId, String senderPhoneNo, String content, String recipient, long time, long ThreadId, int type, int read)
    {
        this.msgId = msgId;
        SenderPhoneNo = senderPhoneNo;
        Content = content;
        Recipient = recipient;
        Time = time;
        this.threadId = ThreadId;
        this.type = type;
        this.read = read;
    }

    /**
     * Leaves every field at its default: numbers 0, strings null.
     */
    public SMessage()
    {

    }

    public String getContent()
    {
        return Content;
    }

    public void setContent(String content)
    {
        Content = content;
    }

    public String getSenderPhoneNo()
    {
        return SenderPhoneNo;
    }

    public void setSenderPhoneNo(String senderPhoneNo)
    {
        SenderPhoneNo = senderPhoneNo;
    }

    public String getRecipient()
    {
        return Recipient;
    }

    public void setRecipient(String recipient)
    {
        Recipient = recipient;
    }

    public long getTime()
    {
        return Time;
    }

    public void setTime(long time)
    {
        Time = time;
    }

    public long getMsgId()
    {
        return msgId;
    }

    public void setMsgId(long msgId)
    {
        this.msgId = msgId;
    }

    public long getThreadId()
    {
        return threadId;
    }

    public void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getRead()
    {
        return read;
    }

    public void setRead(int read)
    {
        this.read = read;
    }

    public String getDeliveryStatus()
    {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus)
    {
        this.deliveryStatus = deliveryStatus;
    }

    public String getSenderContactname()
    {
        return SenderContactname;
    }

    public void setSenderContactname(String senderContactname)
    {
        SenderContactname = senderContactname;
    }
}
