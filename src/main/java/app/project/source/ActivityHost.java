/*
 * Picks where a plan is loaded from and saved to, based on the Intent that started the plan
 * Activity. fromIntent checks the boolean extras polygon, cab, ifs and partner in that order, and
 * otherwise falls back to a database row keyed by projectId. Database rows hold the plan as Base64
 * text and share a short static cache between a save and the next reload. The four file-backed
 * kinds share ProjectWriter, whose files may begin with an "fpc" block of attached files ahead of
 * the plan data. Each kind puts its extras back with writeToIntent so fromIntent can rebuild it,
 * and reports the outcome to the caller through returnResult.
 */
package app.project.source;

import Q0.CkE.ltTlNd;

import app.math.MathUtil;
import app.math.StreamUtils;

import app.helpers.Storage;
import app.helpers.PlanDatabase;

import app.tools.PlanController;
import app.tools.PlanWriter;

import app.collision.BitmapCache;
import app.collision.Level;
import app.collision.Project;

import app.furniture.ModelItem;

import app.drawing.Resources2;

import export.ImageRenderer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.ml.planik.android.activity.plan.ImageImportTask;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import k4.ii.ktWQQAMjKgCdHT;

import o.Df.JZNNDNfRYl;

/**
 * Concrete kinds fill in PlanController.StateStore through getKey and saveState, alongside the
 * abstract load and save methods declared here.
 */
public abstract class ActivityHost implements PlanController.StateStore 
{

    /**
     * A null Intent, and an Intent with none of the four flags, both give a ProjectLoadRequest; a
     * null Intent or a missing projectId extra gives id -1, which isEmpty reports as empty. When
     * several flags are set the first matching check wins, so polygon beats cab, ifs and partner.
     */
    public static ActivityHost fromIntent(Intent data, Context context) 
    {
        if (data == null) 
        {
            return new ProjectLoadRequest(-1L, context);
        }
        if (ProjectRequest.isPolygonIntent(data)) 
        {
            return new ProjectRequest(data);
        }
        if (ProjectFile.isCabIntent(data)) 
        {
            return new ProjectFile(data);
        }
        if (IfsSource.isIfsIntent(data)) 
        {
            return new IfsSource(data);
        }
        if (IntentProjectFile.isPartnerIntent(data)) 
        {
            return new IntentProjectFile(data);
        }
        return new ProjectLoadRequest(data.getLongExtra("projectId", -1L), context);
    }

    /**
     * -1 means the length is unknown; ProjectLoadRequest overrides it.
     */
    public long getLength() 
    {
        return -1L;
    }

    /**
     * True by default; each of the four file-backed kinds below returns false.
     */
    public boolean isRestorable() 
    {
        return true;
    }

    public abstract boolean isEmpty();

    /**
     * Implementations return null on success and a message describing the failure otherwise.
     */
    public abstract String saveTo(Context context, Project plan);

    public abstract void applyTo(Project plan);

    public abstract Intent writeToIntent(Intent intent);

    public abstract void applyBackground(PlanMieszkaniaActivity planActivity);

    public abstract void returnResult(Activity activity, boolean resultModified);

    public abstract InputStream openStream();

    /**
     * True for ProjectWriter kinds, whose getPath names a file on disk.
     */
    public boolean isFileBased() 
    {
        return false;
    }

    /**
     * Plan kept as Base64 text in PlanDatabase and identified by projectId; a negative id means
     * there is no project.
     */
    public static class ProjectLoadRequest extends ActivityHost 
    {
        /**
         * These three fields are static and so shared by every instance. They hold the id, time
         * and Base64 text of the last saveTo, letting openStream skip the database when it reloads
         * the same project within two seconds.
         */
        private static long cachedId;
        private static long cachedTime;
        private static String cachedData;
        private final long projectId;
        private final PlanDatabase store;
        private final Context context;

        public ProjectLoadRequest(long projectId, Context context) 
        {
            this.projectId = projectId;
            // store stays null without a Context, so the database-backed methods need a non-null
            // Context at construction.
            this.store = (context != null) ? PlanDatabase.getInstance() : null;
            this.context = context;
        }

        @Override
        public String getKey() 
        {
            return String.valueOf(projectId);
        }

        @Override
        public boolean saveState(String name, byte[] data) 
        {
            store.openDatabase(context);
            // The raw bytes go through Resources2.codec before being stored, unlike saveTo, which
            // stores Base64 text directly.
            boolean updated = store.updatePlan(projectId, name, Resources2.codec.encode(data));
            store.close();
            return updated;
        }

        @Override
        public InputStream openStream() 
        {
            String encoded;
            // Reuse the data written by the last save if it was made less than two seconds ago
            if ((cachedId == projectId) && (cachedTime > System.currentTimeMillis() - 2000L) && (cachedData != null)) 
            {
                // Flag 0 is Base64.DEFAULT, which also decodes the unwrapped text that saveTo
                // produces.
                return new ByteArrayInputStream(Base64.decode(cachedData, 0));
            }
            // On a miss the cache is cleared, so an old entry is not reused after the database has
            // been read.
            cachedData = null;
            cachedId = 0L;
            cachedTime = 0L;
            // The store is opened here and left open; applyTo closes it.
            store.open(context);
            encoded = store.getModel(projectId);
            if (encoded == null) 
            {
                // A missing model gives null rather than an empty stream.
                return null;
            }
            return new ByteArrayInputStream(Base64.decode(encoded, 0));
        }

        @Override
        public long getLength() 
        {
            // Returns the character count of the stored Base64 text, not the decoded byte count.
            store.open(context);
            return store.findPlanById(projectId).model.length();
        }

        @Override
        public boolean isEmpty() 
        {
            // This is true for the -1 that fromIntent passes when the Intent is null or has no
            // projectId extra.
            return projectId < 0L;
        }

        @Override
        public void returnResult(Activity activity, boolean modified) 
        {
        }

        @Override
        public void applyBackground(PlanMieszkaniaActivity planActivity) 
        {
        }

        @Override
        public Intent writeToIntent(Intent intent) 
        {
            intent.putExtra("projectId", projectId);
            return intent;
        }

        @Override
        public void applyTo(Project plan) 
        {
            // Does not open the store itself. It relies on an earlier openStream or getLength call
            // having opened it, then closes it.
            plan.setRevision(store.findPlanById(projectId).version);
            store.close();
        }

        @Override
        public String saveTo(Context context, Project plan) 
        {
            String encoded;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Flag 2 is Base64.NO_WRAP, so the encoded text has no line breaks.
            PlanWriter.write(plan, new Base64OutputStream(output, 2));
            try 
            {
                // Base64 output is pure ASCII and US-ASCII is a charset every Java platform
                // supports, so the catch branch exists only to satisfy the checked exception.
                encoded = output.toString("US-ASCII");
                store.openDatabase(context);
                boolean saved;
                saved = store.updatePlan(projectId, plan.getTitle(), encoded);
                store.close();
                // The cache is filled whether or not updatePlan succeeded.
                cachedId = projectId;
                cachedTime = System.currentTimeMillis();
                cachedData = encoded;
                return saved ? null : "SQLite save failed";
            }
            catch (UnsupportedEncodingException notRequired) 
            {
                return "Unsupported US-ASCII during update";
            }
        }
    }

    /**
     * File-backed plan selected by the polygon flag. It carries requestId and taskId back to the
     * caller, plus an optional background image path to import.
     */
    public static class ProjectRequest extends ProjectWriter 
    {
        private final String requestId;
        private final String taskId;
        private String path;
        private String background;

        public ProjectRequest(Intent intent) 
        {
            this.path = intent.getStringExtra("path");
            this.requestId = intent.getStringExtra("requestId");
            this.taskId = intent.getStringExtra("taskId");
            this.background = intent.getStringExtra("background");
        }

        public ProjectRequest(String path, String requestId, String taskId) 
        {
            this.path = path;
            this.requestId = requestId;
            this.taskId = taskId;
        }

        /**
         * Example: with requestId r1, a blank taskId and value thumb, this gives
         * request_r1_task__, then a 14-digit time, then _thumb. ending with a dot. A null
         * requestId is appended as the text null.
         */
        private String buildCacheName(String value) 
        {
            StringBuilder sb = new StringBuilder("request_");
            sb.append(requestId);
            sb.append("_task_");
            if (!MathUtil.isBlank(taskId)) 
            {
                sb.append(taskId);
            }
            sb.append("_");
            // The timestamp has one-second resolution, so two names built in the same second with
            // the same ids and value are equal.
            sb.append(new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()));
            if (value != null) 
            {
                sb.append("_");
                sb.append(value);
            }
            // Ends with a dot; assignCacheFile adds the fpb extension.
            sb.append(".");
            return sb.toString();
        }

        static boolean isPolygonIntent(Intent data) 
        {
            return data.getBooleanExtra("polygon", false);
        }

        @Override
        public boolean isRestorable() 
        {
            return false;
        }

        @Override
        public void returnResult(Activity activity, boolean modified) 
        {
            // Reports the path, which assignCacheFile may have rewritten, together with the
            // request ids; modified is ignored.
            Intent intent = new Intent();
            intent.putExtra("path", path);
            intent.putExtra("requestId", requestId);
            intent.putExtra("taskId", taskId);
            activity.setResult(Activity.RESULT_OK, intent);
        }

        @Override
        public void applyBackground(PlanMieszkaniaActivity planActivity) 
        {
            // Skipped when background is null or blank, including after applyTo has cleared it.
            if (!MathUtil.isBlank(background)) 
            {
                // Runs ImageImportTask with the background path as its only argument.
                new ImageImportTask(null, planActivity).execute(new String[]{background});
            }
        }

        @Override
        public Intent writeToIntent(Intent intent) 
        {
            intent.putExtra("path", path);
            intent.putExtra("requestId", requestId);
            intent.putExtra("taskId", taskId);
            intent.putExtra("background", background);
            // The polygon flag makes fromIntent rebuild a ProjectRequest from these keys.
            intent.putExtra("polygon", true);
            return intent;
        }

        @Override
        public void applyTo(Project plan) 
        {
            // When the current level already has an attachment, clearing background means a later
            // applyBackground starts no import.
            if (plan.getCurrentLevel().attachments.item != null) 
            {
                background = null;
            }
        }

        @Override
        public String getPath() 
        {
            return path;
        }

        public String getDirectory() 
        {
            // Returns everything up to and including the last dot, so /data/plan.fpb gives
            // /data/plan. and a path with no dot gives an empty string.
            return path.substring(0, path.lastIndexOf('.') + 1);
        }

        /**
         * Rewrites path, so later saves and getPath use the new file.
         */
        public void assignCacheFile(Context context, String value) 
        {
            // Without a Context, path is treated as a directory: a separator is added if it is
            // missing, and value is left out of the name.
            if (context == null) 
            {
                char separatorChar = File.separatorChar;
                if (path.charAt(path.length() - 1) != separatorChar) 
                {
                    path = path + separatorChar;
                }
                path = path + buildCacheName(null) + "fpb";
            }
            else 
            {
                // With a Context the file goes in the app cache directory and its name includes
                // value, for example request_r1_task_t2_, then the time, then _v.fpb.
                path = new File(context.getCacheDir(), buildCacheName(value) + "fpb").getAbsolutePath();
            }
        }
    }

    /**
     * File-backed plan selected by the cab flag and named by the ProjectFile extra.
     */
    public static class ProjectFile extends ProjectWriter 
    {
        private String projectFile;

        public ProjectFile(Intent intent) 
        {
            this.projectFile = intent.getStringExtra("ProjectFile");
        }

        static boolean isCabIntent(Intent intent) 
        {
            return intent.getBooleanExtra("cab", false);
        }

        @Override
        public boolean isRestorable() 
        {
            return false;
        }

        @Override
        public void returnResult(Activity activity, boolean modified) 
        {
            Intent intent = new Intent();
            intent.putExtra("ProjectFile", projectFile);
            // Unlike ProjectRequest, this also reports whether the plan was modified.
            intent.putExtra("isModified", modified);
            activity.setResult(Activity.RESULT_OK, intent);
        }

        @Override
        public void applyBackground(PlanMieszkaniaActivity planActivity) 
        {
        }

        @Override
        public Intent writeToIntent(Intent intent) 
        {
            intent.putExtra("ProjectFile", projectFile);
            intent.putExtra("cab", true);
            return intent;
        }

        @Override
        public void applyTo(Project plan) 
        {
            // Sets the project's default level height to 250.0 each time a plan is applied through
            // this kind.
            plan.defaultLevelHeight = 250.0;
        }

        @Override
        public String getPath() 
        {
            return projectFile;
        }

        public String getBaseName() 
        {
            // Returns everything before the last dot, so /x/plan.fpb gives /x/plan; a name with no
            // dot makes substring throw StringIndexOutOfBoundsException.
            return projectFile.substring(0, projectFile.lastIndexOf('.'));
        }

        public void createCacheFile(Context context) 
        {
            // The name is cab, then a 14-digit yyyyMMddHHmmss time, then .fpb; two calls in the
            // same second give the same file.
            String name = "cab" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".fpb";
            // ImageRenderer.cacheDir() is used in place of the app cache directory when there is
            // no Context.
            File directory = (context == null) ? ImageRenderer.cacheDir() : context.getCacheDir();
            // Replaces the path taken from the Intent, so later saves and returnResult use this
            // new file.
            projectFile = new File(directory, name).getAbsolutePath();
        }
    }

    /**
     * File-backed source selected by the ifs flag. It carries eleven string extras, path among
     * them, and hands them back unchanged in returnResult.
     */
    public static class IfsSource extends ProjectWriter 
    {
        private final String docTitle;
        private final String drawingId;
        private final String docClassImage;
        private String woNo;
        private String taskSeq;
        private String path;
        private String docClass;
        private String docNo;
        private String docSheet;
        private String docRev;
        private String luName;

        public IfsSource(Intent intent) 
        {
            // Reads the extras in the order the eleven-argument constructor takes them.
            this(
                    intent.getStringExtra("path"),
                    intent.getStringExtra("docClass"),
                    intent.getStringExtra("docNo"),
                    intent.getStringExtra("docSheet"),
                    intent.getStringExtra("docRev"),
                    intent.getStringExtra("luName"),
                    intent.getStringExtra("drawingId"),
                    intent.getStringExtra("docClassImage"),
                    intent.getStringExtra(ltTlNd.ufxCgYdY),
                    intent.getStringExtra("woNo"),
                    intent.getStringExtra("taskSeq")
            );
        }

        public IfsSource(String path, String docClass, String docNo, String docSheet, String docRev, String luName, String drawingId, String docClassImage, String docTitle, String woNo, String taskSeq) 
        {
            this.path = path;
            this.docClass = docClass;
            this.docNo = docNo;
            this.docSheet = docSheet;
            this.docRev = docRev;
            this.luName = luName;
            this.drawingId = drawingId;
            this.docClassImage = docClassImage;
            this.docTitle = docTitle;
            this.woNo = woNo;
            this.taskSeq = taskSeq;
        }

        static boolean isIfsIntent(Intent intent) 
        {
            return intent.getBooleanExtra("ifs", false);
        }

        @Override
        public boolean isRestorable() 
        {
            return false;
        }

        @Override
        public void returnResult(Activity activity, boolean modified) 
        {
            // Echoes every field back but not the ifs flag; modified is ignored.
            Intent intent = new Intent();
            intent.putExtra("path", path);
            intent.putExtra("docClass", docClass);
            intent.putExtra("docNo", docNo);
            intent.putExtra("docSheet", docSheet);
            intent.putExtra("docRev", docRev);
            intent.putExtra(JZNNDNfRYl.lfkDhgM, luName);
            intent.putExtra(ktWQQAMjKgCdHT.NovApUio, drawingId);
            intent.putExtra("docClassImage", docClassImage);
            intent.putExtra("docTitle", docTitle);
            intent.putExtra("woNo", woNo);
            intent.putExtra("taskSeq", taskSeq);
            activity.setResult(Activity.RESULT_OK, intent);
        }

        @Override
        public void applyBackground(PlanMieszkaniaActivity planActivity) 
        {
        }

        @Override
        public Intent writeToIntent(Intent intent) 
        {
            // The ifs flag lets fromIntent rebuild an IfsSource from these same keys.
            intent.putExtra("ifs", true);
            intent.putExtra("path", path);
            intent.putExtra("docClass", docClass);
            intent.putExtra("docNo", docNo);
            intent.putExtra("docSheet", docSheet);
            intent.putExtra("docRev", docRev);
            intent.putExtra("luName", luName);
            intent.putExtra("drawingId", drawingId);
            intent.putExtra("docClassImage", docClassImage);
            intent.putExtra("docTitle", docTitle);
            intent.putExtra("woNo", woNo);
            intent.putExtra("taskSeq", taskSeq);
            return intent;
        }

        @Override
        public void applyTo(Project plan) 
        {
        }

        @Override
        public String getPath() 
        {
            return path;
        }
    }

    /**
     * Same file handling as ProjectFile, but selected by the partner flag. It makes no change to
     * the level height on apply and uses a project prefix for cache files.
     */
    public static class IntentProjectFile extends ProjectWriter 
    {
        private String projectFile;

        public IntentProjectFile(Intent intent) 
        {
            projectFile = intent.getStringExtra("ProjectFile");
        }

        static boolean isPartnerIntent(Intent intent) 
        {
            return intent.getBooleanExtra("partner", false);
        }

        @Override
        public boolean isRestorable() 
        {
            return false;
        }

        @Override
        public void returnResult(Activity activity, boolean modified) 
        {
            Intent intent = new Intent();
            intent.putExtra("ProjectFile", projectFile);
            intent.putExtra("isModified", modified);
            activity.setResult(Activity.RESULT_OK, intent);
        }

        @Override
        public void applyBackground(PlanMieszkaniaActivity planActivity) 
        {
        }

        @Override
        public Intent writeToIntent(Intent intent) 
        {
            intent.putExtra("ProjectFile", projectFile);
            // The partner flag lets fromIntent rebuild this kind.
            intent.putExtra("partner", true);
            return intent;
        }

        @Override
        public void applyTo(Project plan) 
        {
        }

        @Override
        public String getPath() 
        {
            return projectFile;
        }

        public String getBaseName() 
        {
            return projectFile.substring(0, projectFile.lastIndexOf('.'));
        }

        public void createCacheFile(Context context) 
        {
            // Same naming scheme as ProjectFile.createCacheFile, with a project prefix in place of
            // cab.
            String name = "project" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".fpb";
            File directory = (context == null) ? ImageRenderer.cacheDir() : context.getCacheDir();
            projectFile = new File(directory, name).getAbsolutePath();
        }
    }

    /**
     * Holds the file logic shared by sources whose getPath names a plan file. A file is either
     * plain PlanWriter output or an fpc block followed by that output. The block is the bytes f, p
     * and c, a 4-byte version, a 4-byte file count, then for each file a 2-byte name length, the
     * UTF-8 name, a 4-byte content length and the content.
     */
    public static abstract class ProjectWriter extends ActivityHost 
    {
        // Size of the "fpc" attachment block that precedes the plan data, or 0 when there is none
        public static int readHeaderSize(String path) 
        {
            DataInputStream input = null;
            try 
            {
                input = new DataInputStream(new FileInputStream(path));
                byte[] tag = new byte[3];
                // A file shorter than three bytes, or one without the tag, counts as plain plan
                // data and gives 0.
                if ((input.read(tag) == 3) && (tag[0] == 'f') && (tag[1] == 'p') && (tag[2] == 'c')) 
                {
                    // The version is read only to move past it; unlike restoreAttachments, this
                    // method does not check it.
                    input.readInt();
                    int fileCount = input.readInt();
                    // 11 is the 3 tag bytes plus the 4-byte version and the 4-byte count. Example:
                    // one entry named a.png (5 bytes) with 100 bytes of content gives 11 + 2 + 5 +
                    // 4 + 100 = 122.
                    int header = 11;
                    for (int index = 0; index < fileCount; index++) 
                    {
                        // readShort is signed, so a length above 32767 reads as negative.
                        int nameLength = input.readShort();
                        header += 2;
                        input.skipBytes(nameLength);
                        int payloadLength = input.readInt();
                        input.skipBytes(payloadLength);
                        header += nameLength + 4 + payloadLength;
                    }
                    return header;
                }
            }
            catch (IOException unused) 
            {
            }
            finally 
            {
                if (input != null) 
                {
                    try 
                    {
                        input.close();
                    }
                    catch (IOException exception) 
                    {
                        exception.printStackTrace();
                    }
                }
            }
            // Reached for a missing tag or for any IOException, so a truncated fpc block is
            // treated as no block.
            return 0;
        }

        @Override
        public String getKey() 
        {
            // The file path doubles as the state key.
            return getPath();
        }

        /**
         * The title is ignored. The raw bytes replace the whole file, including any "fpc" block. Any
         * exception gives false.
         */
        @Override
        public boolean saveState(String title, byte[] data) 
        {
            FileOutputStream output = null;
            try 
            {
                try 
                {
                    output = new FileOutputStream(getPath());
                    output.write(data);
                    output.flush();
                    return true;
                }
                catch (Exception exception) 
                {
                    exception.printStackTrace();
                    return false;
                }
            }
            finally 
            {
                if (output != null) 
                {
                    try 
                    {
                        output.close();
                    }
                    catch (IOException error) 
                    {
                        error.printStackTrace();
                    }
                }
            }
        }

        @Override
        public InputStream openStream() 
        {
            try 
            {
                FileInputStream stream = new FileInputStream(getPath());
                // The header is measured through a second stream on the same file, then skipped on
                // this one, so the caller starts reading at the plan data.
                int headerSize = readHeaderSize(getPath());
                if (headerSize > 0) 
                {
                    stream.skip(headerSize);
                }
                return stream;
            }
            catch (IOException error) 
            {
                error.printStackTrace();
                // A file that cannot be opened gives an empty stream rather than null.
                return new ByteArrayInputStream(new byte[0]);
            }
        }

        @Override
        public boolean isEmpty() 
        {
            // A null or blank path counts as empty.
            return MathUtil.isBlank(getPath());
        }

        @Override
        public boolean isFileBased() 
        {
            return true;
        }

        @Override
        public String saveTo(Context context, Project plan) 
        {
            FileOutputStream output = null;
            try 
            {
                try 
                {
                    // Overwrites the file with plain plan data, dropping any fpc block that was
                    // there.
                    output = new FileOutputStream(getPath());
                    PlanWriter.write(plan, output);
                    output.flush();
                    return null;
                }
                catch (Exception exception) 
                {
                    exception.printStackTrace();
                    // Returns the exception's message as the failure text.
                    return exception.getMessage();
                }
            }
            finally 
            {
                if (output != null) 
                {
                    try 
                    {
                        output.close();
                    }
                    catch (IOException error) 
                    {
                        error.printStackTrace();
                        // A failing close replaces the method's result with the close error's
                        // message, even the null of a successful write.
                        return error.getMessage();
                    }
                }
            }
        }

        /**
         * Rewrites the file as an fpc block of attachment files followed by the plan. Returns true
         * when there is nothing to attach or when writing succeeds, and false on an IOException.
         */
        public boolean saveWithAttachments(Context context, Project plan, Set<String> referencedUrls) 
        {
            try 
            {
                List<File> files = new ArrayList<>();
                for (Level level : plan.getLevels()) 
                {
                    ModelItem item = (ModelItem) level.attachments.item;
                    if (item != null) 
                    {
                        File file = Storage.resolveFile(context, item.getUrl());
                        // A file is included only if it exists as a non-empty regular file and its
                        // URL is not in referencedUrls; a null set excludes nothing.
                        if (((referencedUrls == null) || !referencedUrls.contains(item.getUrl())) && file.exists() && file.isFile() && (file.length() > 0L)) 
                        {
                            files.add(file);
                        }
                    }
                }
                // With nothing to embed, the file is left as it is, so plain plan data written by
                // saveTo stays readable.
                if (files.isEmpty()) 
                {
                    return true;
                }
                // "fpc" header, version 0, then name and content of each attached file before the plan itself
                DataOutputStream output2 = new DataOutputStream(new FileOutputStream(getPath()));
                output2.writeByte('f');
                output2.writeByte('p');
                output2.writeByte('c');
                output2.writeInt(0);
                output2.writeInt(files.size());
                for (File file : files) 
                {
                    // Only the base name is stored; restoreAttachments skips any name that has a
                    // directory part.
                    byte[] nameBytes = file.getName().getBytes(StandardCharsets.UTF_8);
                    output2.writeShort(nameBytes.length);
                    output2.write(nameBytes);
                    // The length is written as an int, matching the 4-byte field that
                    // readHeaderSize and restoreAttachments read.
                    output2.writeInt((int) file.length());
                    FileInputStream input = new FileInputStream(file);
                    StreamUtils.copy(input, output2);
                    output2.flush();
                    input.close();
                }
                // Plan data follows the last attachment directly, at the offset that
                // readHeaderSize computes.
                PlanWriter.write(plan, output2);
                return true;
            }
            catch (IOException error) 
            {
                error.printStackTrace();
                return false;
            }
        }

        public abstract String getPath();

        /**
         * Extracts fpc attachments into the files Storage.resolveFile gives for their names, and
         * adds each accepted name to restoredNames when that set is not null. Returns false after
         * a full pass or when the file has no fpc tag. Returns true when the path is blank, the
         * version is not 0, or an IOException occurs.
         */
        public boolean restoreAttachments(Context context, Set<String> restoredNames) 
        {
            if (isEmpty()) 
            {
                return true;
            }
            DataInputStream input = null;
            FileOutputStream output = null;
            try 
            {
                input = new DataInputStream(new FileInputStream(getPath()));
                byte[] tag = new byte[3];
                if ((input.read(tag) != 3) || (tag[0] != 'f') || (tag[1] != 'p') || (tag[2] != 'c')) 
                {
                    return false;
                }
                // Only version 0 is understood; any other version stops before the entries are
                // read.
                if (input.readInt() != 0) 
                {
                    return true;
                }
                int fileCount = input.readInt();
                for (int index = 0; index < fileCount; index++) 
                {
                    byte[] nameBytes = new byte[input.readShort()];
                    input.read(nameBytes);
                    int payloadLength = input.readInt();
                    // Decoded with the platform default charset, while saveWithAttachments writes
                    // names as UTF-8.
                    String name = new String(nameBytes);
                    String baseName = new File(name).getName();
                    // Names that are empty, contain a directory part, or are . or .. are skipped
                    // together with their content, so each written file is named by a single plain
                    // name.
                    if (baseName.isEmpty() || !baseName.equals(name) || ".".equals(baseName) || "..".equals(baseName)) 
                    {
                        input.skipBytes(payloadLength);
                        continue;
                    }
                    File file = Storage.resolveFile(context, baseName);
                    if (restoredNames != null) 
                    {
                        // Recorded even when the file on disk already matches and is not
                        // rewritten.
                        restoredNames.add(file.getName());
                    }
                    // An existing file is kept when its length equals the stored length; the
                    // contents are not compared.
                    if (!file.exists() || (file.length() != payloadLength)) 
                    {
                        FileOutputStream outputFile = new FileOutputStream(file);
                        output = outputFile;
                        // copyLimited is given payloadLength so that the next entry's name length
                        // is read from the right place.
                        StreamUtils.copyLimited(input, outputFile, payloadLength);
                        outputFile.flush();
                    }
                    else 
                    {
                        input.skipBytes(payloadLength);
                    }
                }
                // Reached only when the whole block was read without an IOException.
                BitmapCache.trimInvalid();
                return false;
            }
            catch (IOException error) 
            {
                return true;
            }
            finally 
            {
                if (input != null) 
                {
                    try 
                    {
                        input.close();
                    }
                    catch (IOException error) 
                    {
                        error.printStackTrace();
                    }
                }
                if (output != null) 
                {
                    try 
                    {
                        output.close();
                    }
                    catch (IOException exception) 
                    {
                        exception.printStackTrace();
                    }
                }
            }
        }

    }

}
