package tools;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class Exceptions
{

    /**
     * The result is "GOT EXCEPTION: " and the message on a line of its own, then the full stack
     * trace. A null exception throws NullPointerException.
     */
    public static String exceptionToString(Throwable exception)
    {
        StringBuffer result = new StringBuffer();
        result.append("GOT EXCEPTION: " + exception.getMessage() + "\n");
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        StringReader stringReader = new StringReader(stringWriter.getBuffer().toString());
        BufferedReader reader = new BufferedReader(stringReader);
        String eachLine = null;
        try
        {
            // readLine drops line separators, so each line gets "\n" whatever the platform.
            while ((eachLine = reader.readLine()) != null)
            {
                result.append(eachLine + "\n");
            }
        }
        catch (Exception ex)
        {}
        return result.toString();
    }
}
