package com.lanretix.android.lola.secure;

/** Stand-in for LOLa's request-object parameters (maker's LOLa library, not in the tree). */
public class RequestObjectParam {
}
