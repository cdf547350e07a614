/*
 * Chooses the concrete Sentence class from the serializedSentenceType field when Gson loads a
 * sentence. It then hands the actual parsing to the builder returned by
 * Core.classExporter.getBuilder(). IFBlock and FORBlock are returned as Sentence, so both must be
 * assignable to it.
 */
package org.ValreRix.NodeScriptV2;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valrerix.enginestable.Core.Core;

import java.lang.reflect.Type;

public class SentenceDeserializer implements JsonDeserializer<Sentence> {

    @Override
    public Sentence deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        final JsonObject jsonObject = element.getAsJsonObject();
        if (jsonObject != null) {
            //Gets the sentence type
            String typeStr = null;
            {
                final JsonElement typeElement = jsonObject.get("serializedSentenceType");
                if (typeElement != null) {
                    typeStr = typeElement.getAsString();
                }
            }


            // Matching ignores case, so "ifblock" also loads an IFBlock. A missing tag, an empty
            // one or "sentence" gives a plain Sentence, and any other tag throws
            // IllegalArgumentException.
            if (typeStr == null)
                return Core.classExporter.getBuilder().fromJson(element, Sentence.class);
            else if (typeStr.equalsIgnoreCase("IFBlock")) {
                return Core.classExporter.getBuilder().fromJson(element, IFBlock.class);
            } else if (typeStr.equalsIgnoreCase("FORBlock")) {
                return Core.classExporter.getBuilder().fromJson(element, FORBlock.class);
            } else if (typeStr.equalsIgnoreCase("sentence") || typeStr.isEmpty()) {
                return Core.classExporter.getBuilder().fromJson(element, Sentence.class);
            } else {
                throw new IllegalArgumentException("Sentence type not registered here " + typeStr);
            }
        }
        return null;
    }
}
