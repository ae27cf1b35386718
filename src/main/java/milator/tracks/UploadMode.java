/*
 * Two constants, MANAGED and UNMANAGED, used by TrackRecord's mode field.
 */
package milator.tracks;

public enum UploadMode {
    MANAGED,
    UNMANAGED
}
