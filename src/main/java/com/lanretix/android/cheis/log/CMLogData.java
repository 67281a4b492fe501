/*
 * Plain holder grouping area quality info, one result and a list of details, with a data flag and
 * a system code.
 */
package com.lanretix.android.cheis.log;

import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.List;

public class CMLogData {
	public AreaQualityInfo areaQualityInfo;
	public CMLogResult result;
	public List<CMLogDetail> detail;

	public boolean mDataEnable = false;
	public int commSystem = -1;

	public CMLogData() {

	}
}
