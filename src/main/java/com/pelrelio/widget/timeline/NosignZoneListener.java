package com.pelrelio.widget.timeline;

/**
 * 未录像区监听器：begin 到 end（毫秒）尚无录像信息，step 为建议的查询时长
 */
public interface NosignZoneListener {
	void onEnterNosignZone(long begin, long end, long step);
}
