/*
 * Maps a Java type, given as a Class or as a class name resolved through a LanguageProvider, to an
 * editor artifact: a source-code default initializer, a MidEntry, or a ConnectablePoint. The three
 * static methods share no state and can be called in any order. Both factories test the type in
 * the same order: String, then each primitive paired with its wrapper, then Class, then everything
 * else. The In or Out direction then picks between the two variants for that type. A type with no
 * dedicated variant falls to the object variants, which also receive the class and its getName()
 * result, so neither factory rejects a type for being unlisted.
 */
package org.ValreRix.ThermalFlow.Disassembler;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockEntry.InBooleanEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InCharEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InClassEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InDoubleEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InFloatEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InIntEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InLongEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InObjectEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InShortEntry;
import org.ValreRix.ThermalFlow.BlockEntry.InStringEntry;
import org.ValreRix.ThermalFlow.BlockEntry.MidEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutBooleanEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutCharEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutClassEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutDoubleEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutFloatEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutIntEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutLongEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutObjectEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutShortEntry;
import org.ValreRix.ThermalFlow.BlockEntry.OutStringEntry;
import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Connections.Types.InBooleanPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InCharPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InClassPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InDoublePoint;
import org.ValreRix.ThermalFlow.Connections.Types.InFloatPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InIntPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InLongPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InObjectPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InShortPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InStringPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutBooleanPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutCharPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutClassPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutDoublePoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutFloatPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutIntPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutLongPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutObjectPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutShortPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutStringPoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Language.LanguageProvider;

public class TFJavaEntryConstructor {

    /**
     * Returns a new OHString holding a Java expression for a variable's starting value. Primitive
     * types get their zero literal, with the suffix or cast that gives the expression that exact
     * type; for example, "long" resolved to long.class yields "0L". Every other type, boxed
     * wrappers included, yields "null".
     */
    public static OHString generateVariableInitializerFor(OHString className, LanguageProvider languageProvider) {
        OHString output = new OHString();
        Class type = languageProvider.find(className);
        // A null result from find, meaning the name did not resolve, skips every test and ends in
        // the outer else, so an unknown name yields "null" instead of failing.
        if (type != null) {
            if (type == float.class) {
                output.set("0.0f");
            } else if (type == int.class) {
                output.set("0");
            } else if (type == boolean.class) {
                output.set("false");
            } else if (type == long.class) {
                output.set("0L");
            } else if (type == double.class) {
                output.set("0d");
            } else if (type == char.class) {
                // The cast gives the expression type char rather than int, as "(short)0" does for
                // short.
                output.set("(char)0");
            } else if (type == short.class) {
                output.set("(short)0");
            } else if (type == Float.class) {
                output.set("null");
            } else if (type == Integer.class) {
                output.set("null");
            } else if (type == Boolean.class) {
                output.set("null");
            } else if (type == Long.class) {
                output.set("null");
            } else if (type == Double.class) {
                output.set("null");
            } else if (type == Character.class) {
                output.set("null");
            } else if (type == Short.class) {
                output.set("null");
            }else {
                output.set("null");
            }
        } else {
            output.set("null");
        }
        return output;
    }

    /**
     * Builds the MidEntry subclass for a value of returnType flowing in the given direction.
     * Primitive and wrapper forms share one entry type, so int.class and Integer.class with Out
     * both yield OutIntEntry. Only the Class and object variants receive returnType itself; the
     * others are bound to their type by their own class.
     */
    public static MidEntry newMidEntry(OHString name, ConnectablePoint.Type type, Class returnType) {

        // Checked first because void.class matches none of the later tests and would otherwise
        // reach the object branch, building an entry typed as "void".
        if (returnType == void.class) {
            throw new RuntimeException("Void is not supported here, you should not display a void return");
        }

        // == on Class matches only that exact class, so a CharSequence or Number type is not
        // treated as String or as a numeric entry; it lands in the object branch.
        if (returnType == String.class) {
            // Each switch has no default. A direction matching neither case leaves the switch and
            // reaches the throw at the end of the method. A null direction throws
            // NullPointerException at the switch itself.
            switch (type) {
                case In: {
                    return new InStringEntry(name);
                }
                case Out: {
                    return new OutStringEntry(name);
                }
            }
        } else if (returnType == float.class || returnType == Float.class) {
            switch (type) {
                case In: {
                    return new InFloatEntry(name);
                }
                case Out: {
                    return new OutFloatEntry(name);
                }
            }
        } else if (returnType == int.class || returnType == Integer.class) {
            switch (type) {
                case In: {
                    return new InIntEntry(name);
                }
                case Out: {
                    return new OutIntEntry(name);
                }
            }
        } else if (returnType == boolean.class || returnType == Boolean.class) {
            switch (type) {
                case In: {
                    return new InBooleanEntry(name);
                }
                case Out: {
                    return new OutBooleanEntry(name);
                }
            }
        } else if (returnType == long.class || returnType == Long.class) {
            switch (type) {
                case In: {
                    return new InLongEntry(name);
                }
                case Out: {
                    return new OutLongEntry(name);
                }
            }
        } else if (returnType == double.class || returnType == Double.class) {
            switch (type) {
                case In: {
                    return new InDoubleEntry(name);
                }
                case Out: {
                    return new OutDoubleEntry(name);
                }
            }
        } else if (returnType == char.class || returnType == Character.class) {
            switch (type) {
                case In: {
                    return new InCharEntry(name);
                }
                case Out: {
                    return new OutCharEntry(name);
                }
            }
        } else if (returnType == short.class || returnType == Short.class) {
            switch (type) {
                case In: {
                    return new InShortEntry(name);
                }
                case Out: {
                    return new OutShortEntry(name);
                }
            }
        } else if (returnType == Class.class) {
            switch (type) {
                case In: {
                    return new InClassEntry(name, returnType);
                }
                case Out: {
                    return new OutClassEntry(name, returnType);
                }
            }
        } else {
            switch (type) {
                case In: {
                    // getName() gives the binary name, such as "java.util.List", or "[I" for an
                    // int array. A null returnType reaches this branch because every earlier ==
                    // test is false for null, and it fails here with NullPointerException.
                    return new InObjectEntry(name, returnType, returnType.getName());
                }
                case Out: {
                    return new OutObjectEntry(name, returnType, returnType.getName());
                }
            }
        }

        // Only reachable when the direction matched neither In nor Out, because every type branch
        // returns for both directions.
        throw new RuntimeException("Type not found " + returnType.getName());
    }

    /**
     * Builds the editable connection point for a value of returnType, using the same type mapping
     * and direction choice as newMidEntry. Every variant receives the display name, the editor
     * listener, the cursor position and the owning element. Unlike newMidEntry there is no void
     * check, so void.class reaches the object branch.
     */
    public static ConnectablePoint newConnectablePoint(OHString name, ConnectablePoint.Type type, Class returnType, Vector2 cursor, EditorListener editorField, FlowElement flowElement) {
        if (returnType == String.class) {
            switch (type) {
                case In: {
                    return new InStringPoint(name, editorField, cursor, flowElement);
                }
                case Out: {
                    return new OutStringPoint(name, editorField, cursor, flowElement);
                }
            }
        } else if (returnType == float.class || returnType == Float.class) {
            switch (type) {
                case In: {
                    return new InFloatPoint(name, editorField, cursor, flowElement);
                }
                case Out: {
                    return new OutFloatPoint(name, editorField, cursor, flowElement);
                }
            }
        } else if (returnType == int.class || returnType == Integer.class) {
            switch (type) {
                case In: {
                    return new InIntPoint(name, editorField, cursor, flowElement);
                }
                case Out: {
                    return new OutIntPoint(name, editorField, cursor, flowElement);
                }
            }
        } else if (returnType == boolean.class || returnType == Boolean.class) {
            switch (type) {
                case In: {
                    return new InBooleanPoint(name, editorField, cursor, flowElement);
                }
                case Out: {
                    return new OutBooleanPoint(name, editorField, cursor, flowElement);
                }
            }
        } else if (returnType == long.class || returnType == Long.class) {
            switch (type) {
                case In: {
                    return new InLongPoint(name, editorField, cursor, flowElement);
                }
                case Out: {
                    return new OutLongPoint(name, editorField, cursor, flowElement);
                }
            }
        } else if (returnType == double.class || returnType == Double.class) {
            switch (type) {
                case In: {
                    return new InDoublePoint(name, editorField, cursor, flowElement);
                }
                case Out: {
                    return new OutDoublePoint(name, editorField, cursor, flowElement);
                }
            }
        } else if (returnType == char.class || returnType == Character.class) {
            switch (type) {
                case In: {
                    return new InCharPoint(name, editorField, cursor, flowElement);
                }
                case Out: {
                    return new OutCharPoint(name, editorField, cursor, flowElement);
                }
            }
        } else if (returnType == short.class || returnType == Short.class) {
            switch (type) {
                case In: {
                    return new InShortPoint(name, editorField, cursor, flowElement);
                }
                case Out: {
                    return new OutShortPoint(name, editorField, cursor, flowElement);
                }
            }
        } else if (returnType == Class.class) {
            // As in newMidEntry, returnType is always Class.class here; the Class and object
            // points also take it as a constructor argument.
            switch (type) {
                case In: {
                    return new InClassPoint(name, editorField, cursor, returnType, flowElement);
                }
                case Out: {
                    return new OutClassPoint(name, editorField, cursor, returnType, flowElement);
                }
            }
        } else {
            switch (type) {
                case In: {
                    // The object points also receive returnType.getName() as a separate string,
                    // the same pair of arguments InObjectEntry and OutObjectEntry get.
                    return new InObjectPoint(name, editorField, cursor, returnType, returnType.getName(), flowElement);
                }
                case Out: {
                    return new OutObjectPoint(name, editorField, cursor, returnType, returnType.getName(), flowElement);
                }
            }
        }
        // Reached only when the direction is neither In nor Out.
        throw new RuntimeException("Type not found " + returnType.getName());
    }
}
