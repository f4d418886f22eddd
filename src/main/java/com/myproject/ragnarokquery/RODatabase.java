/*
 * Declares RODatabase as a public class with no fields or methods.
 */
package com.myproject.ragnarokquery;

public class RODatabase {
}
