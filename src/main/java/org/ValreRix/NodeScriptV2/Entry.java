/*
 * Models one element of a node-script expression: either an operator kind or a pointer to a nested
 * Result. toJava turns it into Java source text, using the padded operator strings from
 * getOperatorString or delegating to the Result. bind renders it into the EntryHolder view, which
 * the owner must assign to holder first. A tap opens a picker whose replace and delete callbacks
 * go back to the owner through EntryInterface.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.EntryHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.OperatorHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.AbstractResultInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.EntryInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.NS2ClassDisassembly;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.SimpleEntryResultReplace;

import java.io.Serializable;

public class Entry implements Serializable {
    /**
     * Result marks an entry that points to another Result instead of an operator; every other
     * constant maps to one operator string in getOperatorString.
     */
    public enum Type {
        Result, //Não é um operador, e sim outro resultado.
        Return, //Apenas Java: > return;
        Break, //Apenas Java: > break;
        Continue, //Apenas Java: > continue;

        /**
         * Aritimetica
         * ...
         */
        Addition,//+
        Subtraction, //-
        Multiplication, //*
        Division, //  /
        Modulus, // %
        Increment, // ++
        Decrement, // --

        /**
         * Operadores de Atribuicao
         */
        SetEqual, //=
        SumEqual, //+=
        SubEqual, //-=
        MulEqual, //*=
        DivEqual, //  /=
        ModulusEqual, //  %=
        AndEqual, // &=
        OrEqual, // |=

        /**
         * Comparativo
         * ...
         */
        EqualTo,//==
        NotEqual,//!=
        GreaterThan,//>
        LessThan,//<
        GreaterThanOrEqualTo,//>=
        LessThanOrEqualTo,//<=

        /**
         * Logico
         * ...
         */
        And,//&&
        Or,//||
        Not,//!
        LeftParentheses, //(
        RightParentheses, //)
    }

    /**
     * Null from getOperatorString passes through unchanged; otherwise the padding is trimmed, e.g.
     * " += " becomes "+=" and "++ " becomes "++".
     */
    public static String getOperatorStringWithoutSpaces(Type type){
        String string = getOperatorString(type);
        if(string==null)
            return string;

        // Strings of at most two characters are returned untouched.
        if(string.length()<=2)
            return string;

        return string.trim();
    }

    public static String getOperatorString(Type type){
        switch (type) {

            //Invalido
            case Result:
                // toJava handles Result entries separately, so this text only appears when
                // getOperatorString is called directly.
                return "Invalid operator (Result)";

            //Fluxo
            case Return:
                return " return ";
            case Break:
                return " break ";
            case Continue:
                return " continue ";

            //Aritimetica
            case Addition:
                return " + ";
            case Subtraction:
                return " - ";
            case Multiplication:
                return " * ";
            case Division:
                return " / ";
            case Modulus:
                return " % ";
            // Increment and Decrement are padded only on the right, unlike the binary operators,
            // which are padded on both sides.
            case Increment:
                return "++ ";
            case Decrement:
                return "-- ";

            //Atribuicao
            case SetEqual:
                return " = ";
            case SumEqual:
                return " += ";
            case SubEqual:
                return " -= ";
            case MulEqual:
                return " *= ";
            case DivEqual:
                return " /= ";
            case ModulusEqual:
                return " %= ";
            case AndEqual:
                return " &= ";
            case OrEqual:
                return " |= ";

            //Comparativo
            case EqualTo:
                return " == ";
            case NotEqual:
                return " != ";
            case GreaterThan:
                return " > ";
            case LessThan:
                return " < ";
            case GreaterThanOrEqualTo:
                return " >= ";
            case LessThanOrEqualTo:
                return " <= ";

            //Logico
            case And:
                return " && ";
            case Or:
                return " || ";
            case Not:
                return " ! ";
            case LeftParentheses:
                return " ( ";
            case RightParentheses:
                return " ) ";

            // Callers treat null as "no operator text" and check for it.
            default:
                return null;
        }
    }

    //Ponteiro
    @Expose public Type type = Type.Result;
    @Expose public Result result;

    //Recicler Holder View
    public transient EntryHolder holder;

    /**
     * result stays null here, so a Result-typed entry built this way renders as "null" until
     * setResult is called.
     */
    public Entry(Type type){
        this.type = type;
    }

    public Entry(Result result){
        this.type = Type.Result;
        this.result = result;
    }

    /**
     * Drops the view reference and cascades into the nested Result, so no stale recycled view
     * survives a rebind.
     */
    public void invalidateViews() {
        holder = null;
        if(result!=null)
            result.invalidateViews();
    }

    public void bind(LayoutInflater layoutInflater, Context context, EntryInterface entryInterface) {
        // One listener serves both branches; the picker's replace and delete forward to
        // entryInterface, so the owner swaps or clears its own field.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder is read when the click happens, so it must still be non-null at that
                // time, not only during bind.
                NS2ClassDisassembly.showEntryLevelResult(context, holder.getRoot(), entryInterface.getScript(), true, new SimpleEntryResultReplace() {
                    @Override
                    public void replace(Entry newEntry) {
                        entryInterface.replace(newEntry);
                    }

                    @Override
                    public void delete() {
                        entryInterface.delete();
                    }
                });
            }
        };

        // Result entries are drawn by Result.bind inside holder.horizontalContent; refresh,
        // getScript and delete are forwarded to the owner.
        if(type==Type.Result){ //Result
            Result.bind(result, layoutInflater, context, holder.horizontalContent, true, false, new AbstractResultInterface() {
                @Override
                public void refresh() {
                    entryInterface.refresh();
                }

                @Override
                public NodeScriptV2 getScript() {
                    return entryInterface.getScript();
                }

                @Override
                public void delete() {
                    entryInterface.delete();
                }
            }, onClickListener);
        }else { //Operator
            // Operator entries get a fresh OperatorHolder inflated into horizontalContent on every
            // bind.
            OperatorHolder operatorHolder = new OperatorHolder(layoutInflater, context, holder.horizontalContent);
            operatorHolder.bind(this, layoutInflater, context, onClickListener);
        }
    }

    /**
     * Drops the first and last character, whatever they are, e.g. " == " (length 4) gives
     * substring(1,3) = "=="; text of length two or less is returned as is.
     */
    public String toStringWithoutSpaces(){
        String str = toString();
        if(str.length()<=2)
            return str;

        return str.substring(1, str.length() - 1);
    }

    public String toJava(){
        return toJava(true);
    }

    /**
     * descoped is passed only to Result.toJava; a null type yields "", a Result entry with no
     * result yields the literal "null", and an operator yields its padded text.
     */
    public String toJava(boolean descoped){
        if(type==null)
            return "";

        if(type==Type.Result){
            if(result==null)
                return "null";


            return result.toJava(descoped);
        }else{
            String operator = getOperatorString(type);
            if(operator!=null)
                return operator;
        }

        // Reached only when getOperatorString returns null for a non-Result type.
        return "";
    }

    /**
     * Returns this so construction can be chained, as FORBlock does; type is left unchanged.
     */
    public Entry setResult(Result result) {
        this.result = result;
        return this;
    }

    /**
     * Only the nested Result can name attributes, so operator entries have nothing to rename.
     */
    public void renameAttributeUsage(String toBeReplaced, String substitution) {
        if(result!=null) {
            result.renameAttributeUsage(toBeReplaced, substitution);
        }
    }

    /**
     * Same as toJava(true), so string concatenation of entries yields descoped Java text.
     */
    @Override
    public String toString() {
        return toJava();
    }
}
