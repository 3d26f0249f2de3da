/*
 * Stand-in for the content engine's type manager: the engine's categorized types.
 */
package neo.xredsys.api;

public interface TypeManager {
    /** The type of that category and name, null when none. */
    Type getType(Type.Category pCategory, String pName);
}
