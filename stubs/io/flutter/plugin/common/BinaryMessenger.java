// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served): it carries method
// calls and event streams between the plugins and the Dart side without a message codec.
package io.flutter.plugin.common;

/**
 * Flutter's real messenger sends ByteBuffer messages, not typed calls.
 */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** A call from the platform side to the Dart side. */
    void send(String channel, MethodCall call);
}
