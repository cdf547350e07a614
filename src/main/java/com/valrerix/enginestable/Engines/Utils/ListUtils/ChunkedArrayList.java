/*
 * A list backed by one Object array that grows and shrinks in steps of chunkSize slots, with count
 * as the logical size. Element lookups compare by identity (==), not equals. The fastRemove
 * methods only null slots and leave count unchanged, so nulls stay visible through get until
 * fixNulls compacts the array. Clearing either resets the array to one chunk or, in fast mode,
 * only zeroes count and keeps old references in place.
 */
package com.valrerix.enginestable.Engines.Utils.ListUtils;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public class ChunkedArrayList<T> extends AbstractList<T> implements RandomAccess {
    private int count;
    /**
     * Changing this later only affects future growth, shrinking and clears.
     */
    private int chunkSize = 10;
    /**
     * When true, clear() only resets count, like fastClear.
     */
    private boolean alwaysFastClear = false;

    private Object[] array;

    public ChunkedArrayList() {
        array = new Object[chunkSize];
    }

    public ChunkedArrayList(int chunkSize) {
        this.chunkSize = chunkSize;
        array = new Object[chunkSize];
    }

    public ChunkedArrayList(int chunkSize, boolean alwaysFastClear){
        this.chunkSize = chunkSize;
        this.alwaysFastClear = alwaysFastClear;
        array = new Object[chunkSize];
    }

    public ChunkedArrayList(boolean alwaysFastClear){
        this.alwaysFastClear = alwaysFastClear;
        array = new Object[chunkSize];
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize){
        this.chunkSize = chunkSize;
    }

    public void rebaseArraySize(int size){
    }

    @Override public int size() { return count; }
    @Override public boolean isEmpty() { return count == 0; }

    @Override public boolean contains(Object o) {
        for(int i = 0; i < count; i++){
            if(array[i] == o){
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the backing array itself, including slots past count.
     */
    @Override public Object[] toArray() {
        return array;
    }

    @Override public boolean add(T t) {
        // Grows when only one free slot remains: with chunkSize 10 and length 10, adding at count
        // 9 first enlarges the array to 20.
        if(count+1>= array.length){
            //Adiciona um chunk ao array
            array = Arrays.copyOf(array, array.length+chunkSize);
        }

        array[count] = t;
        count++;

        return true;
    }

    @Override public boolean remove(Object o) {
        int i = indexOf(o);
        if(i>=0){
            remove(i);
            return true;
        }
        return false;
    }

    public boolean fastRemove(Object o){
        //Only nulls the slot; fixNulls compacts the array later
        for(int i = 0; i< count; i++){
            if(array[i] == o){
                array[i] = null;
                return true;
            }
        }

        return false;
    }

    public boolean fastRemoveAll(List objs){
        //Only nulls the slots; fixNulls compacts the array later
        for(int i = 0; i< count; i++){
            Object curr = array[i];
            for(int s = 0; s<objs.size(); s++){
                if(curr == objs.get(s)){
                    array[i] = null;
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Scans the whole backing array, not just up to count, so trailing empty slots count as nulls
     * too. With length 20 and 8 non-null entries, the result is an 8-slot array with count 8, and
     * the next add grows it at once.
     */
    public void fixNulls(){
        int size = 0;

        //Checa o tamanho necessário para retirar os null spaces
        for(int i = 0; i< array.length; i++){
            if(array[i] == null){
                size++;
            }
        }

        if(size>0) {
            int finalSize = array.length - size;
            //Transforma todos os null spaces em uma array dedicada ao tamanho da lista
            T[] obj = (T[]) new Object[finalSize];

            int x = 0;
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    obj[x] = (T) array[i];
                    x++;
                }
            }

            count = finalSize;
            array = (Object[]) obj;
        }
    }

    /**
     * Removes at most one identity match per element of c, and always returns true.
     */
    @Override public boolean removeAll(Collection<?> c) {
        for(Object o : c){
            remove(o);
        }
        return true;
    }

    @Override public boolean addAll(Collection c) {
        // count is raised before copying, and elements are written starting at the old count.
        int off = count;
        int toAdd = c.size();
        count = count+toAdd;

        if(count >= array.length){
            //Adiciona os slots para colocar a array toda
            if (chunkSize>=toAdd){
                //Adiciona um chunk ao array
                array = Arrays.copyOf(array, array.length+chunkSize);
            }else{
                //Adiciona chunks suficientes para colocar toda a array dentro
                array = Arrays.copyOf(array, (int) (array.length+Mathf.ceil((float)toAdd/chunkSize)*chunkSize));
            }
        }

        for(Object o : c){
            array[off] = o;
            off++;
        }
        return true;
    }

    /**
     * Same growth as addAll(Collection), but it reads c by index instead of iterating.
     */
    public boolean addAll(List c) {
        int off = count;
        int toAdd = c.size();
        count = count+toAdd;

        if(count >= array.length){
            //Adiciona os slots para colocar a array toda
            if (chunkSize>=toAdd){
                //Adiciona um chunk ao array
                array = Arrays.copyOf(array, array.length+chunkSize);
            }else{
                //Adiciona chunks suficientes para colocar toda a array dentro
                array = Arrays.copyOf(array, (int) (array.length+Mathf.ceil((float)toAdd/chunkSize)*chunkSize));
            }
        }

        for(int s = 0; s<c.size(); s++){
            T curr = (T) c.get(s);
            array[off] = curr;
            off++;
        }

        return true;
    }

    /**
     * Replaces the contents starting at index 0. It reallocates only when the new count reaches
     * the array length, e.g. 23 items with chunkSize 10 give a 30-slot array. Otherwise slots
     * beyond the new count keep their old references.
     */
    public boolean copyFrom(List c) {
        int off = 0;
        int toAdd = c.size();
        count = toAdd;

        if(count >= array.length){
            //Cria um array com chunks suficientes para colocar toda a lista dentro
            array = new Object[(int) (Mathf.ceil((float)toAdd/chunkSize)*chunkSize)];
        }

        for(int s = 0; s<c.size(); s++){
            T curr = (T) c.get(s);
            array[off] = curr;
            off++;
        }

        return true;
    }

    @Override public void clear() {
        if (alwaysFastClear){
            fastClear();
        }else {
            // An array still one chunk long is reused by nulling it, and any larger one is
            // replaced by a fresh single-chunk array.
            if (array.length == chunkSize) {
                Arrays.fill(array, null);
            } else {
                array = new Object[chunkSize];
            }
            count = 0;
        }
    }

    /**
     * Always does a full reset, ignoring alwaysFastClear.
     */
    public void immediateClear() {
        if(array.length==chunkSize){
            Arrays.fill(array, null);
        }else{
            array = new Object[chunkSize];
        }
        count = 0;
    }

    /**
     * Only resets the size, and old references stay in the array until overwritten.
     */
    public void fastClear(){
        count = 0;
    }

    /**
     * Bounds are limited only by the array length, not by count.
     */
    @Override public T get(int index) {
        return (T) array[index];
    }

    @Override public T set(int index, T element) {
        T old = (T) array[index];
        array[index] = element;
        return old;
    }

    @Override public void add(int index, T element) {
        throw new UnsupportedOperationException();
    }

    @Override public T remove(int index) {
        T p = (T) array[index];

        //Refaz a lista removendo o item
        for (int i = index; i<count-1; i++){
            array[i] = array[i+1];
        }
        array[count-1] = null;

        //Conta os slots vazios do array
        int amount = 0;
        // Counts null slots from the end down to index 1, and slot 0 is never counted.
        for(int i = array.length-1; i>0; i--){
            if(array[i] == null){
                amount++;
            }
        }
        if(amount>=chunkSize){
            //Reduz o array para os chunks necessários mais um
            array = Arrays.copyOf(array, chunkSize*(int)(Mathf.ceil((float)count/chunkSize)+1));
        }

        count--;
        return p;
    }

    @Override public int indexOf(Object o) {
        for(int i = 0; i < count; i++){
            if(array[i] == o){
                return i;
            }
        }

        return -1;
    }

    @Override public int lastIndexOf(Object o) {
        throw new UnsupportedOperationException();
    }
}
