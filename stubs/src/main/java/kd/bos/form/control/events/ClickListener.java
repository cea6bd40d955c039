// Stand-in for the platform's ClickListener: marks a plug-in that listens to clicks.
package kd.bos.form.control.events;

public interface ClickListener {
}
