// Stand-in for the host platform's MessageBoxResult.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
