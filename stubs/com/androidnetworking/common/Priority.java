// Stand-in for Fast Android Networking's Priority (library not served by any registry here).
// Accepted by the request builders; requests run in the order OkHttp takes them.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
