// Stand-in for the Flutter engine's DartExecutor (the engine is not served). It is the engine's
// messenger, and it lets a caller act as the Dart side: invoke a method on a channel and read the
// reply, listen on an event channel, and read what the app sent to Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new LinkedHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new LinkedHashMap<>();
    private final Map<String, List<MethodCall>> sent = new LinkedHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    @Override
    public synchronized void send(String channel, MethodCall call) {
        sent.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
    }

    /** Channels that have a method or stream handler now. */
    public Set<String> handledChannels() {
        Set<String> channels = new LinkedHashSet<>(methodHandlers.keySet());
        channels.addAll(streamHandlers.keySet());
        return channels;
    }

    /** Dart side: calls a method; the reply fills in when the handler answers, now or later. */
    public Reply invoke(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler on channel " + channel);
        }
        Reply reply = new Reply();
        // The handler runs synchronously and receives the arguments object itself, not a copy
        // decoded by a message codec as on the real engine.
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Dart side: starts listening on an event channel; the list collects each event. */
    public List<Object> listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler on channel " + channel);
        }
        List<Object> events = new CopyOnWriteArrayList<>();
        handler.onListen(arguments, events::add);
        return events;
    }

    /** Dart side: the calls that the app made to Dart on a channel. */
    public synchronized List<MethodCall> sentTo(String channel) {
        return new ArrayList<>(sent.getOrDefault(channel, new ArrayList<>()));
    }

    public static final class Reply implements MethodChannel.Result {
        public volatile boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }
}
