package net.galvitia.rl;

import java.io.Serializable;
import java.util.Random;

/** This class acts like a ThreadLocal version of Random
 *  (random used for this thread only). It can be used in the same
 *  way as ThreadLocal (after an initial setting of seed, it is lazily
 *  instantiated!)
 */
public class RandomPerThread extends ThreadLocal implements Serializable
{
    long randomSeed=0;

    public synchronized void setRandomSeed(long x)
    {
        randomSeed=x;
    }

    /**
     * A nonzero seed is used exactly once: the next thread to initialize gets a Random with that
     * seed, and later threads are seeded from the clock. A seed of 0 means no seed was set.
     * Threads initialize one at a time, so two of them never take the same seed.
     */
    public synchronized Object initialValue()
    {
        if (randomSeed!=0)
        {
            Random result=new Random(randomSeed);
            randomSeed=0;
            return result;
        }

        return new Random(System.currentTimeMillis());
    }
}
