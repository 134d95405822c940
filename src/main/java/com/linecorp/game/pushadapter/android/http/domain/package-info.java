/**
 * Declares fields and method return types in this package non-null by default.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
package com.linecorp.game.pushadapter.android.http.domain;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;
