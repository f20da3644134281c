/*
 * Tests Pipeline's stage order, its three results and its error handling. Every stage appends its
 * name to the list being processed, so the list afterwards is the order in which stages ran. The
 * tests cover priority order with a shared stage id, CANCEL, and a throwing stage with and without
 * an onError handler.
 */
package com.valtenex.valtenex.engine.pipeline;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PipelineTest {

    /**
     * Builds a stage that appends its name to the processed list and returns the given result.
     */
    private static Pipeline.Stage<List<String>> log(String name, Pipeline.Result result) {
        return trace -> {
            trace.add(name);
            return result;
        };
    }

    @Test
    void stagesRunByPriorityAndSkipOnlyTheRestOfTheirStage() {
        // Stages are added out of order; the trace shows priority 9 first, then 5, then 0. The two
        // "hit" stages share an id, so SKIP_REST_OF_STAGE from hit1 drops hit2, while "late",
        // under another id, still runs.
        Pipeline<List<String>> pipeline = Pipeline.<List<String>>builder()
                .stage("late", 0, log("late", Pipeline.Result.CONTINUE))
                .stage("hit", 5, log("hit1", Pipeline.Result.SKIP_REST_OF_STAGE))
                .stage("hit", 5, log("hit2", Pipeline.Result.CONTINUE))
                .stage("first", 9, log("first", Pipeline.Result.CONTINUE))
                .build();
        List<String> trace = new ArrayList<>();
        pipeline.process(trace);
        assertEquals(List.of("first", "hit1", "late"), trace);
    }

    @Test
    void cancelStopsAndTheErrorHandlerLetsLaterStagesRun() {
        List<String> trace = new ArrayList<>();
        Pipeline.<List<String>>builder()
                .stage("stop", 2, log("stop", Pipeline.Result.CANCEL))
                .stage("after", 1, log("after", Pipeline.Result.CONTINUE))
                .build().process(trace);
        // CANCEL at priority 2 ends processing, so "after" at priority 1 never runs.
        assertEquals(List.of("stop"), trace);

        List<String> errors = new ArrayList<>();
        Pipeline.Stage<List<String>> failing = t -> { throw new IllegalStateException("boom"); };
        // The handler gets the stage id and the exception, here giving "bad:boom", and processing
        // goes on to the next stage.
        Pipeline<List<String>> handled = Pipeline.<List<String>>builder()
                .stage("bad", 2, failing)
                .stage("after", 1, log("after", Pipeline.Result.CONTINUE))
                .onError((id, e) -> errors.add(id + ":" + e.getMessage()))
                .build();
        trace.clear();
        handled.process(trace);
        assertEquals(List.of("after"), trace);
        assertEquals(List.of("bad:boom"), errors);

        // With no onError handler the stage's exception escapes process.
        Pipeline<List<String>> unhandled = Pipeline.<List<String>>builder().stage("bad", 0, failing).build();
        assertThrows(IllegalStateException.class, () -> unhandled.process(new ArrayList<>()));
    }
}
