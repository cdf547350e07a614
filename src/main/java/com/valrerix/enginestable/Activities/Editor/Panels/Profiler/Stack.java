package com.valrerix.enginestable.Activities.Editor.Panels.Profiler;

import java.util.LinkedList;
import java.util.List;

/**
 * Top-level profiles of one thread, with at most one active at a time.
 */
public class Stack {

    private final List<Profile> profiles = new LinkedList<>();
    private Profile activeProfile = null;
    private boolean isUIOpen = false;



    /**
     * Profiles must be popped in reverse order of pushing. Only a top-level finish clears
     * activeProfile here; a nested finish only clears the active entry of its own child stack.
     */
    public Profile pushProfile(String name) {

         /*
            Verifique se existe algum profile ativo.
                Se existir, sera dado a profundidade deste profile, isto fara com que
                    todas operações posteriores sejam armazenas dentro dela.
                Se não existir sera criado um novo profile e armazenado na pilha dentro da thread.
         */

        if (activeProfile != null) {
            return activeProfile.spawnChildStack(true).pushProfile(name);
        } else {
            Profile profile = new Profile(name);
            profiles.add(profile);

            activeProfile = profile;
            profile.start(new Profile.InternalProfileListener() {
                @Override
                public void onFinished() {
                    activeProfile = null;
                }
            });

            return profile;
        }
    }

    public int profileCount() {
        return profiles.size();
    }

    public Profile profileAt(int indext) {
        return profiles.get(indext);
    }

    /**
     * Siblings are joined by newlines with no trailing newline, all at the same indent.
     */
    public void dump(StringBuilder builder, String tabs) {
        final int size = profiles.size();

        for (int i = 0; i < size; i++) {
            Profile profile = profiles.get(i);
            profile.dump(builder, tabs);
            if (i < size - 1) {
                builder.append("\n");
            }
        }

    }

    
    public boolean isUIOpen() {
        return isUIOpen;
    }

    public void setUIOpen(boolean UIOpen) {
        isUIOpen = UIOpen;
    }
}
