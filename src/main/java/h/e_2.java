package h;

/**
 * A request prepared for execution. A call can be canceled and cloned.
 */
public interface e_2 extends Cloneable {
  c0 a();

  void a(f_2 responseCallback);

  /**
   * Cancels the request, if possible.
   */
  void cancel();

  boolean b();

  /**
   * Creates a new call identical to this one.
   */
  e_2 clone();

  interface a_2 {
  }
}
