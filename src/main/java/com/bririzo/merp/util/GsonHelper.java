/*
 * Builds and caches one shared Gson instance set up for loosely typed ERP JSON, where false often
 * stands in for a missing value and numbers may stand in for booleans. Each nested adapter handles
 * one type. Booleans, Long, Integer and String values are coerced rather than rejected. Ids and
 * id/label pairs are unpacked from primitives or two-element arrays, and record-like model classes
 * are read as string-keyed maps. Response wrappers split off the result member so the rest can be
 * read generically. Callers get the instance only through getGson, which registers all the
 * adapters on first use and then returns the cached Gson.
 */
package com.bririzo.merp.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.BaseActionTypeAdapter;
import com.bririzo.merp.model.action.ErpActionWrapper;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCutLinkOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyLinkOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.model.odoo.Attachment;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpWarning;
import com.bririzo.merp.ui.warehouse.model.BarcodeRule;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.TransferItem;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GsonHelper {

    /**
     * Reads booleans that may arrive as numbers. Any numeric primitive is read as an int and gives
     * true unless that int is zero, so 1 and -3 give true and 0 gives false; a fraction such as
     * 0.5 is truncated to 0 and gives false.
     */
    private static class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
                    return json.getAsInt() != 0;
                }
                // A string primitive goes through Boolean.parseBoolean, so "true" in any letter
                // case gives true and every other string gives false.
                return json.getAsBoolean();
            } catch (Exception e) {
                // Reached only when getAsBoolean throws; the element then gets a second chance as
                // an int.
                return json.getAsInt() != 0;
            }
        }
    }

    // Make sure string is string (boolean could come in fields of string type)
    private static class StringTypeAdapter implements JsonDeserializer<String> {

        /**
         * An array yields its string elements joined with newlines, skipping numbers, booleans,
         * nulls and nested values, so ["a", 5, "b"] gives "a\nb".
         */
        @SuppressWarnings("all")
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            try {
                // A boolean value gives null
                if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) {
                    return null;
                }

                if (json.isJsonArray()) {
                    StringBuilder builder = new StringBuilder();
                    JsonArray array = json.getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        JsonElement element = array.get(i);
                        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                            // The separator goes in only before the second and later strings, so
                            // the result has no leading or trailing newline.
                            if (builder.length() > 0) {
                                builder.append("\n");
                            }
                            builder.append(element.getAsString());
                        }
                    }
                    return builder.toString();
                }

                // Any other primitive, such as a number, is returned as its text; an object makes
                // getAsString throw, and the catch below turns that into null.
                return json.getAsString();
            } catch (Throwable ignored) {

            }
            return null;
        }
    }

    /**
     * Turns a two-element array such as [7, "Main Stock"] into an ErpIdPair. The key is built from
     * the first element (a number as long, a string as text) and the value is the second element's
     * text. An array with fewer than two elements gives a pair with neither part set, and a
     * non-array, including false, gives null.
     */
    private static class Erp2OneSelectionAdapter implements JsonDeserializer<ErpIdPair> {
        @Override
        public ErpIdPair deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json != null && json.isJsonArray()) {
                ErpIdPair pair = new ErpIdPair();
                JsonArray array = json.getAsJsonArray();
                if (array.size() > 1) {
                    try {
                        JsonPrimitive primitiveKey = array.get(0).getAsJsonPrimitive();
                        // A first element that is neither number nor string, such as a boolean,
                        // leaves the key null.
                        ErpId key = null;
                        if (primitiveKey.isNumber()) {
                            key = ErpId.erpIdWithData(primitiveKey.getAsLong());
                        } else if (primitiveKey.isString()) {
                            key = ErpId.erpIdWithData(primitiveKey.getAsString());
                        }
                        pair.setKey(key);
                    } catch (Exception ex) {
                        pair.setKey(null);
                    }
                    pair.setValue(array.get(1).getAsString());
                }
                return pair;
            }
            return null;
        }
    }

    /**
     * TypeAdapter used to convert an overridden class.
     */
    private static class ErpActionTypeAdapter implements JsonDeserializer<ErpAction> {
        /**
         * Objects are handed to the context as ErpActionWrapper; the context looks up that class's
         * adapter rather than ErpAction's, so this adapter is not re-entered.
         */
        @Override
        public ErpAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // There may be in some cases actions which are represented like boolean var in JSON
            if (json.isJsonPrimitive()) {
                return null;
            } else {
                return context.deserialize(json, ErpActionWrapper.class);
            }
        }
    }

    /**
     * Converts between ErpId and the JSON form of a reference: a number or string id when set,
     * false when empty.
     */
    private static class ErpIdTypeAdapter implements JsonDeserializer<ErpId>, JsonSerializer<ErpId> {
        @Override
        public ErpId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            try {
                // getAsJsonPrimitive throws for arrays and objects; the catch logs the error and
                // the method returns null.
                JsonPrimitive data = json.getAsJsonPrimitive();
                // False returns null
                if (data.isBoolean()) {
                    return null;
                }

                Long id = null;
                if (data.isNumber()) {
                    id = data.getAsLong();
                }
                // A string primitive keeps its text, while a number is passed as a Long, so 42
                // gives erpIdWithData(42L).
                return ErpId.erpIdWithData(data.isString() ? data.getAsString() : id);
            } catch (Throwable e) {
                Logger.e("mERP", "Failed to parse ErpId", e);
            }
            return null;
        }

        @Override
        public JsonElement serialize(ErpId src, Type typeOfSrc, JsonSerializationContext context) {
            // Both a null ErpId and an empty one are written as false rather than JSON null.
            if (src == null) {
                return context.serialize(Boolean.FALSE);
            }

            if (src.isEmptyId()) {
                return context.serialize(Boolean.FALSE);
            }

            Object data = src.getData();

            // There may be some cases with String type in ErpId (occurs when loading stock quants)
            // Odoo obviously cannot accept String value as an id, so we convert it to Long
            if (data instanceof String) {
                try {
                    // A numeric string such as "15" is sent as the number 15; text that does not
                    // parse is logged and sent unchanged as a string.
                    data = Long.parseLong(((String) data));
                } catch (NumberFormatException e) {
                    Logger.w("mERP", "was not converted to number :( " + data);
                }
            }

            return context.serialize(data);
        }
    }

    /**
     * Reads any JSON object as a string-keyed map wrapped in an ErpRecord, and writes it back
     * through toMap. getGson registers this same adapter for the warehouse and attachment model
     * classes as well.
     */
    private static class ErpRecordTypeAdapter implements JsonSerializer<ErpRecord>, JsonDeserializer<ErpRecord> {

        @Override
        public ErpRecord deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Type to cast HashMap to
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // This type resolves to the HashMapStringObjectDeserializer registered in getGson, so
            // false gives null and nested values become numbers, strings, booleans, lists or maps.
            HashMap<String, Object> returnMap = context.deserialize(json, type);
            return new ErpRecord(returnMap);
        }

        @Override
        public JsonElement serialize(ErpRecord src, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(src.toMap());
        }
    }

    /*
        A boolean result is kept only when the requested result type accepts Boolean.
     */
    private static class GenericTypeAdapter implements JsonDeserializer<ErpGenericResponse> {
        /**
         * Splits the response in two. The result member is taken out of the object, the remainder
         * is read as ErpBaseResponse, and result is then read against the first type argument of
         * the requested type.
         */
        @SuppressWarnings("unchecked")
        @Override
        public ErpGenericResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }

            JsonObject rootObject = json.getAsJsonObject();
            JsonElement result = rootObject.get("result");
            // Removing result changes the parsed tree itself, so the base response is read without
            // that member.
            rootObject.remove("result");

            ErpBaseResponse baseResponse = context.deserialize(rootObject, ErpBaseResponse.class);
            ErpGenericResponse response = new ErpGenericResponse(baseResponse);

            // Only a parameterized request such as ErpGenericResponse<List<ErpRecord>> carries the
            // result type; a raw ErpGenericResponse leaves result unset.
            if (typeOfT instanceof ParameterizedType) {
                Type[] typeArguments = ((ParameterizedType) typeOfT).getActualTypeArguments();
                if (typeArguments.length > 0) {
                    Type cls = typeArguments[0];
                    if (result != null && result.isJsonPrimitive() && result.getAsJsonPrimitive().isBoolean()) {
                        boolean value = result.getAsBoolean();
                        // We need to return result of boolean class
                        if (cls instanceof Class && ((Class<?>) cls).isAssignableFrom(Boolean.class)) {
                            response.result = value;
                            return response;
                        } else {
                            response.result = null;
                        }
                    } else {
                        // Otherwise, just deserialize value
                        response.result = context.deserialize(result, cls);
                    }
                }
            }

            return response;
        }
    }

    /**
     * Reads only the result member as a string-keyed map and wraps it as the record; the other
     * members of the response object are not read.
     */
    private static class RecordTypeAdapter implements JsonDeserializer<ErpRecordResponse> {
        @Override
        public ErpRecordResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            JsonObject rootObject = json.getAsJsonObject();
            JsonElement result = rootObject.get("result");

            Type cls = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            HashMap<String, Object> record = context.deserialize(result, cls);
            return new ErpRecordResponse(new ErpRecord(record));
        }
    }

    /**
     * Accepts only objects; null, false, any other primitive or an array gives null. title and
     * message are copied only when they are primitives, so a nested or null value leaves that
     * setter uncalled.
     */
    private static class ErpWarningTypeAdapter implements JsonDeserializer<ErpWarning> {
        @Override
        public ErpWarning deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonPrimitive() || !json.isJsonObject()) {
                return null;
            }

            JsonObject jsonObject = json.getAsJsonObject();
            ErpWarning erpWarning = new ErpWarning();

            JsonElement title = jsonObject.get("title");
            if (title != null && title.isJsonPrimitive()) {
                erpWarning.setTitle(title.getAsString());
            }

            JsonElement message = jsonObject.get("message");
            if (message != null && message.isJsonPrimitive()) {
                erpWarning.setMessage(message.getAsString());
            }
            return erpWarning;
        }
    }

    /**
     * Writes a to-many operation in the form returned by convertToOdooFormat. getGson registers it
     * for the base type and for each concrete operation class, because a registerTypeAdapter
     * registration does not cover subclasses.
     */
    private static class OE2ManyOperationTypeAdapter implements JsonSerializer<OE2ManyOperation> {
        @Override
        public JsonElement serialize(OE2ManyOperation src, Type typeOfSrc, JsonSerializationContext context) {
            return src != null ? context.serialize(src.convertToOdooFormat()) : null;
        }
    }

    /*
        This need to be used if there is required Map<String, Object> class field.
     */
    private static class HashMapStringObjectDeserializer implements JsonDeserializer<HashMap<String, Object>> {

        /**
         * false gives null instead of an empty map, and any other non-object makes getAsJsonObject
         * throw. Each entry is read as Object, so under LONG_OR_DOUBLE 3 becomes 3L and 2.5
         * becomes the Double 2.5. An entry that fails is logged and left out, while the rest are
         * kept.
         */
        @SuppressWarnings("all")
        @Override
        public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) {
                return null;
            }

            JsonObject jsonObject = json.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                try {
                    Object item = context.deserialize(entry.getValue(), Object.class);
                    map.put(entry.getKey(), item);
                } catch (Exception e) {
                    Logger.e("mERP", "Could not deserialize map.", e);
                }
            }

            return map;
        }
    }

    /**
     * A value that cannot be read as a long, such as false or a non-numeric string, becomes 0L
     * instead of failing the whole parse. A numeric string such as "12" gives 12, and 2.7 is
     * truncated to 2.
     */
    private static class LongTypeAdapter implements JsonDeserializer<Long> {

        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if(json == null) {
                return null;
            }
            try {
                return json.getAsLong();
            } catch (Throwable ignored) {
            }
            return 0L;
        }
    }

    /**
     * Follows the same rule as LongTypeAdapter for Integer: an unreadable value gives 0.
     */
    private static class IntTypeAdapter implements JsonDeserializer<Integer> {

        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if(json == null) {
                return null;
            }
            try {
                return json.getAsInt();
            } catch (Throwable ignored) {
            }
            return 0;
        }
    }

    /**
     * Holds the result of getGson; it stays null until the first call.
     */
    private static Gson GSON_INSTANCE;

    /**
     * Returns the cached Gson, building it on the first call. The field is read once into a local,
     * so the null check and the return use the same value.
     */
    public static Gson getGson() {
        Gson gson = GSON_INSTANCE;
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
            gsonBuilder.registerTypeAdapter(Long.class, new LongTypeAdapter());
            gsonBuilder.registerTypeAdapter(Integer.class, new IntTypeAdapter());
            gsonBuilder.registerTypeAdapter(String.class, new StringTypeAdapter());
            gsonBuilder.registerTypeAdapter(ErpIdPair.class, new Erp2OneSelectionAdapter());
            // Registered under the exact parameterized type, so the map adapter applies to
            // HashMap<String, Object> fields and lookups.
            Type mapType = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            gsonBuilder.registerTypeAdapter(mapType, new HashMapStringObjectDeserializer());
            gsonBuilder.registerTypeAdapter(ErpRecord.class, new ErpRecordTypeAdapter());

            // Odoo base data types
            gsonBuilder.registerTypeAdapter(Inventory.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(InventoryLine.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(PackOperation.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(StockProductionLot.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(StockPackOperationLot.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(SaleOrder.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(SaleOrderLine.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(ProductVariant.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(StockLocation.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(StockMove.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(StockPicking.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(StockPickingWave.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(StockPickingType.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(TransferItem.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(Warehouse.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(Attachment.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(PackagingDetails.class, new ErpRecordTypeAdapter());
            gsonBuilder.registerTypeAdapter(BarcodeRule.class, new ErpRecordTypeAdapter());

            gsonBuilder.registerTypeAdapter(ErpAction.class, new ErpActionTypeAdapter());
            gsonBuilder.registerTypeAdapter(ErpId.class, new ErpIdTypeAdapter());
            gsonBuilder.registerTypeAdapter(BaseAction.class, new BaseActionTypeAdapter());
            gsonBuilder.registerTypeAdapter(OE2ManyCreateOperation.class, new OE2ManyOperationTypeAdapter());
            gsonBuilder.registerTypeAdapter(OE2ManyCutLinkOperation.class, new OE2ManyOperationTypeAdapter());
            gsonBuilder.registerTypeAdapter(OE2ManyLinkOperation.class, new OE2ManyOperationTypeAdapter());
            gsonBuilder.registerTypeAdapter(OE2ManyReplaceLinksOperation.class, new OE2ManyOperationTypeAdapter());
            gsonBuilder.registerTypeAdapter(OE2ManyUpdateOperation.class, new OE2ManyOperationTypeAdapter());
            gsonBuilder.registerTypeAdapter(OE2ManyDeleteOperation.class, new OE2ManyOperationTypeAdapter());
            gsonBuilder.registerTypeAdapter(OE2ManyOperation.class, new OE2ManyOperationTypeAdapter());


            gsonBuilder.registerTypeAdapter(ErpWarning.class, new ErpWarningTypeAdapter());

            // Generic response types
            gsonBuilder.registerTypeAdapter(ErpGenericResponse.class, new GenericTypeAdapter());
            gsonBuilder.registerTypeAdapter(ErpRecordResponse.class, new RecordTypeAdapter());

            gsonBuilder.disableHtmlEscaping();

            // Numbers read as Object, including map entries, become Long when integral and Double
            // otherwise, instead of Gson's default of Double for every number.
            gson = gsonBuilder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

            GSON_INSTANCE = gson;
        }
        return gson;
    }
}
