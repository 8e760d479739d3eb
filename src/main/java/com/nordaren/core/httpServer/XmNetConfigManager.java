/*
 * Supplies network configuration: the server region code for a country, the address of each
 * region, and lists of device models, device type mappings and panorama entries. Each getter first
 * asks the wrapped NetConfigManagerImpl and falls back to tables filled once in the static
 * initializer when that answer is empty or unusable. A single eager instance holds the country,
 * context, logger and configured server code, so every caller shares them. getServerCode reads the
 * country set by updateContext or setDomain; getServerCodeFromCountry uses the logger set by
 * setLogger. relocate and getServerCodeFromCountry report failure through their returned strings
 * rather than by returning null.
 */
package com.nordaren.core.httpServer;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.sys.XmTypeMap;
import com.nordaren.utils.HexTrans;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class XmNetConfigManager implements INetConfigManager {
    public static final String DEMO_USERNAME = "_demo_";
    /**
     * Created during class initialisation, before the static block below runs, because static
     * initialisers execute in textual order; the constructor must therefore not read the default
     * tables, which are still empty at that point.
     */
    private static XmNetConfigManager mIns = new XmNetConfigManager();
    /**
     * Primary source for every lookup; the static tables are consulted only when this object
     * returns null, empty or, for the server code, an "error" marker.
     */
    private NetConfigManagerImpl mImpl = new NetConfigManagerImpl();
    /**
     * Shared by all instances and visible to the package; keys of the first map are upper-case
     * two-letter country codes, and its values are server codes used as keys of the second map.
     */
    static HashMap<String,String> mDefaultServerMap,mDefaultServerIpMap;
    /**
     * Kept in a HashSet, so the array produced by getDevModels has no guaranteed order.
     */
    static Set<String> mDefaultModels;
    /**
     * Iteration order of this HashSet decides the order of the array from getDevTypeMap, which
     * getDevTypeIdInMap scans first-match-first.
     */
    static Set<XmTypeMap> mDefaultTypemap;
    static Set<XmPanoEx> mDefaultPanoEx;
    static{
        // All five tables are created before any entry is added, and nothing in this class mutates
        // them after this block.
        mDefaultServerMap = new HashMap<String, String>();
        mDefaultServerIpMap = new HashMap<String, String>();
        mDefaultModels = new HashSet<String>();
        mDefaultTypemap = new HashSet<XmTypeMap>();
        mDefaultPanoEx = new HashSet<XmPanoEx>();

        // Each entry pairs a numeric id, a sensor-style name and a short code with a byte array
        // parsed from hex; these are returned only when mImpl yields null panorama data.
        mDefaultPanoEx.add(new XmPanoEx( 12949913063129427L,"SC2035", "3604", HexTrans.hexStr2ByteArr("0078e010e0021e1480070e21000000004c3b190098d9fe03eceb0000998a09007023000050c9ffff3efbffff0f8ffeffb77cfeff29f9ffff6e33fbff251df7ffa0e3ffffbdd20e04968bffff58c50000a66afeff1f000000ab030000d443feff")));
        mDefaultPanoEx.add(new XmPanoEx( 11629810203754707L,"SC1135", "3604", HexTrans.hexStr2ByteArr("0050000f950214140005f01000000000ddb2f6ff050f14045bd6ffff6d65f7ff721affffb658feff590200000dbcfeff5eaafeff930200005231f7ffc3a70900887000001d872004c76ffeff49b0000098a1feff6bfaffff66fdffffa087feff")));
        mDefaultPanoEx.add(new XmPanoEx( 9026168380457043L,"SC1145", "3604", HexTrans.hexStr2ByteArr("0050400b010214140005b4000000000097a000000e79dc03d4fafffffd060400ba630000b2afffff00feffff902affff8024ffff47fdffffa726fbffedfafcff8f6dffff13c3e203140bffff0cabffff471fffff8ffeffffe60000003118ffff")));

        // Country to server code. Every value in this table is one of sh, sg, ca, fr or sp, each
        // of which has an entry in mDefaultServerIpMap, so a country found here always leads to a
        // default address. Re-putting an existing key replaces its value.
        mDefaultServerMap.put("CN","sh");
        mDefaultServerMap.put("AO","fr");
        mDefaultServerMap.put("AF","sg");
        mDefaultServerMap.put("AL","fr");
        mDefaultServerMap.put("DZ","fr");
        mDefaultServerMap.put("AD","fr");
        mDefaultServerMap.put("AI","ca");
        mDefaultServerMap.put("AG","ca");
        mDefaultServerMap.put("AR","sp");
        mDefaultServerMap.put("AM","sg");
        mDefaultServerMap.put("AU","sg");
        mDefaultServerMap.put("AT","fr");
        mDefaultServerMap.put("AZ","fr");
        mDefaultServerMap.put("BS","ca");
        mDefaultServerMap.put("BH","sg");
        mDefaultServerMap.put("BD","sg");
        mDefaultServerMap.put("BB","ca");
        mDefaultServerMap.put("BY","fr");
        mDefaultServerMap.put("BE","fr");
        mDefaultServerMap.put("BZ","ca");
        mDefaultServerMap.put("BJ","fr");
        mDefaultServerMap.put("BM","ca");
        mDefaultServerMap.put("BO","sp");
        mDefaultServerMap.put("BW","fr");
        mDefaultServerMap.put("BR","sp");
        mDefaultServerMap.put("BN","sg");
        mDefaultServerMap.put("BG","fr");
        mDefaultServerMap.put("BF","fr");
        mDefaultServerMap.put("MM","sg");
        mDefaultServerMap.put("BI","fr");
        mDefaultServerMap.put("CM","fr");
        mDefaultServerMap.put("CA","ca");
        mDefaultServerMap.put("KY","ca");
        mDefaultServerMap.put("CF","fr");
        mDefaultServerMap.put("TD","fr");
        mDefaultServerMap.put("CL","sp");
        mDefaultServerMap.put("CO","sp");
        mDefaultServerMap.put("CG","fr");
        mDefaultServerMap.put("CK","sg");
        mDefaultServerMap.put("CR","ca");
        mDefaultServerMap.put("CU","ca");
        mDefaultServerMap.put("CY","fr");
        mDefaultServerMap.put("CZ","fr");
        mDefaultServerMap.put("DK","fr");
        mDefaultServerMap.put("DJ","sh");
        mDefaultServerMap.put("DO","ca");
        mDefaultServerMap.put("EC","sp");
        mDefaultServerMap.put("EG","fr");
        mDefaultServerMap.put("SV","ca");
        mDefaultServerMap.put("EE","fr");
        mDefaultServerMap.put("ET","fr");
        mDefaultServerMap.put("FJ","sg");
        mDefaultServerMap.put("FI","fr");
        mDefaultServerMap.put("FR","fr");
        mDefaultServerMap.put("GF","ca");
        mDefaultServerMap.put("GA","fr");
        mDefaultServerMap.put("GM","fr");
        mDefaultServerMap.put("GE","fr");
        mDefaultServerMap.put("DE","fr");
        mDefaultServerMap.put("GH","fr");
        mDefaultServerMap.put("GI","fr");
        mDefaultServerMap.put("GR","fr");
        mDefaultServerMap.put("GD","ca");
        mDefaultServerMap.put("GU","sg");
        mDefaultServerMap.put("GT","ca");
        mDefaultServerMap.put("GN","fr");
        mDefaultServerMap.put("GY","ca");
        mDefaultServerMap.put("HT","ca");
        mDefaultServerMap.put("HN","ca");
        mDefaultServerMap.put("HK","sh");
        mDefaultServerMap.put("HU","fr");
        mDefaultServerMap.put("IS","fr");
        mDefaultServerMap.put("IN","sg");
        mDefaultServerMap.put("ID","sg");
        mDefaultServerMap.put("IR","sg");
        mDefaultServerMap.put("IQ","sg");
        mDefaultServerMap.put("IE","fr");
        mDefaultServerMap.put("IL","fr");
        mDefaultServerMap.put("IT","fr");
        mDefaultServerMap.put("CI","fr");
        mDefaultServerMap.put("JM","ca");
        mDefaultServerMap.put("JP","ca");
        mDefaultServerMap.put("JO","sg");
        mDefaultServerMap.put("KH","sg");
        mDefaultServerMap.put("KZ","fr");
        mDefaultServerMap.put("KE","fr");
        mDefaultServerMap.put("KR","ca");
        mDefaultServerMap.put("KW","sg");
        mDefaultServerMap.put("KG","fr");
        mDefaultServerMap.put("LA","sg");
        mDefaultServerMap.put("LV","fr");
        mDefaultServerMap.put("LB","fr");
        mDefaultServerMap.put("LS","fr");
        mDefaultServerMap.put("LR","fr");
        mDefaultServerMap.put("LY","fr");
        mDefaultServerMap.put("LI","fr");
        mDefaultServerMap.put("LT","fr");
        mDefaultServerMap.put("LU","fr");
        mDefaultServerMap.put("MO","sh");
        mDefaultServerMap.put("MG","fr");
        mDefaultServerMap.put("MW","fr");
        mDefaultServerMap.put("MY","sg");
        mDefaultServerMap.put("MV","sg");
        mDefaultServerMap.put("ML","fr");
        mDefaultServerMap.put("MT","fr");
        mDefaultServerMap.put("MQ","ca");
        mDefaultServerMap.put("MU","fr");
        mDefaultServerMap.put("MX","ca");
        mDefaultServerMap.put("MD","fr");
        mDefaultServerMap.put("MC","fr");
        mDefaultServerMap.put("MN","sh");
        mDefaultServerMap.put("MS","sp");
        mDefaultServerMap.put("MA","fr");
        mDefaultServerMap.put("MZ","fr");
        mDefaultServerMap.put("NA","fr");
        mDefaultServerMap.put("NR","sg");
        mDefaultServerMap.put("NP","sg");
        mDefaultServerMap.put("NL","fr");
        mDefaultServerMap.put("NZ","sg");
        mDefaultServerMap.put("NI","ca");
        mDefaultServerMap.put("LS","fr");
        mDefaultServerMap.put("LR","fr");
        mDefaultServerMap.put("LY","fr");
        mDefaultServerMap.put("LI","fr");
        mDefaultServerMap.put("NE","fr");
        mDefaultServerMap.put("NG","fr");
        mDefaultServerMap.put("KP","sh");
        mDefaultServerMap.put("NO","fr");
        mDefaultServerMap.put("OM","sg");
        mDefaultServerMap.put("PK","sg");
        mDefaultServerMap.put("PA","ca");
        mDefaultServerMap.put("PG","sg");
        mDefaultServerMap.put("PY","sp");
        mDefaultServerMap.put("PE","sp");
        mDefaultServerMap.put("PH","sg");
        mDefaultServerMap.put("PL","fr");
        mDefaultServerMap.put("PF","sg");
        mDefaultServerMap.put("PT","fr");
        mDefaultServerMap.put("PR","ca");
        mDefaultServerMap.put("QA","sg");
        mDefaultServerMap.put("RO","fr");
        mDefaultServerMap.put("RU","fr");
        mDefaultServerMap.put("LC","ca");
        mDefaultServerMap.put("VC","ca");
        mDefaultServerMap.put("WS","sg");
        mDefaultServerMap.put("SM","fr");
        mDefaultServerMap.put("ST","fr");
        mDefaultServerMap.put("SA","sg");
        mDefaultServerMap.put("SN","fr");
        mDefaultServerMap.put("SC","fr");
        mDefaultServerMap.put("SL","fr");
        mDefaultServerMap.put("SG","sg");
        mDefaultServerMap.put("SK","fr");
        mDefaultServerMap.put("SI","fr");
        mDefaultServerMap.put("SB","sg");
        mDefaultServerMap.put("SO","fr");
        mDefaultServerMap.put("ZA","fr");
        mDefaultServerMap.put("ES","fr");
        mDefaultServerMap.put("LK","sg");
        mDefaultServerMap.put("SD","fr");
        mDefaultServerMap.put("SR","sp");
        mDefaultServerMap.put("SZ","fr");
        mDefaultServerMap.put("SE","fr");
        mDefaultServerMap.put("CH","fr");
        mDefaultServerMap.put("SY","fr");
        mDefaultServerMap.put("TW","ca");
        mDefaultServerMap.put("TJ","fr");
        mDefaultServerMap.put("TH","sg");
        mDefaultServerMap.put("TG","fr");
        mDefaultServerMap.put("TO","sg");
        mDefaultServerMap.put("TT","ca");
        mDefaultServerMap.put("TN","fr");
        mDefaultServerMap.put("TR","fr");
        mDefaultServerMap.put("TM","fr");
        mDefaultServerMap.put("UG","fr");
        mDefaultServerMap.put("UA","fr");
        mDefaultServerMap.put("AE","sg");
        mDefaultServerMap.put("GB","fr");
        mDefaultServerMap.put("US","ca");
        mDefaultServerMap.put("UY","sp");
        mDefaultServerMap.put("UZ","fr");
        mDefaultServerMap.put("VE","sp");
        mDefaultServerMap.put("VN","sg");
        mDefaultServerMap.put("YE","sg");
        mDefaultServerMap.put("YU","fr");
        mDefaultServerMap.put("ZW","fr");
        mDefaultServerMap.put("ZR","fr");
        mDefaultServerMap.put("ZM","fr");
        mDefaultServerMap.put("GL","sh");
        mDefaultServerMap.put("RS","fr");
        mDefaultServerMap.put("BL","ca");
        mDefaultServerMap.put("AQ","sh");
        mDefaultServerMap.put("AS","ca");
        mDefaultServerMap.put("AW","fr");
        mDefaultServerMap.put("AX","fr");
        mDefaultServerMap.put("BA","fr");
        mDefaultServerMap.put("BQ","fr");
        mDefaultServerMap.put("BT","sh");
        mDefaultServerMap.put("BV","sp");
        mDefaultServerMap.put("CC","sg");
        mDefaultServerMap.put("CD","fr");
        mDefaultServerMap.put("CV","fr");
        mDefaultServerMap.put("CW","ca");
        mDefaultServerMap.put("CX","sg");
        mDefaultServerMap.put("DM","ca");
        mDefaultServerMap.put("FK","sp");
        mDefaultServerMap.put("FM","sg");
        mDefaultServerMap.put("GG","fr");
        mDefaultServerMap.put("GP","fr");
        mDefaultServerMap.put("GQ","fr");
        mDefaultServerMap.put("GS","fr");
        mDefaultServerMap.put("GW","fr");
        mDefaultServerMap.put("HM","fr");
        mDefaultServerMap.put("HR","fr");
        mDefaultServerMap.put("IM","fr");
        mDefaultServerMap.put("IO","sg");
        mDefaultServerMap.put("JE","fr");
        mDefaultServerMap.put("KI","fr");
        mDefaultServerMap.put("KN","ca");
        mDefaultServerMap.put("MF","ca");
        mDefaultServerMap.put("MH","fr");
        mDefaultServerMap.put("MP","ca");
        mDefaultServerMap.put("NF","sg");
        mDefaultServerMap.put("NU","sg");
        mDefaultServerMap.put("PM","ca");
        mDefaultServerMap.put("PN","sg");
        mDefaultServerMap.put("PW","sg");
        mDefaultServerMap.put("RW","fr");
        mDefaultServerMap.put("SH","fr");
        mDefaultServerMap.put("SJ","fr");
        mDefaultServerMap.put("SS","fr");
        mDefaultServerMap.put("SX","ca");
        mDefaultServerMap.put("TC","ca");
        mDefaultServerMap.put("TF","sg");
        mDefaultServerMap.put("TK","sg");
        mDefaultServerMap.put("TL","sg");
        mDefaultServerMap.put("TV","sg");
        mDefaultServerMap.put("UM","ca");
        mDefaultServerMap.put("VA","fr");
        mDefaultServerMap.put("VG","ca");
        mDefaultServerMap.put("VI","ca");
        mDefaultServerMap.put("VU","sg");
        mDefaultServerMap.put("WF","sg");
        mDefaultServerMap.put("YT","fr");
        mDefaultServerMap.put("ME","fr");
        mDefaultServerMap.put("MK","fr");
        mDefaultServerMap.put("NC","sg");
        mDefaultServerMap.put("RE","sp");
        mDefaultServerMap.put("FO","fr");
        mDefaultServerMap.put("EH","fr");
        mDefaultServerMap.put("ER","fr");
        mDefaultServerMap.put("KM","fr");
        mDefaultServerMap.put("MR","fr");
        mDefaultServerMap.put("PS","fr");

        // Server code to default address; getServerIp, getDomainConfig and relocate rely on
        // exactly these five keys when mImpl has no answer.
        mDefaultServerIpMap.put("sh","203.0.113.1");
        mDefaultServerIpMap.put("sg","203.0.113.2");
        mDefaultServerIpMap.put("ca","203.0.113.3");
        mDefaultServerIpMap.put("fr","203.0.113.4");
        mDefaultServerIpMap.put("sp","203.0.113.5");

        // Opaque model strings, handed out unchanged by getDevModels when mImpl returns none.
        mDefaultModels.add("AR#OOL4INO2X9OAO972896BN1O8O56COOOO1ODOOOOO1");
        mDefaultModels.add("RA#OOL4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");
        mDefaultModels.add("AR#O1L4INO2X9OAO972896BN1O8O55COOOO1ODOOOOO1");
        mDefaultModels.add("RA#O1L4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");
        mDefaultModels.add("AR#O2L4INO2X9OAO972896BN1O8O55COOOO1ODOOOOO1");
        mDefaultModels.add("RA#O2L4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");

        // Each entry maps a device type string, matched as a case-insensitive suffix by
        // getDevTypeIdInMap, to a numeric type id.
        mDefaultTypemap.add(new XmTypeMap("CP351118",1));
        mDefaultTypemap.add(new XmTypeMap("XD351019",1));
        mDefaultTypemap.add(new XmTypeMap("CP351118A",1));
        mDefaultTypemap.add(new XmTypeMap("XM1101-W",0));
        mDefaultTypemap.add(new XmTypeMap("XM1101-I",0));
        mDefaultTypemap.add(new XmTypeMap("CP361018",1));
        mDefaultTypemap.add(new XmTypeMap("XM1201-W",0));
        mDefaultTypemap.add(new XmTypeMap("CP351018",1));
        mDefaultTypemap.add(new XmTypeMap("YT351006A",2));
        mDefaultTypemap.add(new XmTypeMap("XM1301-W",0));
        mDefaultTypemap.add(new XmTypeMap("XM1201-I",1));
        mDefaultTypemap.add(new XmTypeMap("XM1301-I",1));
        mDefaultTypemap.add(new XmTypeMap("XD351119A",1));
        mDefaultTypemap.add(new XmTypeMap("CP362018A",1));
        mDefaultTypemap.add(new XmTypeMap("XM1401A-I",1));
        mDefaultTypemap.add(new XmTypeMap("XM1401A-W",0));
        mDefaultTypemap.add(new XmTypeMap("CP362118A",1));
        mDefaultTypemap.add(new XmTypeMap("XD351019B",0));
        mDefaultTypemap.add(new XmTypeMap("XD363019A",1));
        mDefaultTypemap.add(new XmTypeMap("XD363119A",1));
        mDefaultTypemap.add(new XmTypeMap("YT35D006A",2));
        mDefaultTypemap.add(new XmTypeMap("YT362006A",2));
        mDefaultTypemap.add(new XmTypeMap("CP3F2018A",1));
        mDefaultTypemap.add(new XmTypeMap("YT351006J",2));
        mDefaultTypemap.add(new XmTypeMap("YT362106A",2));
        mDefaultTypemap.add(new XmTypeMap("CP362012A",1));
        mDefaultTypemap.add(new XmTypeMap("YT352106A",2));
        mDefaultTypemap.add(new XmTypeMap("XM3401A-W",0));
        mDefaultTypemap.add(new XmTypeMap("XM3501A-W",0));
        mDefaultTypemap.add(new XmTypeMap("ML351019",1));
        mDefaultTypemap.add(new XmTypeMap("ML351119A",1));

    }

    /**
     * Private so that getInstance is the only way to obtain the shared object.
     */
    private XmNetConfigManager(){
    }

    public static XmNetConfigManager getInstance(){
        return mIns;
    }

    /**
     * Shared mutable state of the singleton; mCountry is written by both updateContext and
     * setDomain, and the last writer wins.
     */
    private Context mContext;
    private IXmLogger mLogger;
    private String mCountry;
    @Override
    public void updateContext(Context context, String countryCode) {
        // The values are kept here as well as forwarded, because getServerCode and getCountryCode
        // read mCountry directly rather than asking mImpl.
        mContext = context;
        mCountry = countryCode;
        mImpl.updateContext(context,countryCode);
    }

    @Override
    public void setLogger(IXmLogger logger) {
        // A local copy is needed because getServerCodeFromCountry passes mLogger to each new query
        // client; before this call that client receives null.
        mImpl.setLogger(logger);
        mLogger = logger;
    }


    @Override
    public Boolean checkBind(String uuid, String prefix) {
        return mImpl.checkBind(uuid,prefix);
    }

    private String mServer;

    @Override
    public String getServerCode() {
        // Example: if mImpl returns "ERROR" and mCountry is "FR", the lower-cased text equals
        // "error", the table gives "fr", and "fr" is returned. The lookup uses mCountry exactly as
        // stored, so only upper-case codes match the table; a null country finds nothing and leads
        // to "sh".
        String ret = mImpl.getServerCode();
        // fall back to the country's default server, then to "sh"
        if(TextUtils.isEmpty(ret) || ret.toLowerCase().equals("error")){
            ret = mDefaultServerMap.get(mCountry);
        }
        if(TextUtils.isEmpty(ret)) ret="sh";
        // The chosen code is recorded on the instance before returning.
        mServer = ret;

        return ret;
    }

    @Override
    public String getServerIp(String serverCode) {
        String ret = mImpl.getServerIp(serverCode);
        // When mImpl gives nothing, the built-in address of the given server code answers.
        if(TextUtils.isEmpty(ret)) ret = mDefaultServerIpMap.get(serverCode);
        return ret;
    }

    @Override
    public String[] getDevModels() {
        String[] models = mImpl.getDevModels();
        // Both null and a zero-length array trigger the fallback; the array is sized to the set
        // and filled by toArray.
        if(models == null || models.length==0){
            models = new String[mDefaultModels.size()];
            models = mDefaultModels.toArray(models);
        }
        return models;
    }

    /**
     * Walks the list in order and returns the typeId of the first entry whose DevTypeStr is a
     * case-insensitive suffix of code, e.g. "abcXM1101-W" matches "XM1101-W" and gives 0. A null
     * list gives -1 at once; a null code with a non-null list throws a NullPointerException on
     * toLowerCase. With no suffix match, a code such as "0000AB" gives 0, "0111AB" gives 1, and
     * anything else -1.
     */
    public static int getDevTypeIdInMap(XmTypeMap[] list,String code){
        if(list == null ) return -1;
        for(int i=0;i<list.length;i++)
        {
            if(code.toLowerCase().endsWith(list[i].DevTypeStr.toLowerCase())){
                return list[i].typeId;
            }
        }
        // no suffix match: derive the type from the code prefix
        if(code.startsWith("0000")){
            return 0;
        }
        if(code.startsWith("0111")){
            return 1;
        }
        return -1;
    }

    @Override
    public XmTypeMap[] getDevTypeMap() {
        XmTypeMap[] ret = mImpl.getDevTypeMap();
        // Null or empty from mImpl selects the built-in mapping.
        if(ret == null || ret.length==0){
            ret = new XmTypeMap[mDefaultTypemap.size()];
            ret = mDefaultTypemap.toArray(ret);
        }
        return ret;
    }

    @Override
    public XmPanoEx[] getDevPanoEx() {
        XmPanoEx[] ret = mImpl.getDevPanoEx();
        // Unlike the model and type lists, only null selects the defaults here; an empty array
        // from mImpl is returned as it is.
        if(ret == null){
            ret = new XmPanoEx[mDefaultPanoEx.size()];
            ret = mDefaultPanoEx.toArray(ret);
        }
        return ret;
    }

    /**
     * Written by setDomain, setConfigServerCode and an accepted getDomainConfig; read by
     * getServerConfig and getConfigServerCode. The list field stores the caller's list reference
     * as given.
     */
    private String mConfigServerCode;
    private List<String> mConfigServerCodes;

    @Override
    public boolean getDomainConfig(Context context, String serverCode) {
        // The context is stored even when the code is rejected. Only the five codes of the
        // built-in address table are accepted, e.g. "sg" returns true and becomes the configured
        // code, while "xx" or null returns false and leaves the configured code unchanged.
        mContext = context;
        if (serverCode == null || !mDefaultServerIpMap.containsKey(serverCode)) {
            return false;
        }
        mConfigServerCode = serverCode;
        return true;
    }

    @Override
    public String getCountryCode() {
        // Falls back to the device locale's country, which may itself be null.
        return TextUtils.isEmpty(mCountry) ? getAreaCode() : mCountry;
    }

    @Override
    public void setDomain(String countryCode, String serverCode) {
        // Neither value is checked against the tables, unlike getDomainConfig.
        mCountry = countryCode;
        mConfigServerCode = serverCode;
    }

    @Override
    public String getServerConfig(Context context) {
        // Resolves whatever code was last configured through the normal getServerIp path, so mImpl
        // is asked before the built-in table.
        return getServerIp(mConfigServerCode);
    }

    @Override
    public String getServerCodeFromCountry(Context context, String countryCode) {
        // Delegates to the one-argument form; the context plays no part in the result.
        return getServerCodeFromCountry(countryCode);
    }

    /**
     * Asks the configuration server, then the built-in table; the shared country and server stay
     * as they are.
     */
    @Override
    public String getServerCodeFromCountry(String countryCode) {
        // Failure is reported as text beginning with "Error[" rather than as null, so callers must
        // check the prefix.
        if (TextUtils.isEmpty(countryCode)) {
            return "Error[no country code]";
        }
        // A fresh client is built on every call with the current logger; its answer takes priority
        // over the table.
        String ret = new NordaRenModelQueryClient(mLogger).executeGetCountryCode(countryCode);
        if (TextUtils.isEmpty(ret)) {
            // The table keys are upper-case, so "de" is looked up as "DE" and gives "fr".
            ret = mDefaultServerMap.get(countryCode.toUpperCase());
        }
        return TextUtils.isEmpty(ret) ? "Error[unknown country " + countryCode + "]" : ret;
    }

    @Override
    public void setConfigServerCode(String serverCode) {
        mConfigServerCode = serverCode;
    }

    @Override
    public String getConfigServerCode() {
        return mConfigServerCode;
    }

    @Override
    public String relocate(Context context, String lastIp, String serverCode) {
        // The address comes from getServerIp, so mImpl is asked before the built-in table; a null
        // code skips the lookup entirely.
        String ip = serverCode == null ? null : getServerIp(serverCode);
        if (TextUtils.isEmpty(ip)) {
            return "{\"errNo\":1}";
        }
        // Example: serverCode "ca" with an address A gives
        // {"errNo":0,"result":{"ServerCode":["ca"],"XmMgr":"A"}}; lastIp does not affect the
        // result.
        return "{\"errNo\":0,\"result\":{\"ServerCode\":[\"" + serverCode + "\"],\"XmMgr\":\"" + ip + "\"}}";
    }

    @Override
    public void setConfigServerCodeList(List<String> serverCodes) {
        mConfigServerCodes = serverCodes;
    }

    @Override
    public String getAreaCode() {
        // getCountry returns an empty string when the locale carries no country, which is turned
        // into null here.
        String area = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(area) ? null : area;
    }

    @Override
    public String getCountryCodeFromAreaCode(String areaCode, String defaultCountryCode) {
        // Accepts the area code only if its upper-case form is a key of the country table, e.g.
        // "de" gives "DE"; null or unknown codes return defaultCountryCode unchanged.
        return areaCode != null && mDefaultServerMap.containsKey(areaCode.toUpperCase()) ? areaCode.toUpperCase() : defaultCountryCode;
    }
}
