// Stands in for the Rong IM SDK (io.rong.imkit.model.UIMessage), which no registry serves.
package io.rong.imkit.model;

/**
 * A message as the conversation screen shows it. The app only passes it through item provider
 * callbacks, so the stand-in holds nothing.
 */
public class UIMessage {
}
