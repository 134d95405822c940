/**
 * Makes fields and return values in this package non-null unless annotated otherwise.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
package com.linecorp.game.cache.android;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;
