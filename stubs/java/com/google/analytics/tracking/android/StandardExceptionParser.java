// Stand-in for com.google.analytics.tracking.android.StandardExceptionParser of the Google Analytics
// v3 SDK for Android (not served).
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Describes a throwable in one line: the root cause's simple class name, the stack frame that
 * matters (the first one in the app's or the given packages, else the top one) and the thread.
 */
public class StandardExceptionParser {

    private final List<String> packages = new ArrayList<String>();

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        packages.add(context.getApplicationContext().getPackageName());
        if (additionalPackages != null) {
            packages.addAll(additionalPackages);
        }
    }

    /** For example "IOException (@Saver:write:42) {main}". */
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StackTraceElement[] trace = cause.getStackTrace();
        StackTraceElement element = trace.length > 0 ? trace[0] : null;
        search:
        for (StackTraceElement frame : trace) {
            for (String pkg : packages) {
                if (frame.getClassName().startsWith(pkg + ".")) {
                    element = frame;
                    break search;
                }
            }
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        if (element != null) {
            String className = element.getClassName();
            description.append(" (@").append(className.substring(className.lastIndexOf('.') + 1)).append(':')
                    .append(element.getMethodName()).append(':').append(element.getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }
}
