/*
 * Empty class with no members.
 */
package com.torrorex.filter.album;

public class AlbumConstants {
}
