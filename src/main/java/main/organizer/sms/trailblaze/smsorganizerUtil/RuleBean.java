/*
 * Holds the settings of one rule as a mutable bean with no logic. These are match text for the
 * address and for the content, a folder name, an action string, a delay and two flags. Defaults
 * are ruleID "-99", name "Rule", an empty action, a ruleDelay and deletePerm of 0, and
 * applyExisting false. The two match texts and folderName start as null until set.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

public class RuleBean {
    private String addressContainsText, contentContainsText;
    private String folderName;

    private String ruleID = "-99";

    private String name = "Rule";

    private String action = "";

    private int ruleDelay = 0;

    private boolean applyExisting = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getRuleDelay() {
        return ruleDelay;
    }

    public void setRuleDelay(int ruleDelay) {
        this.ruleDelay = ruleDelay;
    }

    public boolean isApplyExisting() {
        return applyExisting;
    }

    public void setApplyExisting(boolean applyExisting) {
        this.applyExisting = applyExisting;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getDeletePerm() {
        return deletePerm;
    }

    public void setDeletePerm(int deletePerm) {
        this.deletePerm = deletePerm;
    }

    /**
     * The field sits after its accessors, which makes no difference in Java, and it starts at 0
     * like the other numeric defaults.
     */
    private int deletePerm = 0;

    public String getAddressContainsText() {
        return addressContainsText;
    }

    public void setAddressContainsText(String addressContainsText) {
        this.addressContainsText = addressContainsText;
    }

    public String getContentContainsText() {
        return contentContainsText;
    }

    public void setContentContainsText(String contentContainsText) {
        this.contentContainsText = contentContainsText;
    }

    public String getRuleID() {
        return ruleID;
    }

    public void setRuleID(String ruleID) {
        this.ruleID = ruleID;
    }

}
