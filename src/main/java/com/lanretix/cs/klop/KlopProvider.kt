/*
 * Declares an app-package subclass of the library KlopProvider that adds no members of its own.
 */
package com.lanretix.cs.klop

class KlopProvider : com.lanretix.android.klop.KlopProvider()
