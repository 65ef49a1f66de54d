/*
 * Plain holder that pairs a key and a path with an integer version.
 */
package com.obravex.drongo;

class VersionInfo {
    String key;
    String path;
    int version;
}
