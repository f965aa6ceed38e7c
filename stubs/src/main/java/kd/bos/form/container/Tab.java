// Stand-in for the host platform's Tab: the tab page the user is on.
package kd.bos.form.container;

public class Tab {

    private String currentTab;

    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }
}
