/**
 * Puts the NonNullByDefault annotation on this whole package.
 */
@NonNullByDefault
package com.drasalor.common.tools.collections;

import com.drasalor.common.nullable.NonNullByDefault;
