/*
 * A final subclass of CallbackBase that declares no fields or methods of its own.
 */
package app.concurrent;

public final class EmptyCallback extends CallbackBase {}
