package com.velvalia.jalra;

/**
 * Plain data holder for a downloadable file's name, owner, time and download count.
 */
public class Playlist {
    // Owner of the file who put in the download queue
    String fileOwner;
    // time it is uploaded for download
    Long fileTime;
    // File name itself to be downloaded
    String fileName;
    // How many times the file has been downloaded.
    int downloadCount;

    // Default constructor for object mapping
    @SuppressWarnings("unused")
    public Playlist() {
    }

    /**
     * The argument order differs from the field order, with fileName first.
     */
    public Playlist(String fileName, String fileOwner, Long fileTime, int downloadCount) {
        this.fileOwner = fileOwner;
        this.fileTime = fileTime;
        this.fileName = fileName;
        this.downloadCount = downloadCount;
    }

    /**
     * fileTime is a boxed Long and may be null, which prints as "null".
     */
    @Override
    public String toString() {
        return "FileName = "+fileName+"; FileOwner = "+fileOwner+"; FileTime = "+ fileTime +
                "; DownloadCount = "+ downloadCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileOwner() {
        return fileOwner;
    }

    public Long getFileTime() {
        return fileTime;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileOwner(String fileOwner) {
        this.fileOwner = fileOwner;
    }

    public void setFileTime(Long fileTime) {
        this.fileTime = fileTime;
    }
}
