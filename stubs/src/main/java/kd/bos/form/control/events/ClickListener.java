// Stand-in for the host platform's ClickListener.
package kd.bos.form.control.events;

public interface ClickListener {
}
