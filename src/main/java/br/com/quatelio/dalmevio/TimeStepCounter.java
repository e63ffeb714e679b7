package br.com.quatelio.dalmevio;

public final class TimeStepCounter
{

    private TimeStepCounter(Parameters parameters)
    {
        params = parameters;
    }

    private long currentStep()
    {
        return timeStep(0L, params);
    }

    /** Number of whole steps from params.start (ms) to now + offset (ms). */
    public static long timeStep(long offset, Parameters params)
    {
        // Division truncates toward zero. For start 0, step 30 and now 95000 ms, the result is 3.
        // A step of 0 throws ArithmeticException.
        return (System.currentTimeMillis() + offset - params.start) / (params.step.intValue() * 1000L);
    }

    private final Parameters params;
}
