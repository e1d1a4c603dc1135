/*
 * Shifts a wrapped timeline by a fixed offset: incoming times have offsetUs subtracted before
 * delegating, and returned positions have it added back. setup must run before any query, because
 * each query passes the wrapped timeline through Timelines.checkNotNull and release sets it to
 * null.
 */
package app.timeline;

import media.BaseTimeline;
import common.Timelines;

import java.util.List;

public abstract class OffsetTimeline extends BaseTimeline implements MediaTimeline {

  private long offsetUs;
  private MediaTimeline timeline;

  @Override public void release() {
    super.release();
    this.timeline = null;
  }

  public void setup(long timeUs, MediaTimeline timeline, long offsetUs) {
    this.timeUs = timeUs;
    this.timeline = timeline;
    // Long.MAX_VALUE means use timeUs itself as the offset, so setup(5000000, t, Long.MAX_VALUE)
    // sets offsetUs to 5000000.
    this.offsetUs = offsetUs == Long.MAX_VALUE ? timeUs : offsetUs;
  }

  @Override public int getPeriodIndex(long timeUs) {
    return Timelines.checkNotNull(timeline).getPeriodIndex(timeUs - offsetUs);
  }

  @Override public long getPositionUs(int periodIndex) {
    return Timelines.checkNotNull(timeline).getPositionUs(periodIndex) + offsetUs;
  }

  @Override public List<Period> getPeriods(long timeUs) {
    return Timelines.checkNotNull(timeline).getPeriods(timeUs - offsetUs);
  }

  @Override public int getPeriodCount() {
    return Timelines.checkNotNull(timeline).getPeriodCount();
  }
}
