/**
 * Applies FieldsAreNonnullByDefault and ReturnTypesAreNonnullByDefault to every type declared in
 * the domain package.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;
