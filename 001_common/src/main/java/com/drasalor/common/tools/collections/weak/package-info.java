/**
 * Puts the NonNullByDefault annotation on this package as a whole.
 */
@NonNullByDefault
package com.drasalor.common.tools.collections.weak;

import com.drasalor.common.nullable.NonNullByDefault;
