/*
 * Declares an empty class with no fields or methods.
 */
package lib.comm;

public class History {
}
