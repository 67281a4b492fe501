package com.lanretix.android.cheis.debug;

/**
 * デバッグ機能の基底クラス。
 */
public abstract class DebugBase {

}
