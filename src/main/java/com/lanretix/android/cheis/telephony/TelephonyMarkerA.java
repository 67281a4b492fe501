package com.lanretix.android.cheis.telephony;

/**
 * メンバを持たない抽象クラス。
 */
public abstract class TelephonyMarkerA {
}
