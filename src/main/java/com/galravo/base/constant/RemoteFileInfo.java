/*
 * Plain serializable holder for a remote file's title, resolution, page count and URL; each setter
 * returns the same instance so values can be set in one chained expression.
 */
package com.galravo.base.constant;

import java.io.Serializable;

public class RemoteFileInfo implements Serializable {
    private String resolution;
    private String title;
    private int totalPages;
    private String url;

    public String getResolution() {
        return resolution;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getUrl() {
        return url;
    }

    public RemoteFileInfo setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public RemoteFileInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public RemoteFileInfo setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        return this;
    }

    public RemoteFileInfo setUrl(String url) {
        this.url = url;
        return this;
    }
}
