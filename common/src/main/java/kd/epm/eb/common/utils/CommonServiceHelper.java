/*
 * Renders a throwable's full printed stack trace, causes included, as a string by printing it into
 * a StringWriter.
 */
package kd.epm.eb.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonServiceHelper {

    public static String getStackTraceStr(Throwable error) {
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
