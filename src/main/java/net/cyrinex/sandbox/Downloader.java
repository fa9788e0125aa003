package net.cyrinex.sandbox;

/**
 * Held by MainActivity; the engine does its own downloads, so nothing here is called.
 */
public class Downloader {
}
