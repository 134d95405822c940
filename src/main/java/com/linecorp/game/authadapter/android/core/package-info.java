/**
 * Applies FieldsAreNonnullByDefault and ReturnTypesAreNonnullByDefault to every type declared in
 * the core package.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
package com.linecorp.game.authadapter.android.core;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;
