/*
 * Each constant overrides only the events it reacts to; by default audio and stop are ignored,
 * results reach the listener and errors call fail. A session moves from IdleState to Connecting,
 * to Streaming on the first non-final result, to Speaking once speech is encoded, then through
 * Finishing to Finished; StopPending covers a stop that arrives while connecting. finish and fail
 * set the next state before doing anything else, so later events get that state's handling.
 */
package com.netease.speechrecognition;

/**
 * States of a recognition session; StateDispatcher hands each event to the current one.
 */
enum RecognizerState {
    /** Nothing sent yet: the first audio opens the session on the server. */
    IdleState {
        @Override
        void handleAudio(RecognitionSession session, short[] data) {
            // The session opens with the first buffer, which is then handed to Connecting so it is
            // not lost.
            new SessionConfig(session, session.buildRequest()).startUpload();
            session.dispatcher.setState(Connecting);
            Connecting.handleAudio(session, data);
        }

        @Override
        void handleStop(RecognitionSession session) {
            // A stop before any audio ends the session with an error at once.
            fail(session, 16384, 16386);
        }
    },
    /** Waiting for the session id; the encoder keeps what the VAD passes on. */
    Connecting {
        @Override
        void handleAudio(RecognitionSession session, short[] data) {
            session.vad.processAsync(data);
        }

        @Override
        void handleStop(RecognitionSession session) {
            if (session.encoder.getInputSamples() > 0) {
                session.dispatcher.setState(StopPending);
            } else {
                fail(session, 16384, 16386);
            }
        }

        @Override
        void handleResult(RecognitionSession session, String result, boolean last) {
            super.handleResult(session, result, last);
            if (!last) {
                session.dispatcher.setState(Streaming);
            }
        }
    },
    /** Recording stopped before the session was open: finishes once it is. */
    StopPending {
        @Override
        void handleResult(RecognitionSession session, String result, boolean last) {
            // A non-final result means the session is now open, so the held audio is sent at once;
            // audio and stops arriving meanwhile are ignored.
            super.handleResult(session, result, last);
            if (!last) {
                finish(session);
            }
        }
    },
    /** Session open, no speech encoded yet. */
    Streaming {
        @Override
        void handleAudio(RecognitionSession session, short[] data) {
            session.vad.processAsync(data);
            // Until the first samples are encoded, a stop fails, since there is nothing to send.
            if (session.encoder.getInputSamples() > 0) {
                session.dispatcher.setState(Speaking);
            }
        }

        @Override
        void handleStop(RecognitionSession session) {
            if (session.encoder.getInputSamples() > 0) {
                finish(session);
            } else {
                fail(session, 16384, 16386);
            }
        }
    },
    /** Speech is encoded: it goes up in numbered chunks of CHUNK_MS. */
    Speaking {
        @Override
        void handleAudio(RecognitionSession session, short[] data) {
            session.vad.processAsync(data);
            // When buildPacketOptional gives null, no chunk is sent for this buffer.
            if (session.encoder.getInputSamples() / session.getRateDiv() >= CHUNK_MS) {
                RecognizerParams chunk = session.buildPacketOptional(false, false, true);
                if (chunk != null) {
                    new HttpRequestTask(session, chunk).startUpload();
                }
            }
        }

        @Override
        void handleStop(RecognitionSession session) {
            finish(session);
        }
    },
    /** Last chunk sent; waiting for the final result. */
    Finishing,
    /** Ended by the final result or an error: later events are dropped. */
    Finished {
        @Override
        void handleResult(RecognitionSession session, String result, boolean last) {
        }

        @Override
        void handleError(RecognitionSession session, int errorType, int errorCode) {
        }
    };

    /** Milliseconds of encoded speech per chunk. */
    static final int CHUNK_MS = 1000;

    void handleAudio(RecognitionSession session, short[] data) {
    }

    void handleStop(RecognitionSession session) {
    }

    /** Results go to the listener; the last one ends the session. */
    void handleResult(RecognitionSession session, String result, boolean last) {
        if (session.listener != null) {
            session.listener.onAssessResult(result, last);
        }
        if (last) {
            // The state changes before the pools shut down, so a late result or error lands on
            // Finished and is dropped.
            session.dispatcher.setState(Finished);
            session.shutdownPools();
        }
    }

    void handleError(RecognitionSession session, int errorType, int errorCode) {
        fail(session, errorType, errorCode);
    }

    /** The rest of the audio goes up as the last chunk, then the final result is asked for. */
    static void finish(RecognitionSession session) {
        // Finishing ignores audio and stop, so nothing more is queued while the last chunk and
        // then the final-result request go out.
        session.dispatcher.setState(Finishing);
        new LastChunkRequest(session, session.buildPacket(true, false)).startUpload();
        new SessionRequest(session, session.buildPacket(false, true)).startUpload();
    }

    static void fail(RecognitionSession session, int errorType, int errorCode) {
        session.dispatcher.setState(Finished);
        session.shutdownPools();
        if (session.listener != null) {
            session.listener.onAssessError(errorType, errorCode);
        }
    }
}
