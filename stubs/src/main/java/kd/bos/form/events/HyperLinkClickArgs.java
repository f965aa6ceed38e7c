// Stand-in for the host platform's HyperLinkClickArgs: a click on a bill's link, which a plug-in may cancel.
package kd.bos.form.events;

public class HyperLinkClickArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
