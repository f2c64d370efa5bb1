/*
 * Keeps a process-wide list of download jobs and a single listener, both held on one static
 * instance, and relays job events to that listener. Jobs enter through start, newest first, and
 * leave through cancel, removeById or a job's own removeJob call. Listener calls come from
 * whichever thread the job reports on, so they may arrive off the main thread.
 */
package com.evnelia.sharer.download;

import android.app.Activity;

import com.evnelia.sharer.AppState;
import com.evnelia.sharer.player.MainActivity;
import com.evnelia.sharer.util.PermissionUtils;

import java.util.ArrayList;

public class DownloadManager {

    public interface DownloadListener
    {
        public void onUpdate(DownloadTask task);
        public void onListUpdate(ArrayList<DownloadTask> tasks);
        public void onFinished(DownloadTask task);
        public void onAdded(DownloadTask task);
        public void onRemoved(DownloadTask task);
    }

    private static DownloadManager INSTANCE = new DownloadManager();

    private ArrayList<DownloadJob> jobs = new ArrayList<>();
    private DownloadListener listener ;

    /**
     * Clears whatever listener is set; the argument is not compared.
     */
    public static void clearListener(DownloadListener l)
    {
        INSTANCE.listener = null ;
    }

    public static void setListener(DownloadListener l)
    {
        INSTANCE.listener = l ;
    }

    public static void notifyUpdate(DownloadJob job)
    {
        if ( INSTANCE.listener != null ){
            INSTANCE.listener.onUpdate(job.getTask());
        }
    }


    /**
     * The whole list is scanned and removal waits until after the loop so indices stay valid; the
     * job is dropped without being disposed.
     */
    public static void removeById(int id)
    {
        int index = -1 ;
        for ( int i = 0 ; i < INSTANCE.jobs.size() ; i++ )
        {
            DownloadJob job = INSTANCE.jobs.get(i);
            if ( id == job.getTask().getId() ) {
                if ( INSTANCE.listener != null ){
                    INSTANCE.listener.onRemoved(job.getTask());
                }
                index = i ;
            }
        }

        if ( index >= 0 ) {
            INSTANCE.jobs.remove(index);
        }
    }

    /**
     * Without permission the task is parked in AppState.pendingDownload, replacing any earlier
     * one, and no job is created.
     */
    public static void start(DownloadTask task, Activity a)
    {

        if( PermissionUtils.hasPermission(a, MainActivity.REQUEST_PERMISSIONS_DOWNLOAD_ITEM)) {


            if ( a instanceof MainActivity)
            {
                ((MainActivity) a).maybeShowAd();
            }
            // Constructing the job starts its work, so updates may reach the listener before
            // onAdded.
            INSTANCE.jobs.add(0, new DownloadJob(a,task, INSTANCE, a));
            if ( INSTANCE.listener != null ){
                INSTANCE.listener.onAdded(task);
            }

        }
        else
        {
            //save
            AppState.getInstance().pendingDownload = task ;


        }

    }

    public static void notifyFinished(DownloadJob job) {
        if ( INSTANCE.listener != null ){
            INSTANCE.listener.onFinished(job.getTask());
        }
    }

    public static void cancel(int id)
    {
        for ( DownloadJob j: INSTANCE.jobs )
        {
            if ( id == j.getTask().getId()) {
                // stop removes this job from jobs through removeJob, so the loop must break right
                // after to avoid iterating a modified list.
                j.stop();
                if ( INSTANCE.listener != null ){
                    INSTANCE.listener.onRemoved(j.getTask());
                }
                break;
            }
        }


    }

    /**
     * Task order matches jobs, newest first.
     */
    public static void publishAll() {

        if ( INSTANCE.listener  != null )
        {
            ArrayList<DownloadTask> tasks = new ArrayList<>() ;
            for ( int i = 0 ; i < INSTANCE.jobs.size() ; i++ )
            {
                tasks.add(INSTANCE.jobs.get(i).getTask());
            }
            INSTANCE.listener.onListUpdate(tasks);
        }
    }

    public void removeJob(int id)
    {
        DownloadJob r = null ;
        for ( DownloadJob job : jobs ) {
            if ( job.getTask().getId() == id )
            {
                r = job ;
                break;
            }
        }

        if ( r != null )
            jobs.remove(r);
    }
}
