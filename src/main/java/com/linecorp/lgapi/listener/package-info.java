/**
 * Puts both imported package-level annotations on every type in com.linecorp.lgapi.listener, so
 * classes need not repeat them.
 */
@FieldsAreNonnullByDefault
@ReturnTypesAreNonnullByDefault
package com.linecorp.lgapi.listener;

import com.linecorp.game.commons.android.annotation.FieldsAreNonnullByDefault;
import com.linecorp.game.commons.android.annotation.ReturnTypesAreNonnullByDefault;
