/*
 * Lookup-table value function that stores a value per state in a HashMap. It is built against a
 * World, which supplies terminal states and, in safe mode, the full list of states to pre-fill
 * with zero. getValue answers win, lose and draw states of winnable worlds and terminal states
 * before it consults the table. A missing entry either throws NonLearnedStateException in safe
 * mode or returns a configurable default. Only the table, tagged with an identification string, is
 * saved to or loaded from a serialized file, so the name, world and settings are not part of that
 * file.
 */
package net.galvitia.rl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ValueFunctionHashMap implements ValueFunction, Serializable
{
    static final long serialVersionUID = 5183569982779176111L;

    HashMap statesToValues = new HashMap();
    private double valueOfTerminalStates=0;
    HashSet worldTerminalStates;
    private double timer=0;


    /**
     * Safe mode requires the world to enumerate its states, and makes lookups of unstored states
     * throw instead of returning valueOfNonStoredStates.
     */
    boolean SAFE_MODE=true;
    /**
     * When set before init runs, the table is replaced with a ZippedHashMap and any entries it
     * held are discarded.
     */
    boolean ZIPPED = false;
    boolean DATABASE = false;

    double valueOfOutOfBoundsStates=0;
    double valueOfNonStoredStates=0;

    /**
     * Written first by saveTo and checked first by loadFrom, so files holding anything else are
     * rejected.
     */
    private static final String SAVED_IDENTIFICATION="ValueFunction Saved Object";

    World world=null;

    private String name="valuefunction";

    public void setValueOfNonStoredStates(double x)
    {
        valueOfNonStoredStates=x;
    }

    public void setName(String name)
    {
        this.name=name;
    }

    public String getName()
    {
        return name;
    }

    public void setSafeMode(boolean b)
    {
        SAFE_MODE=b;
    }

    public ValueFunctionHashMap(World sourceWorld)
    {
        init(sourceWorld);
    }

    public ValueFunctionHashMap(World sourceWorld, boolean SAFE_MODE)
    {
        this.SAFE_MODE=SAFE_MODE;
        init(sourceWorld);
    }

    public int getSize()
    {
        return statesToValues.keySet().size();
    }

    /**
     * Runs init again, so in safe mode every state the new world enumerates is overwritten with
     * zero; entries for other states stay.
     */
    public void setWorld(World w)
    {
        init(w);
    }

    /** In safe mode, stores a zero value for every state of the world.
     */
    public void init(World sourceWorld)
    {
        world=sourceWorld;
        int counter=0;
        if (ZIPPED && !(statesToValues instanceof ZippedHashMap)) statesToValues=new ZippedHashMap();

        if (SAFE_MODE)
        {
            // Any exception while enumerating the world's states is rethrown as a RuntimeException
            // that stops the run.
            try
            {
                System.out.println("Setting value of each state to zero.");
                Iterator statesIterator=sourceWorld.stateIterator();
                while (statesIterator.hasNext())
                {
                    State thisState=(State)statesIterator.next();
                    statesToValues.put(thisState, new Double(0.0));
                    counter++;
                }
                System.out.println("Set "+counter+" items to zero.");
            }
            catch (Exception e)
            {
                System.err.println("Had problem initializing all states of the value function.\nIf you did not define a complete list of states\nin your World, you should set SAFE_MODE to\nfalse on the value function so that it will return a\ndefault value for unstored states.");
                System.err.println("The specific error was: "+e.getMessage());
                throw new RuntimeException("Simulation terminated because value function not initialized.");
            }
        }
        else
        {
            System.out.println("ValueFunctionHashMap not in safe mode: will not throw exception if queried for non-existant state.");
        }
    }

    public void setValueOfOutOfBoundsStates(double newValueOfOutOfBoundsStates)
    {
        valueOfOutOfBoundsStates=newValueOfOutOfBoundsStates;
    }

    public void setAllowExpansionOfStateBounds(boolean trueOrFalse)
    {
        throw new RuntimeException("Not implemented.");
    }


    private HashMap convertListToHashMap(List list)
    {
        HashMap result=new HashMap(list.size());
        Iterator i=list.iterator();
        while (i.hasNext())
        {
            result.put(i.next(),"");
        }
        return result;
    }

    /**
     * Always throws, so every instance must be built with a World, which getValue needs for its
     * terminal-state checks.
     */
    public ValueFunctionHashMap()
    {
        throw new RuntimeException("You should initialize the value function with the world so that it knows what the terminal states are.");
    }

    public Iterator getKeySetIterator()
    {
        return statesToValues.keySet().iterator();
    }

    public Set<State> getKeySet()
    {
        return statesToValues.keySet();
    }

    public void clear()
    {
        statesToValues.clear();
    }

    public int size()
    {
        return statesToValues.size();
    }

    /**
     * The order of checks matters: win, lose and draw states first, then terminal states, then the
     * table. For example, in a winnable world a lose state returns -1 even if the table stores
     * another value for it, and a terminal state that is none of these returns
     * valueOfTerminalStates.
     */
    public double getValue(State state)
    {
        if (world instanceof IsWinnable)
        {
            IsWinnable game=(IsWinnable) world;
            if (game.isWinState(state))
            {
                return 1;
            }
            else if (game.isLoseState(state))
            {
                return -1;
            }
            else if (game.isDrawState(state))
            {
                return 1;
            }
        }

        if (world.isTerminalState(state)) return valueOfTerminalStates;

        Double value= (Double)statesToValues.get(state);

        if (value==null)
        {
            if (SAFE_MODE)
            {
                throw new NonLearnedStateException("\n\nQueried for non-stored state, don't have generalization ability.\nAre you testing on a state which was never trained? Check your test corpus.\nUnknown state was: "+state);
            }
            else
            {
                return valueOfNonStoredStates;
            }
        }
        else
        {
            return value;
        }
    }

    public double getTimer()
    {
        return timer;
    }

    public void resetTimer()
    {
        timer=0;
    }

    public void addTimer(double time)
    {
        timer+=time;
    }

    /**
     * Stores without checking the world, so states the world never listed can be added even in
     * safe mode.
     */
    public void setValue(State state, double newValue)
    {
        statesToValues.put(state, new Double(newValue));
    }

    /**
     * Writes only the identification string followed by the table.
     */
    public void saveTo(String filename) throws Exception
    {
        ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream(filename));
        try
        {
            out.writeObject(SAVED_IDENTIFICATION);
            out.writeObject(statesToValues);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Replaces the whole table with the one read from the file; the stream is closed even when the
     * tag check throws.
     */
    public void loadFrom(String filename) throws Exception
    {
        ObjectInputStream in=new ObjectInputStream(new FileInputStream(filename));
        try
        {
            String s=(String) in.readObject();

            if (!s.equals(SAVED_IDENTIFICATION))
            {
                throw new RuntimeException("Error: ValueFunction.loadFrom read from a file that contained something other than a ValueFunction -- a "+s);
            }

            statesToValues=(HashMap) in.readObject();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Prints each stored state, its hash code and its value to two decimals (0.456 prints as
     * 0.46); the returned string stays empty.
     */
    public String toText()
    {
        int j=0;
        DecimalFormat decimalFormat=new DecimalFormat("#0.00");
        StringBuffer result=new StringBuffer("");
        Iterator i=statesToValues.keySet().iterator();
        while (i.hasNext())
        {
            State s = (State)i.next();
            double value= ((Double)statesToValues.get(s)).doubleValue();
            System.out.print("vf("+s+") "+s.hashCode()+" = "+decimalFormat.format(value)+"\n");
        }
        return result.toString();
    }

    public void setValueOfTerminalStates(double newValueOfTerminalStates)
    {
        valueOfTerminalStates = newValueOfTerminalStates;
    }


}
