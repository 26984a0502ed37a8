/*
 * Runs plan synchronization against a remote service as an intent service and reports each step to
 * listeners through broadcasts that all use one response action. onHandleIntent hashes the
 * password and calls performSync. It then broadcasts either a reload flag or an error message,
 * with busy-icon broadcasts before and after. performSync runs request and response rounds: it
 * sends references to local plans and any records the server asked for, stores downloaded plans,
 * and records server-assigned ids and versions. The old2new map is shared across rounds and lets
 * downloads resolve ids, and projectId, which a bound SyncBinder sets, decides how conflicts are
 * shown.
 */
package com.ml.planik.android.activity.list;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;

import com.ml.planik.BillingState;
import com.ml.planik.android.AppInfo;
import com.ml.planik.android.LocalStore;
import com.ml.planik.android.activity.collision.CollisionResolverActivity;
import com.ml.planik.io.PlanReader;
import com.ml.planik.model.Floor;
import com.ml.planik.model.Plan;
import com.ml.planik.model.PlanFormat;
import com.ml.planik.model.item.Item;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.planmieszkania.android.R;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so performSync
 * runs do not overlap within one instance, while SyncBinder writes fields from the binding side.
 */
public final class Synchronize extends IntentService {

    // busy icon or not
    private boolean busy = false;

    /**
     * Only SyncBinder assigns this, and a long field starts at 0 until it does. When conflicts are
     * found, a value of 0 or more posts a conflict notification, and a negative value opens the
     * resolver activity directly.
     */
    private long projectId;

    /**
     * Obtained in onCreate. Each sync round opens it writable and closes it in a finally block,
     * and buildPlansJson opens it readable for its own query.
     */
    private LocalStore store;

    /**
     * Built once per service creation and sent only with the first request of each sync. It stays
     * null if toJson throws.
     */
    private JSONObject info;

    @Override
    public void onCreate() {
        super.onCreate();
        store = LocalStore.getInstance(this);
        try {
            info = BillingState.of(AppInfo.get(this)).toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The do-while runs twice per
     * byte (i is 0, then 1). Values 0–9 map to '0'+value and 10–15 to 'a'+value-10, so byte 0x3C
     * becomes "3c" and a 20-byte SHA-1 digest becomes 40 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // b is sign-extended to int before the shift, and the 0xf mask keeps only the high
            // nibble, so a negative byte such as 0xF0 still yields 15.
            int value = (b >>> 4) & 0xf;
            int i = 0;
            // high nibble first, then low nibble
            do {
                builder.append(value >= 0 && value <= 9 ? (char) (value + 48) : (char) (value - 10 + 97));
                value = b & 0xf;
            } while (i++ < 1);
        }
        return builder.toString();
    }

    /**
     * Hashes the UTF-8 bytes of the password with SHA-1 and returns the hex form. Any exception,
     * including the NullPointerException from a null password, returns the input unchanged.
     */
    private static String sha1Hex(String pass) {
        try {
            MessageDigest m = MessageDigest.getInstance("SHA-1");
            m.update(pass.getBytes("UTF8"));
            pass = toHex(m.digest());
        } catch (Exception e) {
            // keep the unhashed value
        }
        return pass;
    }

    public Synchronize() {
        // IntentService uses this name for its worker thread.
        super("sync");
    }

    /**
     * onHandleIntent maps OK to a reload broadcast and ERROR to the connect-error message. A
     * server status other than OK still returns OK here, after broadcastMessage has sent that
     * status text.
     */
    private enum SyncResult {
        OK, ERROR;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns before any broadcast, so the icon state is left as it was.
        if (intent == null) return;
        busy = true;
        broadcastIconState();
        Intent r = new Intent();
        r.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
        r.addCategory(Intent.CATEGORY_DEFAULT);
        // A missing project extra becomes -1, which means all plans; performSync adds the "single"
        // flag only for values of 0 or more.
        SyncResult result = performSync(intent.getStringExtra("email"), sha1Hex(intent.getStringExtra("pass")),
                intent.getLongExtra("project", -1));
        switch (result) {
        case OK:
            r.putExtra("reload", "1");
            break;
        case ERROR:
            r.putExtra("messageResource", R.string.sync_error_connect);
            break;
        }
        sendBroadcast(r);
        try {
            // Pauses the worker 200 ms between the result broadcast and the idle-icon broadcast;
            // an interrupt only shortens the pause.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // ignore
        }
        busy = false;
        broadcastIconState();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder writes fields of this same service
        // instance.
        return new SyncBinder();
    }

    private void broadcastIconState() {
        Intent r = new Intent();
        r.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
        r.addCategory(Intent.CATEGORY_DEFAULT);
        // The "icon" extra marks this broadcast as an icon update rather than a result, progress
        // or message.
        r.putExtra("icon", "1");
        r.putExtra("iconState", busy);
        sendBroadcast(r);
    }

    /**
     * Build JSON request object.
     * 
     * @return JSON request.
     * @throws JSONException
     */
    private static JSONObject buildCredentials(String email, String pass) throws JSONException {
        // Every request starts with these three fields, and performSync adds plans, p, single and
        // up to the returned object.
        return new JSONObject().put("apkversion", 114).put("email", email).put("pass", pass);
    }

    /**
     * Loops until the server reports no more data and requests no uploads. A non-OK status breaks
     * out after being broadcast, and any exception returns ERROR after the foreground notification
     * is removed.
     */
    private SyncResult performSync(String email, String pass, long projectToSync) {
        // Counts downloaded items across all rounds and drives the progress broadcasts.
        int counter = 0;
        boolean sendProject = true;
        boolean bgMessage = false;
        // Uploaded content is only inspected for marked items while this preference is false.
        boolean checkBg = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bgPresentMessage",
                false);
        // show notification during synchronization
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Foreground notification id 1 uses -1 as its notificationId, so no notifiId extra is
        // attached.
        startForeground(
                1,
                buildNotification(getResources(), R.string.sync_notify_started, R.string.sync_notify_started_ticker,
                        ListActivity.class, android.R.drawable.stat_notify_sync, -1, 0));
        // Maps remote id to local id. It is filled by buildPlansJson each round and by the "ids"
        // section of responses, then passed to saveDownloaded.
        Map<Long, Long> old2new = new HashMap<Long, Long>(500);
        try {
            Set<LocalStore.SaveResult> conflicts = new HashSet<>();
            JSONArray up = new JSONArray();
            String message;
            boolean more = false;
            do {
                // Rebuilt every round so the references include ids and versions written in the
                // previous round.
                JSONObject request = buildCredentials(email, pass).put("plans",
                        buildPlansJson(projectToSync, old2new));

                if (sendProject) {
                    request.put("p", info);
                    sendProject = false;
                }
                if (projectToSync >= 0) {
                    request.put("single", "1");
                }
                if (up.length() > 0) {
                    request.put("up", up);
                }
                JSONObject response = ApiClient.send(request);
                message = response.getString("status");
                if (!"OK".equals(message)) {
                    broadcastMessage(message);
                    break;
                } else {
                    more = response.getBoolean("more");
                    int itemCount = response.getInt("count");
                    // Progress example: with counter 0 and count 250, item 1 reports 1*100/250=0,
                    // item 101 reports 40 and item 201 reports 80, because only indices divisible
                    // by 100 broadcast.
                    int total = counter + itemCount;
                    store.openWritable();
                    try {
                    // download
                    Plan plan = new Plan();
                    JSONArray down = response.optJSONArray("down");
                    // All downloads of one round share a transaction. setTransactionSuccessful is
                    // reached only if every item was read and saved without throwing.
                    store.beginTransaction();
                    try {
                        if (down != null) {
                            for (int i = 0; i < down.length(); i++) {
                                // Each entry has five colon-separated fields. The limit of 5 keeps
                                // any further colons in the last field. Field 2 is Base64 plan
                                // data, field 3 is seconds (scaled to milliseconds below), and
                                // field 4 is "1" for true.
                                String[] itemDef = down.getString(i).split(":", 5);
                                String zdata = itemDef[2];
                                PlanReader.read(new ByteArrayInputStream(Base64.decode(zdata, Base64.DEFAULT)), plan,
                                        new PlanFormat());
                                LocalStore.SaveResult saveResult = store.saveDownloaded(old2new,
                                        Long.valueOf(itemDef[0]), Long.valueOf(itemDef[1]), plan, itemDef[2],
                                        Long.valueOf(itemDef[3]) * 1000L, "1".equals(itemDef[4]));
                                // A non-null result is a conflict. The set collapses equal
                                // results, including across rounds.
                                if (saveResult != null) conflicts.add(saveResult);
                                if (counter++ % 100 == 0) {
                                    broadcastProgress(counter * 100 / total);
                                }
                            }
                        }
                        store.setTransactionSuccessful();
                    } finally {
                        store.endTransaction();
                    }

                    // upload
                    up = new JSONArray();
                    JSONArray remoteUp = response.optJSONArray("up");
                    if (remoteUp != null) {
                        for (int i = 0; i < remoteUp.length(); i++) {
                            // Each id the server asks for is looked up locally and sent in full in
                            // the next round. A deleted record is sent as "1" and any other as an
                            // empty string.
                            LocalStore.ItemRecord p = store.getRecord(remoteUp.getLong(i));
                            up.put(new JSONObject().put("id", p.id).put("idr", p.remoteId).put("v", p.version)
                                    .put("vr", p.remoteVersion).put("m", p.modified).put("mo", p.content)
                                    .put("del", p.deleted ? "1" : ""));
                            // Once set, bgMessage stays true for the rest of the sync.
                            if (checkBg) bgMessage |= hasMarkedItems(p.content);
                        }
                    }
                    // move newly assigned ids
                    JSONObject ids = response.optJSONObject("ids");
                    // Keys are local ids and values are new remote ids. Adding the reverse pair to
                    // old2new lets later downloads of that remote id resolve to the local record.
                    if (ids != null) {
                        store.beginTransaction();
                        try {
                            @SuppressWarnings("unchecked")
                            Iterator<String> keys = ids.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Long localId = Long.valueOf(key);
                                Long remoteId = ids.getLong(key);
                                store.setRemoteId(localId, remoteId);
                                old2new.put(remoteId, localId);
                            }
                            store.setTransactionSuccessful();
                        } finally {
                            store.endTransaction();
                        }
                    }
                    JSONObject versions = response.optJSONObject("versions");
                    // Keys are local ids and values are the remote version now held by the server.
                    if (versions != null) {
                        store.beginTransaction();
                        try {
                            @SuppressWarnings("unchecked")
                            Iterator<String> keys = versions.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Long localId = Long.valueOf(key);
                                Long revision = versions.getLong(key);
                                store.setRemoteVersion(localId, revision);
                            }
                            store.setTransactionSuccessful();
                        } finally {
                            store.endTransaction();
                        }
                    }
                    } finally {
                        // Runs every round, including when parsing or saving throws, before the
                        // outer catch handles it.
                        store.close();
                    }

                    // cycle while there is something to upload or more to download
                }
            } while (up.length() > 0 || more);

            // Without conflicts, the sync notification is simply removed.
            if (conflicts.isEmpty()) {
                // finish notification
                stopForeground(true);
            } else {
                // Hands the conflicts to the resolver through a static field; a copy is taken so
                // later changes to the set do not reach it.
                CollisionResolverActivity.conflicts = new ArrayList<>(conflicts);
                if (projectId >= 0) {
                    // Notification id 2 shows the conflict count and puts notifiId 2 into the
                    // intent that opens the resolver.
                    notificationManager.notify(
                            2,
                            buildNotification(getResources(), R.string.sync_notify_conflict,
                                    R.string.sync_notify_conflict_ticker, CollisionResolverActivity.class,
                                    android.R.drawable.stat_notify_more, 2, conflicts.size()));
                } else {
                    Intent intent = new Intent(this, CollisionResolverActivity.class);
                    intent.putExtra("project", projectToSync);
                    // Starting an activity from a service context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            return SyncResult.OK;
        } catch (Exception ex) {
            ex.printStackTrace();
            stopForeground(true);
            return SyncResult.ERROR;
        } finally {
            // background present
            if (bgMessage) {
                Intent r = new Intent();
                r.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
                r.addCategory(Intent.CATEGORY_DEFAULT);
                r.putExtra("bgPresent", 1);
                sendBroadcast(r);
            }
        }
    }

    /**
     * Decodes the Base64 plan content, parses it, and returns true at the first marked item on any
     * floor.
     */
    private static boolean hasMarkedItems(String content) {
        Plan plan = new Plan();
        PlanReader.read(new ByteArrayInputStream(Base64.decode(content, Base64.DEFAULT)), plan, new PlanFormat());
        for (Floor floor : plan.getFloors()) {
            for (Item item : floor.items.getAll()) {
                if (item.isMarked()) return true;
            }
        }
        return false;
    }

    /**
     * Shows the number only when it is above zero. A notificationId of -1 adds no notifiId extra.
     */
    private Notification buildNotification(Resources res, int textResourceId, int tickerResource, Class activity,
            int icon, int notificationId, int number) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker(res.getString(tickerResource));
        builder.setSmallIcon(icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(res.getString(R.string.app_name));
        builder.setContentText(res.getString(textResourceId));
        if (number > 0) builder.setNumber(number);

        Intent resultIntent = new Intent(this, activity);
        if (notificationId != -1) resultIntent.putExtra("notifiId", notificationId);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack
        stackBuilder.addParentStack(activity);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Also puts the extra on the first intent of the stack, so it is present on the stack's
        // root as well as on the top intent.
        if (notificationId != -1) stackBuilder.editIntentAt(0).putExtra("notifiId", notificationId);

        // Gets a PendingIntent containing the entire back stack
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        return builder.build();
    }

    /**
     * Build list of resource of plans to sync.
     * 
     * @return list of plan references
     */
    private JSONArray buildPlansJson(long project, Map<Long, Long> old2new) {
        store.openReadable();
        List<LocalStore.ItemRecord> plans = store.getPlans(project);
        // The store is closed before the strings are built, so only the query needs the open
        // connection.
        store.close();

        StringBuilder sb = new StringBuilder();
        JSONArray out = new JSONArray();
        for (LocalStore.ItemRecord rec : plans) {
            sb.setLength(0);
            sb.append(rec.id);
            sb.append(':');
            sb.append(rec.remoteId);
            sb.append(':');
            sb.append(rec.version);
            sb.append(':');
            sb.append(rec.remoteVersion);
            sb.append(':');
            sb.append(rec.deleted ? "1" : "0");
            out.put(sb.toString());
            old2new.put(rec.remoteId, rec.id);
        }
        return out;
    }

    /**
     * Broadcast message.
     * 
     * @param message message content.
     */
    private void broadcastMessage(String message) {
        Intent r = new Intent();
        r.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
        r.addCategory(Intent.CATEGORY_DEFAULT);
        r.putExtra("message", message);
        sendBroadcast(r);
    }

    /**
     * Broadcast progress.
     * 
     * @param progress progress value (0-100).
     */
    private void broadcastProgress(int progress) {
        Intent r = new Intent();
        r.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
        r.addCategory(Intent.CATEGORY_DEFAULT);
        r.putExtra("progress", progress);
        sendBroadcast(r);
    }

    /**
     * Both methods are package-private.
     */
    public class SyncBinder extends Binder {
        /**
         * Resets projectId to -1 and re-broadcasts the current busy state, so a newly bound client
         * can show the right icon.
         */
        void syncAll() {
            projectId = -1;
            broadcastIconState();
        }

        void setProject(long projectId) {
            Synchronize.this.projectId = projectId;
        }
    }
}
