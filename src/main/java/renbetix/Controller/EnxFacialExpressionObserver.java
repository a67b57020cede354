package renbetix.Controller;

/**
 * Face-analysis callbacks. The room takes it; no face-analysis engine exists here, so no
 * callback is made.
 */
public interface EnxFacialExpressionObserver {
}
