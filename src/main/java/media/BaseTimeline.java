package media;

/**
 * A timeline that starts at timeUs.
 */
public abstract class BaseTimeline {

  protected long timeUs;

  public void release() {
  }
}
