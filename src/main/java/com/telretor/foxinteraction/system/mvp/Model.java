/*
 * Exposes the last error message and exception a model recorded.
 */
package com.telretor.foxinteraction.system.mvp;

public interface Model {

    String getLastError();

    Exception getLastException();
}
