/*
 * Serves two roles over the shared fields d and e, chosen by the constructor. Built with a max age
 * and a Clock, it decides eviction by passing both to SlidingWeightedAverageBandwidthStatistic.a.
 * Built with an m_2 and an id, f posts a g_2 of that id and sample to the sink and returns a label
 * holding the id.
 */
package androidx.media3.exoplayer.upstream.experimental;

import X.h_2;
import X.i;

import androidx.media3.common.util.Clock;

import java.util.Deque;

import t.g_2;
import t.m_2;

public final class a_2 implements SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction, i {
    public final long d;
    public final Object e;

    public a_2(long maxAgeMs, Clock clock) {
        this.d = maxAgeMs;
        this.e = clock;
    }

    public a_2(m_2 eventSink, long id) {
        this.e = eventSink;
        this.d = id;
    }

    @Override
    public Object f(h_2 sample) {
        long idx = this.d;
        ((m_2) this.e).l(new g_2(idx, sample));
        return "waitForSessionUpdateId:" + idx;
    }

    @Override
    public boolean shouldEvictSample(Deque deque) {
        return SlidingWeightedAverageBandwidthStatistic.a(this.d, (Clock) this.e, deque);
    }
}
