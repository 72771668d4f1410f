// Stands in for the Rong IM SDK (io.rong.imkit.model.ProviderTag), which no registry serves.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

/**
 * Ties a message item provider to its message type and says how the item is laid out.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    boolean showPortrait();

    boolean showProgress();

    boolean showWarning();

    boolean centerInHorizontal();
}
