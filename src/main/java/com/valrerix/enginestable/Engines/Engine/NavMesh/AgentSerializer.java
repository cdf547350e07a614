/*
 * Gson adapter that hands NavAgent conversion to the agent's own serialize and static deserialize,
 * so their color syncing also runs when an agent is nested in other Gson data.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AgentSerializer implements JsonSerializer<NavAgent>, JsonDeserializer<NavAgent> {
    @Override
    public JsonElement serialize(NavAgent src, Type typeOfSrc, JsonSerializationContext context) {
        if(src == null){
            return null;
        }

        return src.serialize();
    }

    @Override
    public NavAgent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // The tree is turned back into text because NavAgent.deserialize parses a string; a syntax
        // error yields null.
        return NavAgent.deserialize(json.toString());
    }
}
