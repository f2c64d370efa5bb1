/*
 * Holds one download's media, id, status, progress and finished file, which DownloadJob fills in
 * as it works.
 */
package com.evnelia.sharer.download;

import com.evnelia.sharer.media.MediaInfo;

import java.io.File;
import java.io.Serializable;

public class DownloadTask implements Serializable {

    public MediaInfo ringtone ;

    private static int nextId = 1 ;
    private int id ;

    public int status = 0 ;
    public int progress = 0 ;

    //File after complete
    public File file = null ;

    public DownloadTask(MediaInfo ringtone)
    {
        // Ids step by four: 1, 5, 9 and so on.
        this.id = nextId++ ;
        nextId += 3 ;
        this.ringtone = ringtone ;
    }

    public int getId() {
        return id;
    }
}
