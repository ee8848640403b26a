/* Stand-in for AppBrain's ad ids (no AppBrain SDK is served here), as the app names them. */
package com.appbrain;

public enum b_2 {
    i
}
