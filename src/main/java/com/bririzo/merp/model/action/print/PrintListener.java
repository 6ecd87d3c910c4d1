/*
 * Callbacks for a print outcome: output file, failure, or print-node hand-off.
 */
package com.bririzo.merp.model.action.print;

import java.io.File;

public interface PrintListener {
    void onSuccess(String url, File outputFile);
    void onFail();
    void sentToPrintNode();
}
