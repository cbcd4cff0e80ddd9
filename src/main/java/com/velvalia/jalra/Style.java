package com.velvalia.jalra;

/**
 * Plain data holder for a published style: its count, name, beat pattern, author, download count
 * and upload time.
 */
public class Style {
    // Count (talam) the style belongs to
    int count;
    // Name of the style, also its key in the public database
    String styleName;
    // Beat rows as 0/1 characters, each row ending with '|'
    String pattern;
    // Email of the user who published the style
    String author;
    // How many times the style has been downloaded.
    int downloadCount;
    // Creation time of the published style
    long uploadTime;

    // Default constructor for object mapping
    @SuppressWarnings("unused")
    public Style() {
    }

    public Style(int count, String styleName, String pattern, String author, int downloadCount, long uploadTime) {
        this.count = count;
        this.styleName = styleName;
        this.pattern = pattern;
        this.author = author;
        this.downloadCount = downloadCount;
        this.uploadTime = uploadTime;
    }

    @Override
    public String toString() {
        return "StyleName = "+styleName+"; Count = "+count+"; Author = "+author+"; UploadTime = "+uploadTime+
                "; DownloadCount = "+downloadCount+"; Pattern = "+pattern;
    }

    public int getCount() {
        return count;
    }

    public String getStyleName() {
        return styleName;
    }

    public String getPattern() {
        return pattern;
    }

    public String getAuthor() {
        return author;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
}
