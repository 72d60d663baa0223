/*
 * Fetches style groups and item lists over the network, and sends record updates and deletions,
 * through EmailSender. Each call first checks for a network. The fetches run in an AsyncTask on a
 * new cached thread pool and report on the main thread through DataCallback or ResultCallback,
 * with code 998 for no data. Without a network the fetches report 999 at once on the caller's
 * thread, while removeRecord and updateRecord do nothing and report nothing.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.content.Context;
import android.os.AsyncTask;

import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.bean.StyleGroup;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.EmailSender;

import java.util.List;
import java.util.concurrent.Executors;

public class RemoteDataLoader {
    private Context context;

    public RemoteDataLoader(Context context) {
        this.context = context;
    }

    public void requestResponse(final int count, final int start, final int limit, final int type, final DataCallback<StyleGroup> dataCallback) {
        if (DeviceCheckUtils.isNetworkAvailable(this.context.getApplicationContext())) {
            new AsyncTask<Void, Void, StyleGroup>() {
                protected StyleGroup doInBackground(Void... params) {
                    return EmailSender.fetchResponse(RemoteDataLoader.this.context, count, start, limit, type);
                }

                // A group whose items is null goes to onError together with that same group.
                protected void onPostExecute(StyleGroup styleGroup) {
                    if (styleGroup.items != null) {
                        dataCallback.onSuccess(styleGroup);
                    } else {
                        dataCallback.onError(styleGroup, 998, "no data");
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            return;
        }
        // The offline error carries a new group filled only with the requested count and type.
        StyleGroup styleGroup = new StyleGroup();
        styleGroup.count = count;
        styleGroup.type = type;
        dataCallback.onError(styleGroup, 999, "no connection");
    }

    public void requestItemList(final int start, final int limit, final ResultCallback<List<LockSettings>> resultCallback) {
        if (DeviceCheckUtils.isNetworkAvailable(this.context.getApplicationContext())) {
            new AsyncTask<Void, Void, List<LockSettings>>() {
                protected List<LockSettings> doInBackground(Void... params) {
                    return EmailSender.fetchItemList(RemoteDataLoader.this.context, start, limit);
                }

                protected void onPostExecute(List<LockSettings> list) {
                    // A null list and an empty list both count as no data.
                    if (list == null || list.size() <= 0) {
                        resultCallback.onError(998, "no data");
                    } else {
                        resultCallback.onSuccess(list);
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        } else {
            resultCallback.onError(999, "no connection");
        }
    }

    public void removeRecord(final long id) {
        if (DeviceCheckUtils.isNetworkAvailable(this.context.getApplicationContext())) {
            // A new plain thread runs the deletion; its outcome is not reported back.
            new Thread(new Runnable() {
                public void run() {
                    EmailSender.deleteRecord(RemoteDataLoader.this.context, id);
                }
            }).start();
        }
    }

    public void updateRecord(final boolean state, final long id) {
        if (DeviceCheckUtils.isNetworkAvailable(this.context.getApplicationContext())) {
            // Like removeRecord, the update runs on a new thread and reports no outcome.
            new Thread(new Runnable() {
                public void run() {
                    EmailSender.updateRecord(RemoteDataLoader.this.context, state, id);
                }
            }).start();
        }
    }
}
