/*
 * Exposes every ConstantsBase constant under the Constants name without adding any.
 */
package com.taldatra.app.util;

public final class Constants extends ConstantsBase {
}
