/*
 * Progress sink for check(IProgress): it takes a message with a position and signals cancellation.
 */
package com.torvatec.odxchecker;

public interface IProgress {

    public void updateGUIInProgress( String msg, int current, int max );


    public boolean isCanceled();
}
