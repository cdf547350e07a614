package com.valrerix.enginestable.Engines.Utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ListRemover {
    public static void removeNulls(List object){
        // The list is changed in place, nothing is returned.
        // Every null found is removed, intentional or not, so don't add
        // intentional nulls to lists passed here.

        if(object != null && !object.isEmpty()){
            //Tem que remover 1 por 1 e verificar, até não exisitir nulls
            boolean flag = true;
            // Each pass restarts at the last removed index, because earlier entries were already
            // checked.
            int lastIndex = 0;
            while (flag) {
                flag = false;
                if(lastIndex<0){
                    lastIndex = 0;
                }
                if(lastIndex>object.size()){
                    return;
                }

                for (int i = lastIndex; i < object.size(); i++) {
                    Object obj = object.get(i);
                    if (obj == null) {
                        flag = true;
                        object.remove(i);
                        lastIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each thread gets its own scratch list, and it is cleared after every use.
     */
    private static final ThreadLocal<List> tmpList = new ThreadLocal<List>() {
        @Override
        protected List initialValue() {
            return new ArrayList<>();
        }
    };

    /**
     * Collects the indices of the matches first and then removes them from last to first, so the
     * index scan isn't disturbed by elements shifting.
     */
    public static void removeFiltered(List object, RemoveFilter remove){
        if(object != null && !object.isEmpty()){
            List tmp = tmpList.get();
            for(int i = 0; i<object.size(); i++){
                Object curr = object.get(i);
                if(remove.remove(curr)){
                    tmp.add(i);
                }
            }
            for(int j = tmp.size() - 1; j >= 0; j--){
                object.remove((int) (Integer) tmp.get(j));
            }
            tmp.clear();
        }
    }
}
