/*
 * Checked exception that carries only a message.
 */
package com.linecorp.pion.promotion.exception;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
