package callback;

/**
 * Receives one value: a result, an error or a visibility change.
 */
@FunctionalInterface
public interface ValueCallback<T> {
  void accept(T value);
}
