/* Stand-in for the Play services task listener that Play in-app review uses. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
