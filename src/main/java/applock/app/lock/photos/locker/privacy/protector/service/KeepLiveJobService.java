/*
 * Job service that keeps a persisted JobScheduler job with a fixed id armed. On each run, it
 * starts AppLockerRemoteService if the running-services list does not include it. On Android N and
 * later the job is one-shot with a minimum delay, so onStartJob schedules it again; before N the
 * job is periodic. Starting this service directly also schedules the job.
 */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

@SuppressLint("NewApi")
public class KeepLiveJobService extends JobService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        schedule(this);
        // Not restarted if killed; the scheduled job brings the work back instead.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // one-shot jobs on N and later have to be re-armed each time they run
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            schedule(KeepLiveJobService.this);
        }
        startServiceIfStopped(KeepLiveJobService.this, AppLockerRemoteService.className);
        // False tells the scheduler the work is already done, so no jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not retried; rescheduling relies on schedule().
        return false;
    }

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling with the same id replaces any pending job, so repeated calls do not pile up.
        // setPersisted keeps the job across reboots and needs the RECEIVE_BOOT_COMPLETED
        // permission.
        final JobInfo.Builder builder = new JobInfo.Builder(66, new ComponentName(context.getPackageName(),
                KeepLiveJobService.class.getName()))
                .setPersisted(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before N, the job repeats every two minutes.
            builder.setPeriodic(2 * 60 * 1000);
        } else {
            // On N and later, the job runs once, at least two minutes after scheduling.
            builder.setMinimumLatency(2 * 60 * 1000);
        }

        // If getSystemService returns null, nothing is scheduled.
        if (scheduler != null) {
            scheduler.schedule(builder.build());
        }
    }

    @SuppressWarnings("deprecation")
    private void startServiceIfStopped(Context context, String className) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most 100 entries. On O and later this call lists only the caller's own
            // services, which still covers this app's service.
            List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(100);
            boolean isRunning = false;

            // When the list comes back empty, the start step is skipped entirely.
            if (info.size() > 0) {
                for (int i = 0; i < info.size(); i++) {
                    String clsName = info.get(i).service.getClassName().toString();
                    // Compares full class names. The loop keeps going after a match, which does
                    // not change the result.
                    if (clsName.equals(className)) {
                        isRunning = true;
                    }
                }

                if (!isRunning) {
                    try {
                        Intent serviceIntent = new Intent(context, AppLockerRemoteService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Uses this job service's own start methods rather than the context
                            // argument. On O and later the foreground start requires the started
                            // service to call startForeground promptly.
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
        }
    }
}
