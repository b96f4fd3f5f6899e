/*
 * Converts the start and end clock fields of a TVideoFile into seconds since midnight. These
 * values are used to test whether a time falls inside one file or a list of files, and to choose
 * the file a given time should play from.
 */
package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

import com.Player.Source.TVideoFile;

public class TVideoFileUtils {
    public static int getFileStartSecond(TVideoFile f) {
        // Reads only the hour, minute and second fields, so 01:02:03 gives 3723.
        return f.shour * 60 * 60 + f.sminute * 60 + f.ssecond;
    }

    public static int getFileEndSecond(TVideoFile f) {
        return f.ehour * 60 * 60 + f.eminute * 60 + f.esecond;
    }

    public static boolean isInFileSecond(TVideoFile f, int inSecond) {
        // Both ends of the range are included.
        return inSecond >= getFileStartSecond(f) && inSecond <= getFileEndSecond(f);
    }

    public static boolean isInFilesSecond(TVideoFile[] files, int inSecond) {
        boolean found = false;
        for (TVideoFile f : files) {
            if (isInFileSecond(f, inSecond)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static TVideoFile findMostNearlyFileBySecond(TVideoFile[] videoFiles, int curSec) {
        // Returns the first file, in array order, whose end is after curSec, so a time in a gap
        // picks the next file. It returns null for a null or empty array, or when every file ends
        // at or before curSec.
        if (videoFiles != null && videoFiles.length > 0) {
            for (int i = 0; i < videoFiles.length; i++) {
                int endSec = getFileEndSecond(videoFiles[i]);
                if (curSec < endSec) {
                    return videoFiles[i];
                }
            }
        }
        return null;
    }
}
