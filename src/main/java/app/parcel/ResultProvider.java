/*
 * Supplies one Play services Task through getResult, with no other members.
 */
package app.parcel;

import com.google.android.gms.tasks.Task;

public interface ResultProvider {
    Task getResult();
}
