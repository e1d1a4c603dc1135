package common;

public final class Timelines {

  private Timelines() {
  }

  /**
   * Returns the reference, or throws when it is gone (null).
   */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException("timeline is released");
    }
    return reference;
  }
}
