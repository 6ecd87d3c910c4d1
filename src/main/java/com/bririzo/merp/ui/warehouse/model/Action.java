/*
 * Holds one action record as delivered in JSON, with each Java field bound to its snake_case key
 * through @SerializedName and marked with @Expose. Gson fills the private fields by reflection,
 * and the class offers only getters, so an instance cannot be changed through its own methods once
 * parsed. Keys absent from the payload leave the matching field null.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Silences warnings for getters that no code here calls and for the spelling of names taken from
 * JSON keys.
 */
@SuppressWarnings( {"unused", "SpellCheckingInspection"})
public class Action {

    // @Expose matters only when the Gson instance is built with
    // excludeFieldsWithoutExposeAnnotation; a plain Gson reads and writes every non-transient
    // field whether annotated or not.
    @SerializedName("activity_date_deadline_range")
    @Expose
    private Integer activityDateDeadlineRange;
    @SerializedName("activity_date_deadline_range_type")
    @Expose
    private String activityDateDeadlineRangeType;
    @SerializedName("activity_note")
    @Expose
    private Boolean activityNote;
    @SerializedName("activity_summary")
    @Expose
    private Boolean activitySummary;
    // Several keys whose names end in _id are typed Boolean here, so as declared they hold only a
    // JSON true or false; the other Boolean fields below work the same way.
    @SerializedName("activity_type_id")
    @Expose
    private Boolean activityTypeId;
    @SerializedName("activity_user_field_name")
    @Expose
    private String activityUserFieldName;
    @SerializedName("activity_user_id")
    @Expose
    private Boolean activityUserId;
    @SerializedName("activity_user_type")
    @Expose
    private String activityUserType;
    // The explicit null matches the default; a list stays null rather than empty when its key is
    // missing, so callers must check before iterating.
    @SerializedName("binding_model_id")
    @Expose
    private List<Integer> bindingModelId = null;
    @SerializedName("binding_type")
    @Expose
    private String bindingType;
    @SerializedName("binding_view_types")
    @Expose
    private String bindingViewTypes;
    // With element type Object, Gson builds its default types for each entry, for example Double
    // for numbers and LinkedTreeMap for nested objects.
    @SerializedName("channel_ids")
    @Expose
    private List<Object> channelIds = null;
    @SerializedName("child_ids")
    @Expose
    private List<Object> childIds = null;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("create_date")
    @Expose
    private String createDate;
    @SerializedName("create_uid")
    @Expose
    private List<Integer> createUid = null;
    @SerializedName("crud_model_id")
    @Expose
    private Boolean crudModelId;
    @SerializedName("crud_model_name")
    @Expose
    private Boolean crudModelName;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("fields_lines")
    @Expose
    private List<Object> fieldsLines = null;
    @SerializedName("groups_id")
    @Expose
    private List<Object> groupsId = null;
    @SerializedName("help")
    @Expose
    private Boolean help;
    @SerializedName("id")
    @Expose
    private Integer id;
    // The Java name lastUpdate differs from the key with its two leading underscores, so only the
    // annotation links them.
    @SerializedName("__last_update")
    @Expose
    private String lastUpdate;
    @SerializedName("link_field_id")
    @Expose
    private Boolean linkFieldId;
    @SerializedName("model_id")
    @Expose
    private List<Integer> modelId = null;
    @SerializedName("model_name")
    @Expose
    private String modelName;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("partner_ids")
    @Expose
    private List<Object> partnerIds = null;
    @SerializedName("sequence")
    @Expose
    private Integer sequence;
    @SerializedName("sms_mass_keep_log")
    @Expose
    private Boolean smsMassKeepLog;
    @SerializedName("sms_template_id")
    @Expose
    private Boolean smsTemplateId;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("template_id")
    @Expose
    private Boolean templateId;
    // type, state, usage and binding_type are plain strings; the class checks none of them against
    // a fixed set of values.
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("usage")
    @Expose
    private String usage;
    @SerializedName("write_date")
    @Expose
    private String writeDate;
    @SerializedName("write_uid")
    @Expose
    private List<Integer> writeUid = null;
    @SerializedName("xml_id")
    @Expose
    private String xmlId;

    public Integer getActivityDateDeadlineRange() {
        return activityDateDeadlineRange;
    }

    public String getActivityDateDeadlineRangeType() {
        return activityDateDeadlineRangeType;
    }

    public Boolean getActivityNote() {
        return activityNote;
    }

    public Boolean getActivitySummary() {
        return activitySummary;
    }

    public Boolean getActivityTypeId() {
        return activityTypeId;
    }

    public String getActivityUserFieldName() {
        return activityUserFieldName;
    }

    public Boolean getActivityUserId() {
        return activityUserId;
    }

    public String getActivityUserType() {
        return activityUserType;
    }

    // Returns the list field itself rather than a copy, so changes a caller makes show up in this
    // object; each of the other list getters does the same.
    public List<Integer> getBindingModelId() {
        return bindingModelId;
    }

    public String getBindingType() {
        return bindingType;
    }

    public String getBindingViewTypes() {
        return bindingViewTypes;
    }

    public List<Object> getChannelIds() {
        return channelIds;
    }

    public List<Object> getChildIds() {
        return childIds;
    }

    public String getCode() {
        return code;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<Integer> getCreateUid() {
        return createUid;
    }

    public Boolean getCrudModelId() {
        return crudModelId;
    }

    public Boolean getCrudModelName() {
        return crudModelName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<Object> getFieldsLines() {
        return fieldsLines;
    }

    public List<Object> getGroupsId() {
        return groupsId;
    }

    public Boolean getHelp() {
        return help;
    }

    // A boxed Integer, so a record parsed without an id returns null here, and unboxing it into an
    // int would throw NullPointerException.
    public Integer getId() {
        return id;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public Boolean getLinkFieldId() {
        return linkFieldId;
    }

    public List<Integer> getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getName() {
        return name;
    }

    public List<Object> getPartnerIds() {
        return partnerIds;
    }

    // Also boxed, and null when sequence is absent.
    public Integer getSequence() {
        return sequence;
    }

    public Boolean getSmsMassKeepLog() {
        return smsMassKeepLog;
    }

    public Boolean getSmsTemplateId() {
        return smsTemplateId;
    }

    public String getState() {
        return state;
    }

    public Boolean getTemplateId() {
        return templateId;
    }

    public String getType() {
        return type;
    }

    public String getUsage() {
        return usage;
    }

    public String getWriteDate() {
        return writeDate;
    }

    public List<Integer> getWriteUid() {
        return writeUid;
    }

    public String getXmlId() {
        return xmlId;
    }
}
