/*
 * A no-argument callback, used for completion and cancel actions.
 */
package callback;

@FunctionalInterface
public interface Action {
  void call();
}
