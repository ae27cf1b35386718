/*
 * Mutable snapshot of a background job's state (code, message, progress), held as a static by both
 * services.
 */
package milator.util;

public class DownloadStatus
{
    public    short     code;

    public    String    message;

    public    int       progress;

    public           DownloadStatus() {
        reset();
    }

    /**
     * Code 0, an empty message and progress -1 mean that no job state is recorded.
     */
    public void reset() {
        code = 0;
        message = "";
        progress = -1;
    }

    public void set(short code, String msg, int progress) {
        this.code = code;
        this.message = msg;
        this.progress = progress;
    }

    public short getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
