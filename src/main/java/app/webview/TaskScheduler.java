/*
 * Creates one runnable per instance from this object and passes that same runnable to the executor
 * in ka0.a on every schedule() call.
 */
package app.webview;

import app.crypto.dz1;
import app.crypto.k02;
import app.crypto.ka0;
import app.crypto.l02;

public abstract class TaskScheduler {
    public final Runnable runnable = new k2.o_2(this, 1);

    public abstract void onRun();

    public k02<?> schedule() {
        l02 executor = ka0.a;
        Runnable task = this.runnable;
        return ((dz1) executor).a(task);
    }
}
