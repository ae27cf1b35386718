/*
 * Declares an empty final class with no members or behavior.
 */
package milator.view;

public final class PlaceholderConstants {
}
