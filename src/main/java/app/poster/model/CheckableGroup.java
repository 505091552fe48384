/*
 * Mutable holder for a group name and a checked flag, reachable both through its public fields and
 * through plain getters and setters.
 */
package app.poster.model;

public class CheckableGroup {
    public boolean isChecked;
    public String groupName;

    public String getGroupName() {
        return groupName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public void setGroupName(String s) {
        this.groupName = s;
    }

}
