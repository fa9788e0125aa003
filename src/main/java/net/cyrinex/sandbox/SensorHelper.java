package net.cyrinex.sandbox;

/**
 * Holds the display rotation last seen by MainActivity's orientation listener.
 */
public class SensorHelper {
    static int rotation;

    public static void setRotation(int value) {
        rotation = value;
    }
}
