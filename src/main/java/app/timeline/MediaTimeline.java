package app.timeline;

import java.util.List;

/**
 * A timeline of periods, looked up by time in microseconds.
 */
public interface MediaTimeline {

  /**
   * One period of a timeline.
   */
  interface Period {
  }

  int getPeriodIndex(long timeUs);

  long getPositionUs(int periodIndex);

  List<Period> getPeriods(long timeUs);

  int getPeriodCount();
}
