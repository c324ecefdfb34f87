package net.galvitia.rl;

/**
 *  If the state implements this interface, then an instance of PolicyExtractor
 *  knows that it shall have to load several "patches" (subdivisions of the state
 *  space) of the value function in order to navigate the world.
 */
public interface SubdivisionIdentification
{
    /**
     * PolicyExtractor loads "PATCHES/<this name>.obj.gz". It reloads whenever the loaded value
     * function's getName() differs from this name.
     */
    public String getPatchName();
    
}
