package com.ml.planik.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list thumbnails off the main thread and keeps them by id: {@link #load} shows a kept
 * bitmap at once, otherwise asks the source for it in the background and shows it when the view
 * still waits for that id (list rows are reused). A kept bitmap is used again only for the same
 * key, so an id whose data changed (a row id reused after a delete) is loaded anew.
 * {@link #release()} drops the kept bitmaps.
 */
public class ThumbnailLoader {

    /** Makes the bitmap of a key (a file path, Base64 data ...); runs in the background. */
    public interface Source {
        Bitmap getBitmap(Object key);

        void onError(Exception e);
    }

    private final Map<Long, Bitmap> cache = new HashMap<>();
    private final Map<Long, Object> cachedKeys = new HashMap<>();
    private final Map<ImageView, Long> waiting = new WeakHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public void load(final long id, final Object key, final ImageView view, final Source source) {
        if (cache.containsKey(id) && Objects.equals(key, cachedKeys.get(id))) {
            waiting.remove(view);
            view.setImageBitmap(cache.get(id));
            return;
        }
        view.setImageDrawable(null);
        waiting.put(view, id);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = source.getBitmap(key);
                } catch (Exception e) {
                    source.onError(e);
                    return;
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cache.put(id, result);
                        cachedKeys.put(id, key);
                        Long wanted = waiting.get(view);
                        if (wanted != null && wanted == id) {
                            waiting.remove(view);
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    public void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        waiting.clear();
        cache.clear();
        cachedKeys.clear();
    }
}
