/*
 * Receives the Litmus result status of an LGCore command.
 */
package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;

public interface LGLitmusListener {

    void onResultFromLitmus(LGCoreCommand command, LGLitmusStatus status);
}
