package com.dralanix.uniwebview;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The URL schemes whose links are sent to Unity as MessageReceived instead of being loaded. */
public final class WebViewHelper {
    public final Set<String> schemes = new HashSet<>(Collections.singleton("uniwebview"));
}
