package app.diagnostics;

import android.content.Context;
import android.os.Process;

import app.text.LabelFormatter;

public final class ProcessInfoLogger {
    // Builds a process label once per class load; the result is not kept.
    static {
        String label = LabelFormatter.labelBuilder(39, "UID: [", Process.myUid(), "]  PID: [", Process.myPid())
                .append("] ").toString();
        if ("SplitInstallInfoProvider".length() != 0) {
            label.concat("SplitInstallInfoProvider");
        } else {
            new String(label);
        }
    }

    /**
     * The context must not be null, because getPackageName is called on it. The returned name is
     * not kept.
     */
    public ProcessInfoLogger(Context context) {
        context.getPackageName();
    }
}
