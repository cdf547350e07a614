/*
 * Holds a profile parsed from the server, including its list of per-screen usage entries.
 * shortUsages sorts that list by ascending hours, and getMostUsedUsageOffseted depends on that
 * order by walking the list from the end, so the sort must run after all entries are added.
 */
package com.valrerix.enginestable.Activities.Utils.UserProfile;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class Info {

    public String userName;
    public String premium;
    public Levels levels;
    public List<Usage> usages;
    public String userID;
    public String permissions;

    public Info(){
        usages = new LinkedList<>();
        levels = new Levels();
    }

    public void shortUsages(){
        if(usages.isEmpty()) return;
        Collections.sort(usages, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Float.compare(((Usage) a).toHours(), ((Usage) b).toHours());
            }
        });
    }

    public Usage findUsageToScreen(int screen){
        Usage usage = null;
        for(Usage u : usages){
            // Screen ids are stored as strings, so the int is turned into its decimal text; the
            // first match wins.
            if(u.screen.equals(screen+ "")){
                usage = u;
                break;
            }
        }
        return usage;
    }

    public Usage getMostUsedUsageOffseted(int offset){
        if(usages.isEmpty()) return null;
        Usage most = null;
        int offseted = 0;
        // Totals are skipped and not counted; e.g. offset 1 over sorted [A, B, Offline_Total]
        // returns A, and offset 2 finds nothing and returns null.
        for(int c = usages.size()-1; c>=0; c--){
            boolean offlineTotal = usages.get(c).compareScreen(Usage.Offline_Total);
            boolean onlineTotal = usages.get(c).compareScreen(Usage.Online_Total);
            if(offlineTotal || onlineTotal) continue;

            if(offseted>=offset) {
                most = usages.get(c);
                break;
            }else{
                offseted++;
            }
        }
        return most;
    }

}
