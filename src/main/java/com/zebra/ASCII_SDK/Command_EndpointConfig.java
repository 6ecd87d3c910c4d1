/*
 * Holds the parameters of the endpointconfig command and converts them to and from the ASCII
 * protocol's text form. Each parameter is a private field paired with an entry in
 * _paramPresentDict, a map from parameter name to a flag that the constructor seeds with false for
 * every name. Setters and FromString switch an entry to true, and ToString emits only parameters
 * whose entry is true. FromString reads dot-separated nodes from the first comma-separated segment
 * of a line, and ToString writes 'endpointconfig' followed by ' .name value' pairs in a fixed
 * order. Boolean options are written as bare ' .name ' flags, and only when they are both marked
 * present and true.
 */
package com.zebra.ASCII_SDK;

import com.zebra.rfid.api3.ENUM_EP_OPERATION;
import com.zebra.rfid.api3.ENUM_EP_PROTOCOL_TYPE;
import com.zebra.rfid.api3.ENUM_EP_QOS;
import com.zebra.rfid.api3.ENUM_EP_TYPE;
import com.zebra.rfid.api3.ENUM_HOST_VERIFY;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The presence map, not the field defaults, decides what is sent, so a zero int is written once it
 * is marked present, and an unmarked field is left out whatever its value. Fields of reference
 * type start as null and ints as 0, but neither appears in the output until its entry is set.
 */
public class Command_EndpointConfig extends Command {
    /// <summary>
    /// Command name as specified in ascii protocol
    /// </summary>
    public static final String commandName = "endpointconfig";
    /**
     * Returns the fixed COMMAND_ENDPOINTCONFIG tag for this class, as distinct from commandName,
     * which is the text ToString starts its output with.
     */
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_ENDPOINTCONFIG;
    }

    /**
     * Seeds a false entry for each name that ToString looks up. ToString unboxes the Boolean from
     * get(...) directly, so a name missing here would throw NullPointerException there rather than
     * read as absent. The map exists before this body runs because field initializers run first,
     * even though _paramPresentDict is declared at the end of the class.
     */
    public Command_EndpointConfig() {
        _paramPresentDict.put("operation", false);
        _paramPresentDict.put("epname", false);
        _paramPresentDict.put("type", false);
        _paramPresentDict.put("protocol", false);
        _paramPresentDict.put("url", false);
        _paramPresentDict.put("port", false);
        _paramPresentDict.put("keepalive", false);
        _paramPresentDict.put("tenantid", false);
        _paramPresentDict.put("encleanss", false);
        _paramPresentDict.put("dscleanss", false);
        _paramPresentDict.put("rcdelaymin", false);
        _paramPresentDict.put("rcdelaymax", false);
        _paramPresentDict.put("hostvfy", false);
        _paramPresentDict.put("username", false);
        _paramPresentDict.put("password", false);
        _paramPresentDict.put("clientid", false);
        _paramPresentDict.put("qossub", false);
        _paramPresentDict.put("enretsub", false);
        _paramPresentDict.put("dsretsub", false);
        _paramPresentDict.put("subname", false);
        _paramPresentDict.put("qospub1", false);
        _paramPresentDict.put("enretpub1", false);
        _paramPresentDict.put("dsretpub1", false);
        _paramPresentDict.put("pub1name", false);
        _paramPresentDict.put("qospub2", false);
        _paramPresentDict.put("enretpub2", false);
        _paramPresentDict.put("dsretpub2", false);
        _paramPresentDict.put("pub2name", false);
        _paramPresentDict.put("qoslw", false);
        _paramPresentDict.put("enretlw", false);
        _paramPresentDict.put("dsretlw", false);
        _paramPresentDict.put("lwname", false);
        _paramPresentDict.put("entermstevt", false);
        _paramPresentDict.put("dstermstevt", false);
        _paramPresentDict.put("enfwupevt", false);
        _paramPresentDict.put("dsfwupevt", false);
        _paramPresentDict.put("enntwevt", false);
        _paramPresentDict.put("dsntwevt", false);
        _paramPresentDict.put("enexceptevt", false);
        _paramPresentDict.put("dsexceptevt", false);
        _paramPresentDict.put("enntpevt", false);
        _paramPresentDict.put("dsntpevt", false);
        _paramPresentDict.put("enpwrevt", false);
        _paramPresentDict.put("dspwrevt", false);
        _paramPresentDict.put("enbatstevt", false);
        _paramPresentDict.put("dsbatstevt", false);
        _paramPresentDict.put("entmpevt", false);
        _paramPresentDict.put("dstmpevt", false);
        _paramPresentDict.put("enfiledlevt", false);
        _paramPresentDict.put("dsfiledlevt", false);
        _paramPresentDict.put("enhrtbtevt", false);
        _paramPresentDict.put("dshrtbtevt", false);
        _paramPresentDict.put("hbinterval", false);
        _paramPresentDict.put("enhbbtstatevt", false);
        _paramPresentDict.put("dshbbtstatevt", false);
        _paramPresentDict.put("keyalg", false);
        _paramPresentDict.put("certname", false);
        _paramPresentDict.put("keyname", false);
        _paramPresentDict.put("cacertname", false);
        // noexec can only be changed through setNoexec, because FromString never parses it, so a
        // parsed command keeps it false and unmarked.
        _paramPresentDict.put("noexec", false);
    }
    /// <summary>
    /// operation config to be applied on endpoint or a specific endpoint
    /// </summary>
    private ENUM_EP_OPERATION operation;
    public ENUM_EP_OPERATION getOperation() { return operation;}
    /**
     * Setters that take a reference type ignore null, leaving both the field and its presence
     * entry unchanged. Once a value is marked present, no setter can unmark it.
     */
    public void setOperation(ENUM_EP_OPERATION operation_) { if ((operation_ != null)) { _paramPresentDict.put("operation", true); this.operation = operation_; } }

    /// <summary>
    /// Name of the endpoint
    /// </summary>
    private String epname;
    public String getEpname() { return epname;}
    /**
     * String values are stored as given, with no trimming or escaping, and ToString later appends
     * them verbatim. A value that contains a space therefore becomes several tokens in the output.
     */
    public void setEpname(String epname_) { if ((epname_ != null)) { _paramPresentDict.put("epname", true); this.epname = epname_; } }

    /// <summary>
    /// Type of the endpoint
    /// </summary>
    private ENUM_EP_TYPE type;
    public ENUM_EP_TYPE getType() { return type;}
    /**
     * The type is written by ToString through getEnumValue() and read back by FromString with
     * ENUM_EP_TYPE.getEnum.
     */
    public void setType(ENUM_EP_TYPE type_) { if ((type_ != null)) { _paramPresentDict.put("type", true); this.type = type_; } }

    /// <summary>
    /// Protocol type of the endpoint
    /// </summary>
    private ENUM_EP_PROTOCOL_TYPE protocol;
    public ENUM_EP_PROTOCOL_TYPE getProtocol() { return protocol;}
    /**
     * Same pattern as type: the text form comes from getEnumValue(), and FromString turns text
     * back into the enum with ENUM_EP_PROTOCOL_TYPE.getEnum.
     */
    public void setProtocol(ENUM_EP_PROTOCOL_TYPE protocol_) { if ((protocol_ != null)) { _paramPresentDict.put("protocol", true); this.protocol = protocol_; } }

    /// <summary>
    /// URL of the endpoint
    /// </summary>
    private String url;
    public String getUrl() { return url;}
    /**
     * A url set here is written as a single token after ' .url '. FromString takes it back from
     * the space-separated form, so a url that contains spaces would not round-trip whole.
     */
    public void setUrl(String url_) { if ((url_ != null)) { _paramPresentDict.put("url", true); this.url = url_; } }

    /// <summary>
    /// Port of the endpoint
    /// </summary>
    private int port;
    public int getPort() { return port;}
    /**
     * Primitive setters have no null guard, so each call marks the parameter present. For example,
     * setPort(0) makes ToString write ' .port 0'. No range check is made on the value.
     */
    public void setPort(int port_) { _paramPresentDict.put("port", true); this.port = port_; }

    /// <summary>
    /// Keep alive value for the endpoint
    /// </summary>
    private int keepalive;
    public int getKeepalive() { return keepalive;}
    /**
     * Every call marks keepalive present, and the int is written in decimal as given, including 0
     * and negative values.
     */
    public void setKeepalive(int keepalive_) { _paramPresentDict.put("keepalive", true); this.keepalive = keepalive_; }

    /// <summary>
    /// Client identifier
    /// </summary>
    private String clientid;
    public String getClientid() { return clientid;}
    /**
     * clientid is written between keepalive and tenantid in ToString, whatever order the setters
     * were called in.
     */
    public void setClientid(String clientid_) { if ((clientid_ != null)) { _paramPresentDict.put("clientid", true); this.clientid = clientid_; } }

    /// <summary>
    /// Tenant identifier
    /// </summary>
    private String tenantid;
    public String getTenantid() { return tenantid;}
    /**
     * tenantid is handled like the other strings: null is ignored, and any other value, even an
     * empty one, is marked present and written.
     */
    public void setTenantid(String tenantid_) { if ((tenantid_ != null)) { _paramPresentDict.put("tenantid", true); this.tenantid = tenantid_; } }

    /// <summary>
    /// Enable session clean flag
    /// </summary>
    private boolean encleanss;
    public boolean getEncleanss() { return encleanss;}
    /**
     * Calling this with false still marks encleanss present, but ToString writes the flag only
     * when the value is true, so false produces no output. encleanss and dscleanss are separate
     * fields, and nothing here prevents both from being true.
     */
    public void setEncleanss(boolean encleanss_) { _paramPresentDict.put("encleanss", true); this.encleanss = encleanss_; }

    /// <summary>
    /// Disable session clean flag
    /// </summary>
    private boolean dscleanss;
    public boolean getDscleanss() { return dscleanss;}
    /**
     * dscleanss is written independently of encleanss, so setting both to true puts both flags in
     * the output.
     */
    public void setDscleanss(boolean dscleanss_) { _paramPresentDict.put("dscleanss", true); this.dscleanss = dscleanss_; }

    /// <summary>
    /// Reconnect delay min
    /// </summary>
    private int rcdelaymin;
    public int getRcdelaymin() { return rcdelaymin;}
    /**
     * rcdelaymin and rcdelaymax are stored independently, and nothing checks that the minimum is
     * no greater than the maximum.
     */
    public void setRcdelaymin(int rcdelaymin_) { _paramPresentDict.put("rcdelaymin", true); this.rcdelaymin = rcdelaymin_; }

    /// <summary>
    /// Reconnect delay max
    /// </summary>
    private int rcdelaymax;
    public int getRcdelaymax() { return rcdelaymax;}
    /**
     * Like rcdelaymin, any call marks this present and the value is written as a decimal int.
     */
    public void setRcdelaymax(int rcdelaymax_) { _paramPresentDict.put("rcdelaymax", true); this.rcdelaymax = rcdelaymax_; }

    /// <summary>
    /// Host verify value
    /// </summary>
    private ENUM_HOST_VERIFY hostvfy;
    public ENUM_HOST_VERIFY getHostvfy() { return hostvfy;}
    /**
     * ToString writes hostvfy through getEnumValue(), and the null guard here keeps a null enum
     * from being marked present by this path.
     */
    public void setHostvfy(ENUM_HOST_VERIFY hostvfy_) { if ((hostvfy_ != null)) { _paramPresentDict.put("hostvfy", true); this.hostvfy = hostvfy_; } }

    /// <summary>
    /// Username of the broker, for authentication
    /// </summary>
    private String username;
    public String getUsername() { return username;}
    /**
     * username and password are stored and written separately, and neither depends on the other
     * being set.
     */
    public void setUsername(String username_) { if ((username_ != null)) { _paramPresentDict.put("username", true); this.username = username_; } }

    /// <summary>
    /// Password of the broker
    /// </summary>
    private String password;
    public String getPassword() { return password;}
    /**
     * The password is kept as a plain String and appended to ToString's output exactly as given.
     */
    public void setPassword(String password_) { if ((password_ != null)) { _paramPresentDict.put("password", true); this.password = password_; } }

    /// <summary>
    /// QoS for subscribe
    /// </summary>
    private ENUM_EP_QOS qossub;
    public ENUM_EP_QOS getQossub() { return qossub;}
    /**
     * QoS values are ENUM_EP_QOS enums. ToString writes their getEnumValue() text, and FromString
     * maps text back with ENUM_EP_QOS.getEnum.
     */
    public void setQossub(ENUM_EP_QOS qossub_) { if ((qossub_ != null)) { _paramPresentDict.put("qossub", true); this.qossub = qossub_; } }

    /// <summary>
    /// Enable retain flag on subscribe
    /// </summary>
    private boolean enretsub;
    public boolean getEnretsub() { return enretsub;}
    /**
     * As with the other enable/disable pairs, any call marks enretsub present, and it reaches the
     * output only when it is true.
     */
    public void setEnretsub(boolean enretsub_) { _paramPresentDict.put("enretsub", true); this.enretsub = enretsub_; }

    /// <summary>
    /// Disable retain flag on subscribe
    /// </summary>
    private boolean dsretsub;
    public boolean getDsretsub() { return dsretsub;}
    /**
     * dsretsub is independent of enretsub, and each is written only when its own value is true.
     */
    public void setDsretsub(boolean dsretsub_) { _paramPresentDict.put("dsretsub", true); this.dsretsub = dsretsub_; }

    /// <summary>
    /// Subscription topic name
    /// </summary>
    private String subname;
    public String getSubname() { return subname;}
    /**
     * subname is written after the subscribe QoS and retain flags, which keeps the subscribe
     * options together in the output.
     */
    public void setSubname(String subname_) { if ((subname_ != null)) { _paramPresentDict.put("subname", true); this.subname = subname_; } }

    /// <summary>
    /// QoS for publish 1
    /// </summary>
    private ENUM_EP_QOS qospub1;
    public ENUM_EP_QOS getQospub1() { return qospub1;}
    /**
     * The same QoS handling as qossub, applied to the first publish topic.
     */
    public void setQospub1(ENUM_EP_QOS qospub1_) { if ((qospub1_ != null)) { _paramPresentDict.put("qospub1", true); this.qospub1 = qospub1_; } }

    /// <summary>
    /// Enable retain flag on publish 1
    /// </summary>
    private boolean enretpub1;
    public boolean getEnretpub1() { return enretpub1;}
    /**
     * The retain flags for publish 1 follow the rule for flags: marked present on any call,
     * written only when true.
     */
    public void setEnretpub1(boolean enretpub1_) { _paramPresentDict.put("enretpub1", true); this.enretpub1 = enretpub1_; }

    /// <summary>
    /// Disable retain flag on publish 1
    /// </summary>
    private boolean dsretpub1;
    public boolean getDsretpub1() { return dsretpub1;}
    public void setDsretpub1(boolean dsretpub1_) { _paramPresentDict.put("dsretpub1", true); this.dsretpub1 = dsretpub1_; }

    /// <summary>
    /// publication topic name
    /// </summary>
    private String pub1name;
    public String getPub1name() { return pub1name;}
    /**
     * pub1name is written after its QoS and retain flags, which mirrors the subscribe group.
     */
    public void setPub1name(String pub1name_) { if ((pub1name_ != null)) { _paramPresentDict.put("pub1name", true); this.pub1name = pub1name_; } }

    /// <summary>
    /// QoS for publish 2
    /// </summary>
    private ENUM_EP_QOS qospub2;
    public ENUM_EP_QOS getQospub2() { return qospub2;}
    /**
     * The same QoS handling as qossub, applied to the second publish topic.
     */
    public void setQospub2(ENUM_EP_QOS qospub2_) { if ((qospub2_ != null)) { _paramPresentDict.put("qospub2", true); this.qospub2 = qospub2_; } }

    /// <summary>
    /// Enable retain flag on publish 2
    /// </summary>
    private boolean enretpub2;
    public boolean getEnretpub2() { return enretpub2;}
    /**
     * The publish 2 retain flags behave like those for publish 1 and are written only when true.
     */
    public void setEnretpub2(boolean enretpub2_) { _paramPresentDict.put("enretpub2", true); this.enretpub2 = enretpub2_; }

    /// <summary>
    /// Disable retain flag on publish 2
    /// </summary>
    private boolean dsretpub2;
    public boolean getDsretpub2() { return dsretpub2;}
    public void setDsretpub2(boolean dsretpub2_) { _paramPresentDict.put("dsretpub2", true); this.dsretpub2 = dsretpub2_; }

    /// <summary>
    /// publication topic 2 name
    /// </summary>
    private String pub2name;
    public String getPub2name() { return pub2name;}
    /**
     * pub2name closes the publish 2 group in ToString's output.
     */
    public void setPub2name(String pub2name_) { if ((pub2name_ != null)) { _paramPresentDict.put("pub2name", true); this.pub2name = pub2name_; } }

    /// <summary>
    /// QoS for last will
    /// </summary>
    private ENUM_EP_QOS qoslw;
    public ENUM_EP_QOS getQoslw() { return qoslw;}
    /**
     * The same QoS handling as qossub, applied to the last-will settings.
     */
    public void setQoslw(ENUM_EP_QOS qoslw_) { if ((qoslw_ != null)) { _paramPresentDict.put("qoslw", true); this.qoslw = qoslw_; } }

    /// <summary>
    /// Enable retain flag on last will
    /// </summary>
    private boolean enretlw;
    public boolean getEnretlw() { return enretlw;}
    /**
     * The last-will retain flags follow the flag rule: marked on any call, written only when true.
     */
    public void setEnretlw(boolean enretlw_) { _paramPresentDict.put("enretlw", true); this.enretlw = enretlw_; }

    /// <summary>
    /// Disable retain flag on last will
    /// </summary>
    private boolean dsretlw;
    public boolean getDsretlw() { return dsretlw;}
    public void setDsretlw(boolean dsretlw_) { _paramPresentDict.put("dsretlw", true); this.dsretlw = dsretlw_; }

    /// <summary>
    /// Last will topic name
    /// </summary>
    private String lwname;
    public String getLwname() { return lwname;}
    /**
     * lwname is the last parameter of the last-will group and is written right after its retain
     * flags.
     */
    public void setLwname(String lwname_) { if ((lwname_ != null)) { _paramPresentDict.put("lwname", true); this.lwname = lwname_; } }

    /// <summary>
    /// Enable term message event
    /// </summary>
    private boolean entermstevt;
    public boolean getEntermstevt() { return entermstevt;}
    /**
     * Each event has an enable field and a disable field. They are independent booleans, and
     * ToString writes whichever of them is true, so both can appear together.
     */
    public void setEntermstevt(boolean entermstevt_) { _paramPresentDict.put("entermstevt", true); this.entermstevt = entermstevt_; }

    /// <summary>
    /// Disable term message event
    /// </summary>
    private boolean dstermstevt;
    public boolean getDstermstevt() { return dstermstevt;}
    public void setDstermstevt(boolean dstermstevt_) { _paramPresentDict.put("dstermstevt", true); this.dstermstevt = dstermstevt_; }

    /// <summary>
    /// Enable FW upgrade event
    /// </summary>
    private boolean enfwupevt;
    public boolean getEnfwupevt() { return enfwupevt;}
    /**
     * Each event flag setter marks its entry present even when given false, but false never
     * reaches the output.
     */
    public void setEnfwupevt(boolean enfwupevt_) { _paramPresentDict.put("enfwupevt", true); this.enfwupevt = enfwupevt_; }

    /// <summary>
    /// Disable FW upgrade event
    /// </summary>
    private boolean dsfwupevt;
    public boolean getDsfwupevt() { return dsfwupevt;}
    public void setDsfwupevt(boolean dsfwupevt_) { _paramPresentDict.put("dsfwupevt", true); this.dsfwupevt = dsfwupevt_; }

    /// <summary>
    /// Enable NTW change event
    /// </summary>
    private boolean enntwevt;
    public boolean getEnntwevt() { return enntwevt;}
    /**
     * This is the same enable/disable pattern as the other events, and its disable counterpart
     * follows below.
     */
    public void setEnntwevt(boolean enntwevt_) { _paramPresentDict.put("enntwevt", true); this.enntwevt = enntwevt_; }

    /// <summary>
    /// Disable NTW change event
    /// </summary>
    private boolean dsntwevt;
    public boolean getDsntwevt() { return dsntwevt;}
    public void setDsntwevt(boolean dsntwevt_) { _paramPresentDict.put("dsntwevt", true); this.dsntwevt = dsntwevt_; }

    /// <summary>
    /// Enable exception event
    /// </summary>
    private boolean enexceptevt;
    public boolean getEnexceptevt() { return enexceptevt;}
    /**
     * The exception event pair behaves like every other event pair in this class.
     */
    public void setEnexceptevt(boolean enexceptevt_) { _paramPresentDict.put("enexceptevt", true); this.enexceptevt = enexceptevt_; }

    /// <summary>
    /// Disable exception event
    /// </summary>
    private boolean dsexceptevt;
    public boolean getDsexceptevt() { return dsexceptevt;}
    public void setDsexceptevt(boolean dsexceptevt_) { _paramPresentDict.put("dsexceptevt", true); this.dsexceptevt = dsexceptevt_; }

    /// <summary>
    /// Enable NTP event
    /// </summary>
    private boolean enntpevt;
    public boolean getEnntpevt() { return enntpevt;}
    /**
     * This is the NTP event enable flag, handled like the other event flags.
     */
    public void setEnntpevt(boolean enntpevt_) { _paramPresentDict.put("enntpevt", true); this.enntpevt = enntpevt_; }

    /// <summary>
    /// Disable NTP event
    /// </summary>
    private boolean dsntpevt;
    public boolean getDsntpevt() { return dsntpevt;}
    public void setDsntpevt(boolean dsntpevt_) { _paramPresentDict.put("dsntpevt", true); this.dsntpevt = dsntpevt_; }

    /// <summary>
    /// Enable PWR event
    /// </summary>
    private boolean enpwrevt;
    public boolean getEnpwrevt() { return enpwrevt;}
    /**
     * This is the PWR event enable flag, which is written only when true.
     */
    public void setEnpwrevt(boolean enpwrevt_) { _paramPresentDict.put("enpwrevt", true); this.enpwrevt = enpwrevt_; }

    /// <summary>
    /// Disable PWR event
    /// </summary>
    private boolean dspwrevt;
    public boolean getDspwrevt() { return dspwrevt;}
    public void setDspwrevt(boolean dspwrevt_) { _paramPresentDict.put("dspwrevt", true); this.dspwrevt = dspwrevt_; }

    /// <summary>
    /// Enable battery status event
    /// </summary>
    private boolean enbatstevt;
    public boolean getEnbatstevt() { return enbatstevt;}
    /**
     * The battery status event flags follow the same flag rule.
     */
    public void setEnbatstevt(boolean enbatstevt_) { _paramPresentDict.put("enbatstevt", true); this.enbatstevt = enbatstevt_; }

    /// <summary>
    /// Disable battery status event
    /// </summary>
    private boolean dsbatstevt;
    public boolean getDsbatstevt() { return dsbatstevt;}
    public void setDsbatstevt(boolean dsbatstevt_) { _paramPresentDict.put("dsbatstevt", true); this.dsbatstevt = dsbatstevt_; }

    /// <summary>
    /// Enable temperature event
    /// </summary>
    private boolean entmpevt;
    public boolean getEntmpevt() { return entmpevt;}
    /**
     * This is the temperature event enable flag, handled like the other events.
     */
    public void setEntmpevt(boolean entmpevt_) { _paramPresentDict.put("entmpevt", true); this.entmpevt = entmpevt_; }

    /// <summary>
    /// Disable temperature event
    /// </summary>
    private boolean dstmpevt;
    public boolean getDstmpevt() { return dstmpevt;}
    public void setDstmpevt(boolean dstmpevt_) { _paramPresentDict.put("dstmpevt", true); this.dstmpevt = dstmpevt_; }

    /// <summary>
    /// Enable file download event
    /// </summary>
    private boolean enfiledlevt;
    public boolean getEnfiledlevt() { return enfiledlevt;}
    /**
     * The file download event flags follow the same flag rule.
     */
    public void setEnfiledlevt(boolean enfiledlevt_) { _paramPresentDict.put("enfiledlevt", true); this.enfiledlevt = enfiledlevt_; }

    /// <summary>
    /// Disable file download event
    /// </summary>
    private boolean dsfiledlevt;
    public boolean getDsfiledlevt() { return dsfiledlevt;}
    public void setDsfiledlevt(boolean dsfiledlevt_) { _paramPresentDict.put("dsfiledlevt", true); this.dsfiledlevt = dsfiledlevt_; }

    /// <summary>
    /// Enable Heartbeat event
    /// </summary>
    private boolean enhrtbtevt;
    public boolean getEnhrtbtevt() { return enhrtbtevt;}
    /**
     * enhrtbtevt and dshrtbtevt are separate from hbinterval, and this class does not require one
     * of them when the other is set.
     */
    public void setEnhrtbtevt(boolean enhrtbtevt_) { _paramPresentDict.put("enhrtbtevt", true); this.enhrtbtevt = enhrtbtevt_; }

    /// <summary>
    /// Disable Heartbeat event
    /// </summary>
    private boolean dshrtbtevt;
    public boolean getDshrtbtevt() { return dshrtbtevt;}
    public void setDshrtbtevt(boolean dshrtbtevt_) { _paramPresentDict.put("dshrtbtevt", true); this.dshrtbtevt = dshrtbtevt_; }

    /// <summary>
    /// Specify Heartbeat Interval
    /// </summary>
    private int hbinterval;
    public int getHbinterval() { return hbinterval;}
    /**
     * Every call marks hbinterval present, and the int is written in decimal with no range check.
     */
    public void setHbinterval(int hbinterval_) { _paramPresentDict.put("hbinterval", true); this.hbinterval = hbinterval_; }

    /// <summary>
    /// Enable Heartbeat Battery status event
    /// </summary>
    private boolean enhbbtstatevt;
    public boolean getEnhbbtstatevt() { return enhbbtstatevt;}
    /**
     * This is the heartbeat battery status event pair, handled like the other event flags.
     */
    public void setEnhbbtstatevt(boolean enhbbtstatevt_) { _paramPresentDict.put("enhbbtstatevt", true); this.enhbbtstatevt = enhbbtstatevt_; }

    /// <summary>
    /// Disable Heartbeat Battery status event
    /// </summary>
    private boolean dshbbtstatevt;
    public boolean getDshbbtstatevt() { return dshbbtstatevt;}
    public void setDshbbtstatevt(boolean dshbbtstatevt_) { _paramPresentDict.put("dshbbtstatevt", true); this.dshbbtstatevt = dshbbtstatevt_; }

    /// <summary>
    /// Key algorithm
    /// </summary>
    private String keyalg;
    public String getKeyalg() { return keyalg;}
    /**
     * keyalg is free text stored as given, and this class does not check it against any set of
     * algorithm names.
     */
    public void setKeyalg(String keyalg_) { if ((keyalg_ != null)) { _paramPresentDict.put("keyalg", true); this.keyalg = keyalg_; } }

    /// <summary>
    /// Client certificate name
    /// </summary>
    private String certname;
    public String getCertname() { return certname;}
    /**
     * certname, keyname and cacertname are independent strings, and none of them requires the
     * others to be set.
     */
    public void setCertname(String certname_) { if ((certname_ != null)) { _paramPresentDict.put("certname", true); this.certname = certname_; } }

    /// <summary>
    /// Client private key name
    /// </summary>
    private String keyname;
    public String getKeyname() { return keyname;}
    public void setKeyname(String keyname_) { if ((keyname_ != null)) { _paramPresentDict.put("keyname", true); this.keyname = keyname_; } }

    /// <summary>
    /// CA certificate name
    /// </summary>
    private String cacertname;
    public String getCacertname() { return cacertname;}
    /**
     * cacertname is the last string parameter that FromString parses.
     */
    public void setCacertname(String cacertname_) { if ((cacertname_ != null)) { _paramPresentDict.put("cacertname", true); this.cacertname = cacertname_; } }

    /// <summary>
    /// No execute mode
    /// </summary>
    private boolean noexec;
    public boolean getNoexec() { return noexec;}
    /**
     * This is the only way noexec gets marked, and ToString writes it last, as a bare flag, when
     * it is true.
     */
    public void setNoexec(boolean noexec_) { _paramPresentDict.put("noexec", true); this.noexec = noexec_; }



    /**
     * Parses only the text before the first comma of sData and ignores the rest. Fields are
     * overwritten only when a value is found, so parameters absent from the input keep what
     * earlier calls left, except boolean flags, which are reset to false. A null sData throws
     * NullPointerException at the first split.
     */
    public void FromString(String sData) {
        // split takes a regex, and the comma is literal. If sData has no comma, propAttrs[0] is
        // the whole string.
        String[] propAttrs = sData.split(",");
        // The dot has to be escaped because split takes a regular expression. An unescaped '.'
        // would match every character and leave an empty array.
        String[] values = propAttrs[0].split("\\.");
        String operationStr = ASCIIUtil.GetNodeValue(values, "operation");
        // Null or blank values are skipped, so an empty operation node neither changes the field
        // nor marks it present.
        if (!ASCIIUtil.isNullOrBlank(operationStr)) {
            // The text is mapped to the enum by ENUM_EP_OPERATION.getEnum, and the result is
            // stored without a further check here.
            this.operation = ENUM_EP_OPERATION.getEnum(operationStr);
            _paramPresentDict.put("operation", true);
        }
        String epnameStr = ASCIIUtil.GetNodeValue(values, "epname");
        if (!ASCIIUtil.isNullOrBlank(epnameStr)) {
            this.epname = epnameStr;
            _paramPresentDict.put("epname", true);
        }
        String typeStr = ASCIIUtil.GetNodeValue(values, "type");
        if (!ASCIIUtil.isNullOrBlank(typeStr)) {
            this.type = ENUM_EP_TYPE.getEnum(typeStr);
            _paramPresentDict.put("type", true);
        }
        String protocolStr = ASCIIUtil.GetNodeValue(values, "protocol");
        if (!ASCIIUtil.isNullOrBlank(protocolStr)) {
            this.protocol = ENUM_EP_PROTOCOL_TYPE.getEnum(protocolStr);
            _paramPresentDict.put("protocol", true);
        }
        String urlStr = ASCIIUtil.GetNodeValue(values, "url");
        if (!ASCIIUtil.isNullOrBlank(urlStr)) {
            // the url may contain dots, so take the token after ".url" from the space-separated form
            String[] value = propAttrs[0].split(" ");
            // Scans the tokens for one that equals '.url' after trimming. For example,
            // 'endpointconfig .url h.x.y .port 1883' yields url 'h.x.y', which the dot split would
            // have cut into pieces.
            for (int i = 0; i < value.length; i++) {
                if (value[i].trim().equals(".url")) {
                    // If '.url' is the last token, there is nothing to take, so url keeps its
                    // previous value, which is null on a fresh object.
                    if ((i + 1) < value.length) {
                        this.url = value[i + 1].trim();
                    }
                    // break stops at the first '.url' token, so any later repeat is ignored.
                    break;
                }
            }
            this.url = this.url;
            // The entry is set once GetNodeValue has found a value, even if the token scan above
            // assigned nothing.
            _paramPresentDict.put("url", true);
        }
        String portStr = ASCIIUtil.GetNodeValue(values, "port");
        if (!ASCIIUtil.isNullOrBlank(portStr)) {
            // Integer.parseInt throws NumberFormatException on non-numeric or out-of-range text.
            // Fields parsed earlier in this call are then already updated, and later ones are
            // untouched.
            this.port = Integer.parseInt(portStr);
            _paramPresentDict.put("port", true);
        }
        String keepaliveStr = ASCIIUtil.GetNodeValue(values, "keepalive");
        if (!ASCIIUtil.isNullOrBlank(keepaliveStr)) {
            // keepalive is parsed the same way as port and has the same exception behaviour.
            this.keepalive = Integer.parseInt(keepaliveStr);
            _paramPresentDict.put("keepalive", true);
        }
        String clientidStr = ASCIIUtil.GetNodeValue(values, "clientid");
        if (!ASCIIUtil.isNullOrBlank(clientidStr)) {
            this.clientid = clientidStr;
            _paramPresentDict.put("clientid", true);
        }
        String tenantidStr = ASCIIUtil.GetNodeValue(values, "tenantid");
        if (!ASCIIUtil.isNullOrBlank(tenantidStr)) {
            this.tenantid = tenantidStr;
            _paramPresentDict.put("tenantid", true);
        }

        // encleanss and dscleanss are bare flags tested with IsNodePresent, so the name alone sets
        // them. When the name is absent the field goes back to false, but its presence entry is
        // not cleared, and ToString's '&& encleanss' test then keeps it out of the output.
        if (ASCIIUtil.IsNodePresent(values, "encleanss")) {
            this.encleanss = true;
            _paramPresentDict.put("encleanss", true);
        }else{
            this.encleanss = false;
        }
        if (ASCIIUtil.IsNodePresent(values, "dscleanss")) {
            this.dscleanss = true;
            _paramPresentDict.put("dscleanss", true);
        }else{
            this.dscleanss = false;
        }
        String rcdelayminStr = ASCIIUtil.GetNodeValue(values, "rcdelaymin");
        if (!ASCIIUtil.isNullOrBlank(rcdelayminStr)) {
            // rcdelaymin and rcdelaymax are parsed separately, so a failure on rcdelaymax leaves
            // rcdelaymin already set.
            this.rcdelaymin = Integer.parseInt(rcdelayminStr);
            _paramPresentDict.put("rcdelaymin", true);
        }
        String rcdelaymaxStr = ASCIIUtil.GetNodeValue(values, "rcdelaymax");
        if (!ASCIIUtil.isNullOrBlank(rcdelaymaxStr)) {
            this.rcdelaymax = Integer.parseInt(rcdelaymaxStr);
            _paramPresentDict.put("rcdelaymax", true);
        }
        String hostvfyStr = ASCIIUtil.GetNodeValue(values, "hostvfy");
        if (!ASCIIUtil.isNullOrBlank(hostvfyStr)) {
            // The hostvfy text is mapped through ENUM_HOST_VERIFY.getEnum and marked present.
            this.hostvfy = ENUM_HOST_VERIFY.getEnum(hostvfyStr);
            _paramPresentDict.put("hostvfy", true);
        }
        String usernameStr = ASCIIUtil.GetNodeValue(values, "username");
        if (!ASCIIUtil.isNullOrBlank(usernameStr)) {
            this.username = usernameStr;
            _paramPresentDict.put("username", true);
        }
        String passwordStr = ASCIIUtil.GetNodeValue(values, "password");
        if (!ASCIIUtil.isNullOrBlank(passwordStr)) {
            this.password = passwordStr;
            _paramPresentDict.put("password", true);
        }
        String qossubStr = ASCIIUtil.GetNodeValue(values, "qossub");
        if (!ASCIIUtil.isNullOrBlank(qossubStr)) {
            // Subscribe QoS text becomes an ENUM_EP_QOS through getEnum, the same way as the two
            // publish QoS values and the last-will QoS below.
            this.qossub = ENUM_EP_QOS.getEnum(qossubStr);
            _paramPresentDict.put("qossub", true);
        }

        // Unlike encleanss, the retain and event flags are set only when GetNodeValue returns a
        // non-blank value for the name, not merely when the name appears.
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enretsub"))) {
            this.enretsub = true;
            _paramPresentDict.put("enretsub", true);
        }else{
            // The field is reset to false, but a true presence entry left by an earlier call stays
            // true. Output is still correct because ToString also tests the value.
            this.enretsub = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsretsub"))) {
            this.dsretsub = true;
            _paramPresentDict.put("dsretsub", true);
        }else{
            this.dsretsub = false;
        }
        String subnameStr = ASCIIUtil.GetNodeValue(values, "subname");
        if (!ASCIIUtil.isNullOrBlank(subnameStr)) {
            this.subname = subnameStr;
            _paramPresentDict.put("subname", true);
        }
        String qospub1Str = ASCIIUtil.GetNodeValue(values, "qospub1");
        if (!ASCIIUtil.isNullOrBlank(qospub1Str)) {
            this.qospub1 = ENUM_EP_QOS.getEnum(qospub1Str);
            _paramPresentDict.put("qospub1", true);
        }
        // The publish 1 retain flags are parsed with the same non-blank-value rule as the
        // subscribe ones.
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enretpub1"))) {
            this.enretpub1 = true;
            _paramPresentDict.put("enretpub1", true);
        }else{
            this.enretpub1 = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsretpub1"))) {
            this.dsretpub1 = true;
            _paramPresentDict.put("dsretpub1", true);
        }else{
            this.dsretpub1 = false;
        }
        String pub1nameStr = ASCIIUtil.GetNodeValue(values, "pub1name");
        if (!ASCIIUtil.isNullOrBlank(pub1nameStr)) {
            this.pub1name = pub1nameStr;
            _paramPresentDict.put("pub1name", true);
        }
        String qospub2Str = ASCIIUtil.GetNodeValue(values, "qospub2");
        if (!ASCIIUtil.isNullOrBlank(qospub2Str)) {
            this.qospub2 = ENUM_EP_QOS.getEnum(qospub2Str);
            _paramPresentDict.put("qospub2", true);
        }
        // The publish 2 retain flags follow the same rule.
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enretpub2"))) {
            this.enretpub2 = true;
            _paramPresentDict.put("enretpub2", true);
        }else{
            this.enretpub2 = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsretpub2"))) {
            this.dsretpub2 = true;
            _paramPresentDict.put("dsretpub2", true);
        }else{
            this.dsretpub2 = false;
        }
        String pub2nameStr = ASCIIUtil.GetNodeValue(values, "pub2name");
        if (!ASCIIUtil.isNullOrBlank(pub2nameStr)) {
            this.pub2name = pub2nameStr;
            _paramPresentDict.put("pub2name", true);
        }
        String qoslwStr = ASCIIUtil.GetNodeValue(values, "qoslw");
        if (!ASCIIUtil.isNullOrBlank(qoslwStr)) {
            this.qoslw = ENUM_EP_QOS.getEnum(qoslwStr);
            _paramPresentDict.put("qoslw", true);
        }
        // The last-will retain flags follow the same rule.
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enretlw"))) {
            this.enretlw = true;
            _paramPresentDict.put("enretlw", true);
        }else{
            this.enretlw = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsretlw"))) {
            this.dsretlw = true;
            _paramPresentDict.put("dsretlw", true);
        }else{
            this.dsretlw = false;
        }
        String lwnameStr = ASCIIUtil.GetNodeValue(values, "lwname");
        if (!ASCIIUtil.isNullOrBlank(lwnameStr)) {
            this.lwname = lwnameStr;
            _paramPresentDict.put("lwname", true);
        }

        // Each event flag below is set from a non-blank node value and otherwise reset to false,
        // and its presence entry is never cleared.
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "entermstevt"))) {
            this.entermstevt = true;
            _paramPresentDict.put("entermstevt", true);
        }else{
            this.entermstevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dstermstevt"))) {
            this.dstermstevt = true;
            _paramPresentDict.put("dstermstevt", true);
        }else{
            this.dstermstevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enfwupevt"))) {
            this.enfwupevt = true;
            _paramPresentDict.put("enfwupevt", true);
        }else{
            this.enfwupevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsfwupevt"))) {
            this.dsfwupevt = true;
            _paramPresentDict.put("dsfwupevt", true);
        }else{
            this.dsfwupevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enntwevt"))) {
            this.enntwevt = true;
            _paramPresentDict.put("enntwevt", true);
        }else{
            this.enntwevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsntwevt"))) {
            this.dsntwevt = true;
            _paramPresentDict.put("dsntwevt", true);
        }else{
            this.dsntwevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enexceptevt"))) {
            this.enexceptevt = true;
            _paramPresentDict.put("enexceptevt", true);
        }else{
            this.enexceptevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsexceptevt"))) {
            this.dsexceptevt = true;
            _paramPresentDict.put("dsexceptevt", true);
        }else{
            this.dsexceptevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enntpevt"))) {
            this.enntpevt = true;
            _paramPresentDict.put("enntpevt", true);
        }else{
            this.enntpevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsntpevt"))) {
            this.dsntpevt = true;
            _paramPresentDict.put("dsntpevt", true);
        }else{
            this.dsntpevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enpwrevt"))) {
            this.enpwrevt = true;
            _paramPresentDict.put("enpwrevt", true);
        }else{
            this.enpwrevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dspwrevt"))) {
            this.dspwrevt = true;
            _paramPresentDict.put("dspwrevt", true);
        }else{
            this.dspwrevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enbatstevt"))) {
            this.enbatstevt = true;
            _paramPresentDict.put("enbatstevt", true);
        }else{
            this.enbatstevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsbatstevt"))) {
            this.dsbatstevt = true;
            _paramPresentDict.put("dsbatstevt", true);
        }else{
            this.dsbatstevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "entmpevt"))) {
            this.entmpevt = true;
            _paramPresentDict.put("entmpevt", true);
        }else{
            this.entmpevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dstmpevt"))) {
            this.dstmpevt = true;
            _paramPresentDict.put("dstmpevt", true);
        }else{
            this.dstmpevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enfiledlevt"))) {
            this.enfiledlevt = true;
            _paramPresentDict.put("enfiledlevt", true);
        }else{
            this.enfiledlevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dsfiledlevt"))) {
            this.dsfiledlevt = true;
            _paramPresentDict.put("dsfiledlevt", true);
        }else{
            this.dsfiledlevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enhrtbtevt"))) {
            this.enhrtbtevt = true;
            _paramPresentDict.put("enhrtbtevt", true);
        }else{
            this.enhrtbtevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dshrtbtevt"))) {
            this.dshrtbtevt = true;
            _paramPresentDict.put("dshrtbtevt", true);
        }else{
            this.dshrtbtevt = false;
        }
        String hbintervalStr = ASCIIUtil.GetNodeValue(values, "hbinterval");
        if (!ASCIIUtil.isNullOrBlank(hbintervalStr)) {
            // hbinterval goes through Integer.parseInt and can throw NumberFormatException, like
            // the other int parameters.
            this.hbinterval = Integer.parseInt(hbintervalStr);
            _paramPresentDict.put("hbinterval", true);
        }
        // The heartbeat battery status flags are parsed like the other event flags.
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "enhbbtstatevt"))) {
            this.enhbbtstatevt = true;
            _paramPresentDict.put("enhbbtstatevt", true);
        }else{
            this.enhbbtstatevt = false;
        }
        if (!ASCIIUtil.isNullOrBlank(ASCIIUtil.GetNodeValue(values, "dshbbtstatevt"))) {
            this.dshbbtstatevt = true;
            _paramPresentDict.put("dshbbtstatevt", true);
        }else{
            this.dshbbtstatevt = false;
        }
        String keyalgStr = ASCIIUtil.GetNodeValue(values, "keyalg");
        if (!ASCIIUtil.isNullOrBlank(keyalgStr)) {
            // keyalg and the three name fields after it are copied as plain strings once found.
            this.keyalg = keyalgStr;
            _paramPresentDict.put("keyalg", true);
        }
        String certnameStr = ASCIIUtil.GetNodeValue(values, "certname");
        if (!ASCIIUtil.isNullOrBlank(certnameStr)) {
            this.certname = certnameStr;
            _paramPresentDict.put("certname", true);
        }
        String keynameStr = ASCIIUtil.GetNodeValue(values, "keyname");
        if (!ASCIIUtil.isNullOrBlank(keynameStr)) {
            this.keyname = keynameStr;
            _paramPresentDict.put("keyname", true);
        }
        // cacertname is the last field FromString reads, and noexec has no counterpart here.
        String cacertnameStr = ASCIIUtil.GetNodeValue(values, "cacertname");
        if (!ASCIIUtil.isNullOrBlank(cacertnameStr)) {
            this.cacertname = cacertnameStr;
            _paramPresentDict.put("cacertname", true);
        }


    }

    /**
     * Builds 'endpointconfig' followed by each marked parameter in this fixed order, independent
     * of the order the setters ran. Valued parameters add ' .name value', and flags add ' .name '
     * with a trailing space, so a following parameter produces a double space. For example, with
     * port 1883 and encleanss true set, the result is 'endpointconfig .port 1883 .encleanss '.
     */
    public String ToString(){
        StringBuilder sb = new StringBuilder();
        // The literals are already lowercase, so these calls leave them unchanged, and
        // Locale.ENGLISH keeps that true under any default locale.
        sb.append(commandName.toLowerCase(Locale.ENGLISH)); // append command name
        // Enum parameters are written through getEnumValue(), which needs a non-null field. The
        // null-guarded setters ensure this for values set that way.
        if (_paramPresentDict.get("operation")) { // append .operation and its value
            sb.append(" " + ".operation".toLowerCase(Locale.ENGLISH) + " ");  sb.append(operation.getEnumValue());
        }
        if (_paramPresentDict.get("epname")) { // append .epname and its value
            sb.append(" " + ".epname".toLowerCase(Locale.ENGLISH) + " ");  sb.append(epname);
        }
        if (_paramPresentDict.get("type")) { // append .type and its value
            sb.append(" " + ".type".toLowerCase(Locale.ENGLISH) + " ");  sb.append(type.getEnumValue());
        }
        if (_paramPresentDict.get("protocol")) { // append .protocol and its value
            sb.append(" " + ".protocol".toLowerCase(Locale.ENGLISH) + " ");  sb.append(protocol.getEnumValue());
        }
        // The url is appended verbatim as one token, and it is what FromString's space scan reads
        // back.
        if (_paramPresentDict.get("url")) { // append .url and its value
            sb.append(" " + ".url".toLowerCase(Locale.ENGLISH) + " ");  sb.append(url);
        }
        // StringBuilder.append(int) writes the decimal form, with a leading '-' for negative
        // values.
        if (_paramPresentDict.get("port")) { // append .port and its int value
            sb.append(" " + ".port".toLowerCase(Locale.ENGLISH) + " "); sb.append(port);
        }
        if (_paramPresentDict.get("keepalive")) { // append .keepalive and its int value
            sb.append(" " + ".keepalive".toLowerCase(Locale.ENGLISH) + " "); sb.append(keepalive);
        }
        if (_paramPresentDict.get("clientid")) { // append .clientid and its value
            sb.append(" " + ".clientid".toLowerCase(Locale.ENGLISH) + " ");  sb.append(clientid);
        }
        if (_paramPresentDict.get("tenantid")) { // append .tenantid and its value
            sb.append(" " + ".tenantid".toLowerCase(Locale.ENGLISH) + " ");  sb.append(tenantid);
        }
        // A flag needs both its presence entry and a true value, so a flag marked present with
        // false writes nothing.
        if (_paramPresentDict.get("encleanss") && encleanss) { // append .encleanss flag
            sb.append(" " + ".encleanss".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dscleanss") && dscleanss) { // append .dscleanss flag
            sb.append(" " + ".dscleanss".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("rcdelaymin")) { // append .rcdelaymin and its int value
            sb.append(" " + ".rcdelaymin".toLowerCase(Locale.ENGLISH) + " "); sb.append(rcdelaymin);
        }
        if (_paramPresentDict.get("rcdelaymax")) { // append .rcdelaymax and its int value
            sb.append(" " + ".rcdelaymax".toLowerCase(Locale.ENGLISH) + " "); sb.append(rcdelaymax);
        }
        if (_paramPresentDict.get("hostvfy")) { // append .hostvfy and its value
            sb.append(" " + ".hostvfy".toLowerCase(Locale.ENGLISH) + " ");  sb.append(hostvfy.getEnumValue());
        }
        if (_paramPresentDict.get("username")) { // append .username and its value
            sb.append(" " + ".username".toLowerCase(Locale.ENGLISH) + " ");  sb.append(username);
        }
        // The password is written into the output string exactly as stored.
        if (_paramPresentDict.get("password")) { // append .password and its value
            sb.append(" " + ".password".toLowerCase(Locale.ENGLISH) + " ");  sb.append(password);
        }
        // The QoS text comes from getEnumValue(), the counterpart of the getEnum call in
        // FromString.
        if (_paramPresentDict.get("qossub")) { // append .qossub and its value
            sb.append(" " + ".qossub".toLowerCase(Locale.ENGLISH) + " ");  sb.append(qossub.getEnumValue());
        }
        if (_paramPresentDict.get("enretsub") && enretsub) { // append .enretsub flag
            sb.append(" " + ".enretsub".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsretsub") && dsretsub) { // append .dsretsub flag
            sb.append(" " + ".dsretsub".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("subname")) { // append .subname and its value
            sb.append(" " + ".subname".toLowerCase(Locale.ENGLISH) + " ");  sb.append(subname);
        }
        if (_paramPresentDict.get("qospub1")) { // append .qospub1 and its value
            sb.append(" " + ".qospub1".toLowerCase(Locale.ENGLISH) + " ");  sb.append(qospub1.getEnumValue());
        }
        if (_paramPresentDict.get("enretpub1") && enretpub1) { // append .enretpub1 flag
            sb.append(" " + ".enretpub1".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsretpub1") && dsretpub1) { // append .dsretpub1 flag
            sb.append(" " + ".dsretpub1".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("pub1name")) { // append .pub1name and its value
            sb.append(" " + ".pub1name".toLowerCase(Locale.ENGLISH) + " ");  sb.append(pub1name);
        }
        if (_paramPresentDict.get("qospub2")) { // append .qospub2 and its value
            sb.append(" " + ".qospub2".toLowerCase(Locale.ENGLISH) + " ");  sb.append(qospub2.getEnumValue());
        }
        if (_paramPresentDict.get("enretpub2") && enretpub2) { // append .enretpub2 flag
            sb.append(" " + ".enretpub2".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsretpub2") && dsretpub2) { // append .dsretpub2 flag
            sb.append(" " + ".dsretpub2".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("pub2name")) { // append .pub2name and its value
            sb.append(" " + ".pub2name".toLowerCase(Locale.ENGLISH) + " ");  sb.append(pub2name);
        }
        if (_paramPresentDict.get("qoslw")) { // append .qoslw and its value
            sb.append(" " + ".qoslw".toLowerCase(Locale.ENGLISH) + " ");  sb.append(qoslw.getEnumValue());
        }
        if (_paramPresentDict.get("enretlw") && enretlw) { // append .enretlw flag
            sb.append(" " + ".enretlw".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsretlw") && dsretlw) { // append .dsretlw flag
            sb.append(" " + ".dsretlw".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("lwname")) { // append .lwname and its value
            sb.append(" " + ".lwname".toLowerCase(Locale.ENGLISH) + " ");  sb.append(lwname);
        }
        // The event flags follow, in enable-then-disable pairs, each written only when its own
        // value is true.
        if (_paramPresentDict.get("entermstevt") && entermstevt) { // append .entermstevt flag
            sb.append(" " + ".entermstevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dstermstevt") && dstermstevt) { // append .dstermstevt flag
            sb.append(" " + ".dstermstevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("enfwupevt") && enfwupevt) { // append .enfwupevt flag
            sb.append(" " + ".enfwupevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsfwupevt") && dsfwupevt) { // append .dsfwupevt flag
            sb.append(" " + ".dsfwupevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("enntwevt") && enntwevt) { // append .enntwevt flag
            sb.append(" " + ".enntwevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsntwevt") && dsntwevt) { // append .dsntwevt flag
            sb.append(" " + ".dsntwevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("enexceptevt") && enexceptevt) { // append .enexceptevt flag
            sb.append(" " + ".enexceptevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsexceptevt") && dsexceptevt) { // append .dsexceptevt flag
            sb.append(" " + ".dsexceptevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("enntpevt") && enntpevt) { // append .enntpevt flag
            sb.append(" " + ".enntpevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsntpevt") && dsntpevt) { // append .dsntpevt flag
            sb.append(" " + ".dsntpevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("enpwrevt") && enpwrevt) { // append .enpwrevt flag
            sb.append(" " + ".enpwrevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dspwrevt") && dspwrevt) { // append .dspwrevt flag
            sb.append(" " + ".dspwrevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("enbatstevt") && enbatstevt) { // append .enbatstevt flag
            sb.append(" " + ".enbatstevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsbatstevt") && dsbatstevt) { // append .dsbatstevt flag
            sb.append(" " + ".dsbatstevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("entmpevt") && entmpevt) { // append .entmpevt flag
            sb.append(" " + ".entmpevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dstmpevt") && dstmpevt) { // append .dstmpevt flag
            sb.append(" " + ".dstmpevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("enfiledlevt") && enfiledlevt) { // append .enfiledlevt flag
            sb.append(" " + ".enfiledlevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dsfiledlevt") && dsfiledlevt) { // append .dsfiledlevt flag
            sb.append(" " + ".dsfiledlevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("enhrtbtevt") && enhrtbtevt) { // append .enhrtbtevt flag
            sb.append(" " + ".enhrtbtevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dshrtbtevt") && dshrtbtevt) { // append .dshrtbtevt flag
            sb.append(" " + ".dshrtbtevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        // hbinterval sits between the heartbeat event pair and the heartbeat battery status pair.
        if (_paramPresentDict.get("hbinterval")) { // append .hbinterval and its int value
            sb.append(" " + ".hbinterval".toLowerCase(Locale.ENGLISH) + " "); sb.append(hbinterval);
        }
        if (_paramPresentDict.get("enhbbtstatevt") && enhbbtstatevt) { // append .enhbbtstatevt flag
            sb.append(" " + ".enhbbtstatevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        if (_paramPresentDict.get("dshbbtstatevt") && dshbbtstatevt) { // append .dshbbtstatevt flag
            sb.append(" " + ".dshbbtstatevt".toLowerCase(Locale.ENGLISH) + " ");
        }
        // The key and certificate names are written last among the valued parameters, each
        // verbatim.
        if (_paramPresentDict.get("keyalg")) { // append .keyalg and its value
            sb.append(" " + ".keyalg".toLowerCase(Locale.ENGLISH) + " ");  sb.append(keyalg);
        }
        if (_paramPresentDict.get("certname")) { // append .certname and its value
            sb.append(" " + ".certname".toLowerCase(Locale.ENGLISH) + " ");  sb.append(certname);
        }
        if (_paramPresentDict.get("keyname")) { // append .keyname and its value
            sb.append(" " + ".keyname".toLowerCase(Locale.ENGLISH) + " ");  sb.append(keyname);
        }
        if (_paramPresentDict.get("cacertname")) { // append .cacertname and its value
            sb.append(" " + ".cacertname".toLowerCase(Locale.ENGLISH) + " ");  sb.append(cacertname);
        }
        // noexec is always the final token when present, and only setNoexec can make it true.
        if (_paramPresentDict.get("noexec") && noexec) { // append .noexec flag
            sb.append(" " + ".noexec".toLowerCase(Locale.ENGLISH) + " ");
        }

        // There is no trailing newline or terminator, so whatever sends the string must add any
        // framing it needs.
        return sb.toString();
    }

    /**
     * Maps each parameter name to whether it should be sent. Keys must match the literals used in
     * the setters, FromString and ToString exactly: a misspelt key in put creates a new entry, and
     * in ToString's get it returns null. The map is a plain HashMap, and this class has no
     * synchronization.
     */
    private Map<String,Boolean> _paramPresentDict = new HashMap<String,Boolean>();
}
