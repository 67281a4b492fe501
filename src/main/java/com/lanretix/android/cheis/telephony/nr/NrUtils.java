/*
 * Reads 5G NR signal strength from the platform and judges NR use from stored area quality values.
 * getCellSignalStrengthNr(Context) gets the current SignalStrength from TelephonyManager and
 * passes it to the SignalStrength overload, which picks the NR entry. isNrConnected builds on
 * isValidSignalStrengthNr and adds a data-activity check. Every method returns null or false below
 * Android Q, because the NR signal APIs it calls need API 29.
 */
package com.lanretix.android.cheis.telephony.nr;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.List;

public abstract class NrUtils {
  private static final String LOG_TAG = NrUtils.class.getSimpleName();

  /**
   * Lower and upper bounds offered to callers for SS-RSRP, SS-RSRQ and SS-SINR values.
   */
  public static final int MIN_SS_RSRP = -140;
  public static final int MAX_SS_RSRP = -44;
  public static final int MIN_SS_RSRQ = -43;
  public static final int MAX_SS_RSRQ = 20;
  public static final int MIN_SS_SINR = -23;
  public static final int MAX_SS_SINR = 40;

  public static CellSignalStrengthNr getCellSignalStrengthNr(Context context) {
    CellSignalStrengthNr cellSignalStrengthNr = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
        // The overload checks for null, so a missing SignalStrength gives null here as well.
        cellSignalStrengthNr = getCellSignalStrengthNr(telephonyManager.getSignalStrength());
      }
    }

    Log.d(LOG_TAG, "getCellSignalStrengthNr(): " + cellSignalStrengthNr);

    return cellSignalStrengthNr;
  }

  public static CellSignalStrengthNr getDebugCellSignalStrengthNr() {
    CellSignalStrengthNr cellSignalStrengthNr = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Builds a fixed-value CellSignalStrengthNr by writing ints into a Parcel and reading them
      // back through CREATOR, so no live radio is needed.
      Parcel parcel = Parcel.obtain();

      parcel.writeInt(0);
      parcel.writeInt(0);
      parcel.writeInt(0);
      parcel.writeInt(0);
      parcel.writeInt(0);

      parcel.writeInt(-50);
      parcel.writeInt(-3);
      parcel.writeInt(40);
      parcel.writeInt(0);
      // Rewinds the parcel so that createFromParcel reads from the first int written; without this
      // it would start reading past the data.
      parcel.setDataPosition(0);

      cellSignalStrengthNr = CellSignalStrengthNr.CREATOR.createFromParcel(parcel);
    }

    return cellSignalStrengthNr;
  }

  public static boolean isNrConnected(AreaQualityInfo info, int dataActivity) {
    boolean isConnected = false;

    // 5Gのパラメータが有効な場合はNSA 5Gの電波を掴んでいると判断できる
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Valid NR values alone are not enough: a DORMANT data link counts as not connected. For
      // example, a valid RSRP with DATA_ACTIVITY_IN gives true, and the same values with
      // DATA_ACTIVITY_DORMANT give false.
      if (isValidSignalStrengthNr(info) && dataActivity != TelephonyManager.DATA_ACTIVITY_DORMANT) {
        isConnected = true;
      }
    }

    Log.d(LOG_TAG, "isNrConnected(): " + isConnected);

    return isConnected;
  }

  public static boolean isValidSignalStrengthNr(AreaQualityInfo info) {
    boolean isValid = false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        && info != null && info.cellularData5G != null) {
      int rsrp = info.cellularData5G.ssRsrp;
      int rsrq = info.cellularData5G.ssRsrq;

      // Integer.MIN_VALUE and Integer.MAX_VALUE are treated as no value, and one usable field is
      // enough. For example, rsrp = Integer.MAX_VALUE with rsrq = -11 is still valid.
      if ((rsrp != Integer.MIN_VALUE && rsrp != Integer.MAX_VALUE) ||
          (rsrq != Integer.MIN_VALUE && rsrq != Integer.MAX_VALUE)) {
        isValid = true;
      }
    }

    Log.d(LOG_TAG, "isValidSignalStrengthNr(): " + isValid);

    return isValid;
  }

  public static CellSignalStrengthNr getCellSignalStrengthNr(SignalStrength signalStrength) {
    CellSignalStrengthNr cellSignalStrengthNr = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && signalStrength != null) {
      List<CellSignalStrengthNr> cellSignalStrengthNrList = signalStrength.getCellSignalStrengths(CellSignalStrengthNr.class);
      // When several NR entries are reported, only the first one is used.
      if (cellSignalStrengthNrList.size() > 0) {
        cellSignalStrengthNr = cellSignalStrengthNrList.get(0);
      }
    }

    Log.d(LOG_TAG, "getCellSignalStrengthNr(): " + cellSignalStrengthNr);

    return cellSignalStrengthNr;
  }
}
