/*
 * A callback that returns a value of type T when called.
 */
package callback;

@FunctionalInterface
public interface Supplier<T> {
  T get();
}
