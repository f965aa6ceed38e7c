// Stand-in for the host platform's MessageBoxOptions.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
