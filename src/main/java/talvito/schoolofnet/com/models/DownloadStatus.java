/*
 * Four download states as bare constants, with no fields or methods.
 */
package talvito.schoolofnet.com.models;

public enum DownloadStatus {
    DOWNLOADING, DOWNLOADED, NOT_AVAILABLE, AVAILABLE;
}
