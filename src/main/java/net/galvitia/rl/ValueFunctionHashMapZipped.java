/*
 * Lookup-table value function backed by a ZippedHashMap and never in safe mode, so unstored states
 * return the default value instead of throwing.
 */
package net.galvitia.rl;

import java.io.Serializable;

public class ValueFunctionHashMapZipped extends ValueFunctionHashMap implements ValueFunction, Serializable
{
    public ValueFunctionHashMapZipped(World sourceWorld)
    {
        super(sourceWorld, false);
        ZIPPED=true;
        SAFE_MODE=false;
        // The super constructor ran init before ZIPPED was set, so init runs again here to swap in
        // the ZippedHashMap.
        init(sourceWorld);
    }

    public ValueFunctionHashMapZipped(World sourceWorld, boolean safety)
    {
        super(sourceWorld, false);
        SAFE_MODE=false;
        if (safety) throw new RuntimeException("WARNING: Safety not yet implemented for zipped lookup table value functions.");

        ZIPPED=true;
        init(sourceWorld);
    }
}
