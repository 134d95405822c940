/**
 * Declares fields and return values in the constant package non-null by default.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
package com.linecorp.game.present.android.constant;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;
