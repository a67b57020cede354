package renbetix.Controller;

/**
 * Advanced-option callbacks. The room takes it; no callback is made in this surface.
 */
public interface EnxAdvancedOptionsObserver {
}
