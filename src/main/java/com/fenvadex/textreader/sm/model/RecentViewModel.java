/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvadex.textreader.sm.model;

public class RecentViewModel {
}
