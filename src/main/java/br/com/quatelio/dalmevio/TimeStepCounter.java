package br.com.quatelio.dalmevio;

public final class TimeStepCounter
{

    private TimeStepCounter(Parameters parameters)
    {
        params = parameters;
    }

    private long currentStep()
    {
        return (System.currentTimeMillis() / 1000L - params.start) / params.step.intValue();
    }

    private final Parameters params;
}
