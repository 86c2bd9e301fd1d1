package app.locate.engine;

/** Base of the events the providers hand to the controller (GPS fix, Wi-Fi scan, cell). */
public abstract class LocationEvent {
}
