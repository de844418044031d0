// Stand-in for MediaPipe's com.google.mediapipe.tasks.core.OutputHandler (tasks-vision, not served here):
// only its nested ResultListener.
package com.google.mediapipe.tasks.core;

public class OutputHandler {
    public interface ResultListener<OutputT, InputT> {
        void run(OutputT result, InputT input);
    }
}
