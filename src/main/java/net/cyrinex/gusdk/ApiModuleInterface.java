/*
 * Declares the single initialization hook that the SDK wrapper classes implement.
 */
package net.cyrinex.gusdk;

public interface ApiModuleInterface {
    void initSDK();
}
