// Stand-in for the host platform's BeforeCreateListColumnsArgs.
package kd.bos.form.events;

public class BeforeCreateListColumnsArgs {
}
