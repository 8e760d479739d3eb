/*
 * Resolves, caches and refreshes lookup data for a device SDK: the server code for a country, the
 * list of device model strings, the device type table and the manager server address, plus a
 * panorama lookup that is not cached. getServerCode, queryDevModels, getDevTypeMap and
 * getMgrHostAddress each read their own keys in a SharedPreferences file tied to the app version.
 * When nothing is cached they fall back to a built-in table, and they return at once. When the
 * entry is missing or older than its window, they schedule a refresh on a shared cached thread
 * pool. Only when neither the cache nor a built-in table has an answer does the caller's thread
 * wait for the network. For server codes, type tables and manager addresses, paired lock objects
 * keep a getter's read of a value and its timestamp apart from the writer that commits them.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordaren.core.httpServer.NordaRenModelQueryClient;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.HexTrans;
import com.nordaren.utils.log.LogUtils;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * All members are static, so the class is used without instances and its state lives in
 * SharedPreferences and the static tables below.
 */
public class XmInfoContainer {

    /**
     * Callback for the background lookup started by getMgrHostAddress; it receives the server code
     * and the address just resolved for it, runs on a pool thread, and fires after every
     * successful lookup, including when the address equals the stored one.
     */
    public static interface OnMgrAddressChangedListener {
        public void onIpChanged(String serverCode, String ip);
    }

    /**
     * SyncQueryServerCodeObj, SyncQueryDevTypeOBj and SyncQueryMgrIpObj serialize whole getter
     * calls, including any inline network wait. SyncServerCodeHttpObj, SyncDevTypeHttpOBj and
     * SYncMgrIpSaveObj guard only a cache read or the commit of a value with its timestamp, so
     * background writers never take the outer locks.
     */
    private static final Object SyncQueryServerCodeObj = new Object();
    private static final Object SyncServerCodeHttpObj = new Object();
    private static final Object SyncQueryDevTypeOBj = new Object();
    private static final Object SyncDevTypeHttpOBj = new Object();
    private static final Object SyncQueryMgrIpObj = new Object();
    private static final Object SYncMgrIpSaveObj = new Object();
    /**
     * Staleness window for cached server codes, model lists and type tables: 1000 * 60 * 10 =
     * 600000 ms, ten minutes. An entry whose timestamp is older, or is 0, triggers a background
     * refresh.
     */
    private static final long  XmMaxRequeryServerTime = 1000 * 60 * 10;

    /**
     * Staleness window for manager addresses in getMgrHostAddress; at 0 ms, any stored timestamp
     * at least one millisecond old already counts as stale.
     */
    private static final long  XmMaxRequeryServerCodeTime = 1000 * 0 ;

    /**
     * Null until setLogger is called; it is also handed to every NordaRenModelQueryClient created
     * here.
     */
    private static IXmLogger mLogger = null;

    /**
     * Key prefixes inside the SharedPreferences file. Getters append "#t#" or "#svr#" (for the
     * type table, "#t" or "#map"), followed by the country or server code where the entry is per
     * code. XmSdkSp prefixes the file name itself.
     */
    private static final String XmServerSp = "__XMSERVERSP__";
    private static final String XmDevTypeSp = "__XMDevTypeSP__";
    private static final String XmDevModelSp = "__XMDevModelSP__";
    private static final String XmServerStaticIp = "__XMServerIpSP__";
    private static final String XmSdkSp = "__XM_SDK_SP";

    /**
     * Maps an upper-case two-letter country code to a server code; getServerCode answers from it
     * when nothing is cached for a country, until a background query stores the network's answer.
     */
    static HashMap<String, String> mDefaultServerMap = new HashMap<String, String>();
    /**
     * Maps a server code to a fallback manager address; getMgrHostAddress also uses the "sp" entry
     * when every other source fails.
     */
    static HashMap<String, String> mDefaultServerIpMap = new HashMap<String, String>();
    /**
     * Model strings that queryDevModels returns while no list from the network is cached.
     */
    static Set<String> mDefaultModels = new HashSet<String>();

    /**
     * The file name appends the app version code, so after an app upgrade every cached value
     * starts empty and the built-in tables are used until a refresh succeeds.
     */
    private static SharedPreferences getSp(Context context){
        return context.getSharedPreferences(XmSdkSp + AppUtils.getAppVersionCode(context), Context.MODE_PRIVATE);
    }
    /**
     * A cached pool runs each background refresh on an idle thread or a new one, so refreshes for
     * different getters can run at the same time.
     */
    static ExecutorService mThreadPool = Executors.newCachedThreadPool();
    public static void setLogger(IXmLogger logger)
    {
        mLogger = logger;
    }
    /**
     * Fills the built-in tables once, during class initialization, so they are ready before any
     * getter can fall back to them.
     */
    static
    {
        // Every value is one of five server codes: sh, fr, sg, ca or sp.
        mDefaultServerMap.put("CN", "sh");//China
        mDefaultServerMap.put("AO", "fr");//Angola
        mDefaultServerMap.put("AF", "sg");//Afghanistan
        mDefaultServerMap.put("AL", "fr");//Albania
        mDefaultServerMap.put("DZ", "fr");//Algeria
        mDefaultServerMap.put("AD", "fr");//Andorra
        mDefaultServerMap.put("AI", "ca");//Anguilla
        mDefaultServerMap.put("AG", "ca");//Antigua and Barbuda
        mDefaultServerMap.put("AR", "sp");//Argentina
        mDefaultServerMap.put("AM", "sg");//Armenia
        mDefaultServerMap.put("AU", "sg");//Australia
        mDefaultServerMap.put("AT", "fr");//Austria
        mDefaultServerMap.put("AZ", "fr");//Azerbaijan
        mDefaultServerMap.put("BS", "ca");//Bahamas
        mDefaultServerMap.put("BH", "sg");//Bahrain
        mDefaultServerMap.put("BD", "sg");//Bangladesh
        mDefaultServerMap.put("BB", "ca");//Barbados
        mDefaultServerMap.put("BY", "fr");//Belarus
        mDefaultServerMap.put("BE", "fr");//Belgium
        mDefaultServerMap.put("BZ", "ca");//Belize
        mDefaultServerMap.put("BJ", "fr");//Benin
        mDefaultServerMap.put("BM", "ca");//Bermuda
        mDefaultServerMap.put("BO", "sp");//Bolivia
        mDefaultServerMap.put("BW", "fr");//Botswana
        mDefaultServerMap.put("BR", "sp");//Brazil
        mDefaultServerMap.put("BN", "sg");//Brunei Darussalam
        mDefaultServerMap.put("BG", "fr");//Bulgaria
        mDefaultServerMap.put("BF", "fr");//Burkina Faso
        mDefaultServerMap.put("MM", "sg");//Myanmar
        mDefaultServerMap.put("BI", "fr");//Burundi
        mDefaultServerMap.put("CM", "fr");//Cameroon
        mDefaultServerMap.put("CA", "ca");//Canada
        mDefaultServerMap.put("KY", "ca");//Cayman Islands
        mDefaultServerMap.put("CF", "fr");//Central African Republic
        mDefaultServerMap.put("TD", "fr");//Chad
        mDefaultServerMap.put("CL", "sp");//Chile
        mDefaultServerMap.put("CO", "sp");//Colombia
        mDefaultServerMap.put("CG", "fr");//Congo
        mDefaultServerMap.put("CK", "sg");//Cook Islands
        mDefaultServerMap.put("CR", "ca");//Costa Rica
        mDefaultServerMap.put("CU", "ca");//Cuba
        mDefaultServerMap.put("CY", "fr");//Cyprus
        mDefaultServerMap.put("CZ", "fr");//Czech Republic
        mDefaultServerMap.put("DK", "fr");//Denmark
        mDefaultServerMap.put("DJ", "sh");//Djibouti
        mDefaultServerMap.put("DO", "ca");//Dominican Republic
        mDefaultServerMap.put("EC", "sp");//Ecuador
        mDefaultServerMap.put("EG", "fr");//Egypt
        mDefaultServerMap.put("SV", "ca");//El Salvador
        mDefaultServerMap.put("EE", "fr");//Estonia
        mDefaultServerMap.put("ET", "fr");//Ethiopia
        mDefaultServerMap.put("FJ", "sg");//Fiji
        mDefaultServerMap.put("FI", "fr");//Finland
        mDefaultServerMap.put("FR", "fr");//France
        mDefaultServerMap.put("GF", "ca");//French Guiana
        mDefaultServerMap.put("GA", "fr");//Gabon
        mDefaultServerMap.put("GM", "fr");//Gambia
        mDefaultServerMap.put("GE", "fr");//Georgia
        mDefaultServerMap.put("DE", "fr");//Germany
        mDefaultServerMap.put("GH", "fr");//Ghana
        mDefaultServerMap.put("GI", "fr");//Gibraltar
        mDefaultServerMap.put("GR", "fr");//Greece
        mDefaultServerMap.put("GD", "ca");//Grenada
        mDefaultServerMap.put("GU", "sg");//Guam
        mDefaultServerMap.put("GT", "ca");//Guatemala
        mDefaultServerMap.put("GN", "fr");//Guinea
        mDefaultServerMap.put("GY", "ca");//Guyana
        mDefaultServerMap.put("HT", "ca");//Haiti
        mDefaultServerMap.put("HN", "ca");//Honduras
        mDefaultServerMap.put("HK", "sh");//Hong Kong
        mDefaultServerMap.put("HU", "fr");//Hungary
        mDefaultServerMap.put("IS", "fr");//Iceland
        mDefaultServerMap.put("IN", "sg");//India
        mDefaultServerMap.put("ID", "sg");//Indonesia
        mDefaultServerMap.put("IR", "sg");//Iran
        mDefaultServerMap.put("IQ", "sg");//Iraq
        mDefaultServerMap.put("IE", "fr");//Ireland
        mDefaultServerMap.put("IL", "fr");//Israel
        mDefaultServerMap.put("IT", "fr");//Italy
        mDefaultServerMap.put("CI", "fr");//Ivory Coast
        mDefaultServerMap.put("JM", "ca");//Jamaica
        mDefaultServerMap.put("JP", "ca");//Japan
        mDefaultServerMap.put("JO", "sg");//Jordan
        mDefaultServerMap.put("KH", "sg");//Kampuchea（Cambodia )
        mDefaultServerMap.put("KZ", "fr");//Kazakstan
        mDefaultServerMap.put("KE", "fr");//Kenya
        mDefaultServerMap.put("KR", "ca");//Korea
        mDefaultServerMap.put("KW", "sg");//Kuwait
        mDefaultServerMap.put("KG", "fr");//Kyrgyzstan
        mDefaultServerMap.put("LA", "sg");//Laos
        mDefaultServerMap.put("LV", "fr");//Latvia
        mDefaultServerMap.put("LB", "fr");//Lebanon
        mDefaultServerMap.put("LS", "fr");//Lesotho
        mDefaultServerMap.put("LR", "fr");//Liberia
        mDefaultServerMap.put("LY", "fr");//Libyan Arab Jamahiriya
        mDefaultServerMap.put("LI", "fr");//Liechtenstein
        mDefaultServerMap.put("LT", "fr");//Lithuania
        mDefaultServerMap.put("LU", "fr");//Luxembourg
        mDefaultServerMap.put("MO", "sh");//Macau
        mDefaultServerMap.put("MG", "fr");//Madagascar
        mDefaultServerMap.put("MW", "fr");//Malawi
        mDefaultServerMap.put("MY", "sg");//Malaysia
        mDefaultServerMap.put("MV", "sg");//Maldives
        mDefaultServerMap.put("ML", "fr");//Mali
        mDefaultServerMap.put("MT", "fr");//Malta
        mDefaultServerMap.put("MQ", "ca");//Martinique
        mDefaultServerMap.put("MU", "fr");//Mauritius
        mDefaultServerMap.put("MX", "ca");//Mexico
        mDefaultServerMap.put("MD", "fr");//Moldova
        mDefaultServerMap.put("MC", "fr");//Monaco
        mDefaultServerMap.put("MN", "sh");//Mongolia
        mDefaultServerMap.put("MS", "sp");//Montserrat
        mDefaultServerMap.put("MA", "fr");//Morocco
        mDefaultServerMap.put("MZ", "fr");//Mozambique
        mDefaultServerMap.put("NA", "fr");//Namibia
        mDefaultServerMap.put("NR", "sg");//Nauru
        mDefaultServerMap.put("NP", "sg");//Nepal
        mDefaultServerMap.put("NL", "fr");//Netherlands
        mDefaultServerMap.put("NZ", "sg");//New Zealand
        mDefaultServerMap.put("NI", "ca");//Nicaragua
        mDefaultServerMap.put("LS", "fr");//Lesotho
        mDefaultServerMap.put("LR", "fr");//Liberia
        mDefaultServerMap.put("LY", "fr");//Libyan Arab Jamahiriya
        mDefaultServerMap.put("LI", "fr");//Liechtenstein
        mDefaultServerMap.put("NE", "fr");//Niger
        mDefaultServerMap.put("NG", "fr");//Nigeria
        mDefaultServerMap.put("KP", "sh");//North Korea
        mDefaultServerMap.put("NO", "fr");//Norway
        mDefaultServerMap.put("OM", "sg");//Oman
        mDefaultServerMap.put("PK", "sg");//Pakistan
        mDefaultServerMap.put("PA", "ca");//Panama
        mDefaultServerMap.put("PG", "sg");//Papua New Guinea
        mDefaultServerMap.put("PY", "sp");//Paraguay
        mDefaultServerMap.put("PE", "sp");//Peru
        mDefaultServerMap.put("PH", "sg");//Philippines
        mDefaultServerMap.put("PL", "fr");//Poland
        mDefaultServerMap.put("PF", "sg");//French Polynesia
        mDefaultServerMap.put("PT", "fr");//Portugal
        mDefaultServerMap.put("PR", "ca");//Puerto Rico
        mDefaultServerMap.put("QA", "sg");//Qatar
        mDefaultServerMap.put("RO", "fr");//Romania
        mDefaultServerMap.put("RU", "fr");//Russia
        mDefaultServerMap.put("LC", "ca");//Saint Lucia
        mDefaultServerMap.put("VC", "ca");//Saint Vincent
        mDefaultServerMap.put("WS", "sg");//Samoa Western
        mDefaultServerMap.put("SM", "fr");//San Marino
        mDefaultServerMap.put("ST", "fr");//Sao Tome and Principe
        mDefaultServerMap.put("SA", "sg");//Saudi Arabia
        mDefaultServerMap.put("SN", "fr");//Senegal
        mDefaultServerMap.put("SC", "fr");//Seychelles
        mDefaultServerMap.put("SL", "fr");//Sierra Leone
        mDefaultServerMap.put("SG", "sg");//Singapore
        mDefaultServerMap.put("SK", "fr");//Slovakia
        mDefaultServerMap.put("SI", "fr");//Slovenia
        mDefaultServerMap.put("SB", "sg");//Solomon Islands
        mDefaultServerMap.put("SO", "fr");//Somalia
        mDefaultServerMap.put("ZA", "fr");//South Africa
        mDefaultServerMap.put("ES", "fr");//Spain
        mDefaultServerMap.put("LK", "sg");//Sri Lanka
        mDefaultServerMap.put("SD", "fr");//Sudan
        mDefaultServerMap.put("SR", "sp");//Suriname
        mDefaultServerMap.put("SZ", "fr");//Swaziland
        mDefaultServerMap.put("SE", "fr");//Sweden
        mDefaultServerMap.put("CH", "fr");//Switzerland
        mDefaultServerMap.put("SY", "fr");//Syrian Arab Republic
        mDefaultServerMap.put("TW", "sh");//Taiwan
        mDefaultServerMap.put("TJ", "fr");//Tajikistan
        mDefaultServerMap.put("TH", "sg");//Thailand
        mDefaultServerMap.put("TG", "fr");//Togo
        mDefaultServerMap.put("TO", "sg");//Tonga
        mDefaultServerMap.put("TT", "ca");//Trinidad and Tobago
        mDefaultServerMap.put("TN", "fr");//Tunisia
        mDefaultServerMap.put("TR", "fr");//Turkey
        mDefaultServerMap.put("TM", "fr");//Turkmenistan
        mDefaultServerMap.put("UG", "fr");//Uganda
        mDefaultServerMap.put("UA", "fr");//Ukraine
        mDefaultServerMap.put("AE", "sg");//United Arab Emirates
        mDefaultServerMap.put("GB", "fr");//United Kingdom
        mDefaultServerMap.put("US", "ca");//United States of America
        mDefaultServerMap.put("UY", "sp");//Uruguay
        mDefaultServerMap.put("UZ", "fr");//Uzbekistan
        mDefaultServerMap.put("VE", "sp");//Venezuela
        mDefaultServerMap.put("VN", "sg");//Viet Nam（VietNam)
        mDefaultServerMap.put("YE", "sg");//Yemen
        mDefaultServerMap.put("YU", "fr");//Yugoslavia
        mDefaultServerMap.put("ZW", "fr");//Zimbabwe
        mDefaultServerMap.put("ZR", "fr");//Zaire
        mDefaultServerMap.put("ZM", "fr");//Zambia

        mDefaultServerMap.put("GL", "sh");//GL       格陵兰群岛	  Greenland
        mDefaultServerMap.put("RS", "fr");//RS       塞尔维亚	  Serbia

        mDefaultServerMap.put("BL", "ca");//BL  	  圣巴尔托洛穆		 Saint Barthelemy
        mDefaultServerMap.put("AQ", "sh");//AQ  	  南极洲			Antarctica
        mDefaultServerMap.put("AS", "ca");//AS  	  美属萨摩亚		American Samoa
        mDefaultServerMap.put("AW", "fr");//AW  	  阿鲁巴  		Aruba
        mDefaultServerMap.put("AX", "fr");//AX  	  阿兰群岛  		Aland Islands
        mDefaultServerMap.put("BA", "fr");//BA  	  波斯尼亚-黑塞哥维纳	  Bosnia and Herzegovina
        mDefaultServerMap.put("BQ", "fr");//BQ  	  博奈尔岛、圣尤斯特歇斯和萨巴	 Bonaire, Saint Eustatius and Saba
        mDefaultServerMap.put("BT", "sh");//BT  	  不丹  			Bhutan
        mDefaultServerMap.put("BV", "sp");//BV  	  布韦岛  		Bouvet Island
        mDefaultServerMap.put("CC", "sg");//CC	  	  科科司（基林）群岛	Cocos (Keeling) Islands
        mDefaultServerMap.put("CD", "fr");//CD	  	  刚果, 民主共和国	The Democratic Republic of The Congo
        mDefaultServerMap.put("CV", "fr");//CV	  	  佛得角			Cape Verde
        mDefaultServerMap.put("CW", "ca");//CW	  	  库拉索			Curacao
        mDefaultServerMap.put("CX", "sg");//CX	  	  圣诞岛			Christmas Island
        mDefaultServerMap.put("DM", "ca");//DM	  	  多米尼加			Dominica
        mDefaultServerMap.put("FK", "sp");//FK	  	  福克兰群岛（马尔维纳斯）	Falkland Islands (Malvinas)
        mDefaultServerMap.put("FM", "sg");//FM	  	  密克罗尼西亚联邦		Federated States of Micronesia
        mDefaultServerMap.put("GG", "fr");//GG	  	  格恩西岛	Guernsey
        mDefaultServerMap.put("GP", "fr");//GP	  	  瓜德罗普岛			Guadeloupe
        mDefaultServerMap.put("GQ", "fr");//GQ	  	  赤道几内亚			Equatorial Guinea
        mDefaultServerMap.put("GS", "fr");//GS	  	  南乔治亚和南桑威奇群岛	South Georgia and The South Sandwich Islands
        mDefaultServerMap.put("GW", "fr");//GW	  	  几内亚比绍			Guinea-Bissau
        mDefaultServerMap.put("HM", "fr");//HM	  	  赫德岛和麦当劳群岛	Heard Island and Mcdonald Islands
        mDefaultServerMap.put("HR", "fr");//HR	  	  克罗地亚			Croatia
        mDefaultServerMap.put("IM", "fr");//IM	  	  马恩岛			Isle of Man
        mDefaultServerMap.put("IO", "sg");//IO	  	  英属印度洋领地		British Indian Ocean Territory
        mDefaultServerMap.put("JE", "fr");//JE	  	  泽西岛			Jersey
        mDefaultServerMap.put("KI", "fr");//KI	  	  基里巴斯			Kiribati
        mDefaultServerMap.put("KN", "ca");//KN	  	  圣基茨和尼维斯		Saint Kitts and Nevis
        mDefaultServerMap.put("MF", "ca");//MF	  	  圣马丁（法国）		Saint Martin (French Part)
        mDefaultServerMap.put("MH", "fr");//MH	  	  马绍尔群岛			Marshall Islands
        mDefaultServerMap.put("MP", "ca");//MP	  	  北马里亚纳			Northern Mariana Islands
        mDefaultServerMap.put("NF", "sg");//NF	  	  诺福克岛			Norfolk Island
        mDefaultServerMap.put("NU", "sg");//NU	  	  纽埃			Niue
        mDefaultServerMap.put("PM", "ca");//PM	  	  圣皮埃尔和密克隆群岛	Saint Pierre and Miquelon
        mDefaultServerMap.put("PN", "sg");//PN	  	  皮特凯恩群岛			Pitcairn
        mDefaultServerMap.put("PW", "sg");//PW	  	  帕劳			Palau
        mDefaultServerMap.put("RW", "fr");//RW	  	  卢旺达			Rwanda
        mDefaultServerMap.put("SH", "fr");//SH	  	  圣赫勒拿			Saint Helena
        mDefaultServerMap.put("SJ", "fr");//SJ	  	  斯瓦尔巴和扬梅延	Svalbard and Jan Mayen
        mDefaultServerMap.put("SS", "fr");//SS	  	  南苏丹			South Sudan
        mDefaultServerMap.put("SX", "ca");//SX	  	  荷属圣马丁岛			Sint Maarten (Dutch Part)
        mDefaultServerMap.put("TC", "ca");//TC	  	  特克斯和凯科斯群岛		Turks and Caicos Islands
        mDefaultServerMap.put("TF", "sg");//TF	  	  法国南部领地	French Southern Territories
        mDefaultServerMap.put("TK", "sg");//TK	  	  托克劳				Tokelau
        mDefaultServerMap.put("TL", "sg");//TL	  	  东帝汶			Timor-Leste
        mDefaultServerMap.put("TV", "sg");//TV	  	  图瓦卢			Tuvalu
        mDefaultServerMap.put("UM", "ca");//UM	  	  美国本土外小岛屿	United States Minor Outlying Islands
        mDefaultServerMap.put("VA", "fr");//VA	  	  梵蒂冈圣座			Holy See
        mDefaultServerMap.put("VG", "ca");//VG	  	  英属维尔京群岛		British Virgin Islands
        mDefaultServerMap.put("VI", "ca");//VI	  	  美属维尔京群岛		U.S. Virgin Islands
        mDefaultServerMap.put("VU", "sg");//VU	  	  瓦努阿图
        mDefaultServerMap.put("WF", "sg");//WF	  	  瓦利斯和富图纳		Wallis and Futuna
        mDefaultServerMap.put("YT", "fr");//YT	  	  马约特岛			Mayotte
        mDefaultServerMap.put("ME", "fr");//ME	  	  黑山
        mDefaultServerMap.put("MK", "fr");//MK	  	  马其顿			the Former Yugoslav Republic of Macedonia
        mDefaultServerMap.put("NC", "sg");//NC	  	  新喀里多尼亚		New Caledonia
        mDefaultServerMap.put("RE", "sp");//RE	  	  留尼汪岛			Reunion
        mDefaultServerMap.put("FO", "fr");//FO	  	  法罗群岛			Faroe Islands
        mDefaultServerMap.put("EH", "fr");//EH		  西撒哈拉		Western Sahara
        mDefaultServerMap.put("ER", "fr");//ER		  厄立特里亚	Eritrea
        mDefaultServerMap.put("KM", "fr");//KM		  科摩罗	Comoros
        mDefaultServerMap.put("MR", "fr");//MR		  毛里塔尼亚	Mauritania
        mDefaultServerMap.put("PS", "fr");//PS		  巴勒斯坦领土	Palestinian Territory

        // fallback manager server IPs per server code
        mDefaultServerIpMap.put("sh", "203.0.113.1");
        mDefaultServerIpMap.put("sg", "203.0.113.2");
        mDefaultServerIpMap.put("ca", "203.0.113.3");
        mDefaultServerIpMap.put("fr", "203.0.113.4");
        mDefaultServerIpMap.put("sp", "203.0.113.5");

        // static models
        mDefaultModels.add("AR#OOL4INO2X9OAO972896BN1O8O56COOOO1ODOOOOO1");
        mDefaultModels.add("RA#OOL4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");

        mDefaultModels.add("AR#O1L4INO2X9OAO972896BN1O8O55COOOO1ODOOOOO1");
        mDefaultModels.add("RA#O1L4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");

        mDefaultModels.add("AR#O2L4INO2X9OAO972896BN1O8O55COOOO1ODOOOOO1");
        mDefaultModels.add("RA#O2L4INO2X9OA9OOOO83BN925141COOOO49DOOOOO4");

        // Default device type table: a JSON array of 24 objects, each holding a camera_type and a
        // series written as a string ("0", "1" or "2"). getDevTypeMap parses it whenever the cache
        // is empty or unparsable.
        mDefaultTypemap =
"[\n" +
        "    {\n" +
        "        \"camera_type\": \"CP351118\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XD351019\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"CP351118A\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XM1101-W\",\n" +
        "        \"series\": \"0\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XM1101-I\",\n" +
        "        \"series\": \"0\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"CP361018\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XM1201-W\",\n" +
        "        \"series\": \"0\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"CP351018\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"YT351006A\",\n" +
        "        \"series\": \"2\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XM1301-W\",\n" +
        "        \"series\": \"0\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XM1201-I\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XM1301-I\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XD351119A\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"CP362018A\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XM1401A-I\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XM1401A-W\",\n" +
        "        \"series\": \"0\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"CP362118A\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XD351019B\",\n" +
        "        \"series\": \"0\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XD363019A\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"XD363119A\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"YT35D006A\",\n" +
        "        \"series\": \"2\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"YT362006A\",\n" +
        "        \"series\": \"2\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"CP3F2018A\",\n" +
        "        \"series\": \"1\"\n" +
        "    },\n" +
        "    {\n" +
        "        \"camera_type\": \"YT351006J\",\n" +
        "        \"series\": \"2\"\n" +
        "    }\n" +
        "]\n" +
        "\n";



    }

    /**
     * Runs the lookup on the calling thread. Only a non-empty code of at most 30 characters, other
     * than the client's "error" answer, is cached, written in one commit with its timestamp.
     * Anything else returns null and leaves the previous cache entry untouched.
     */
    static String queryAndSaveServerCode(String countryCode,SharedPreferences sp,String serverKey,String timeKey)
    {
        // The network call blocks the current thread; the getters run this method on the pool, and
        // getServerCode runs it inline only when no built-in code exists.
        String serverCode = new NordaRenModelQueryClient(mLogger).executeGetCountryCodeWithDefault(countryCode);
        // Example: "fr" passes and is saved; null, "", "error" or a 31-character reply is
        // rejected.
        if (!TextUtils.isEmpty(serverCode) && serverCode.length() <= 30 && !serverCode.equals("error"))
        {
            if (mLogger != null) mLogger.log("queryAndSaveServerCode countryCode:{} servercode:{}",countryCode,serverCode);
            // This lock pairs the commit with the read of code and timestamp in getServerCode.
            synchronized (SyncServerCodeHttpObj) {
                sp.edit()
                        .putString(serverKey, serverCode)
                        .putLong(timeKey,System.currentTimeMillis())
                        .commit();
            }
            return serverCode;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns a server code for a country without waiting on the network whenever a cached or
     * built-in answer exists, and "sh" when every source fails, including after an exception.
     * Example: the first call with "cn" finds no cache, takes "sh" from the built-in map,
     * schedules a refresh and returns "sh"; later calls within ten minutes of a saved answer
     * return that answer without a refresh.
     */
    public static String getServerCode(final Context context, final String countryCode)
    {
        String mResultServer = "";
        try {
            // Serializing callers keeps two first calls for the same unknown country from both
            // running the inline query below.
            synchronized(SyncQueryServerCodeObj)
            {
                final SharedPreferences sp = getSp(context);
                // Keys use countryCode as given, so "cn" and "CN" are cached separately, while the
                // default lookup upper-cases it. A null countryCode with nothing cached throws at
                // toUpperCase, and the catch turns that into "sh".
                final String timeKey = "__XMSERVERSP__#t#" + countryCode ;
                final String serverKey =  "__XMSERVERSP__#svr#" + countryCode ;
                long timestamp = 0;
                synchronized (SyncServerCodeHttpObj) {
                    timestamp = sp.getLong(timeKey, 0);
                    mResultServer = sp.getString(serverKey,"");
                }

                if (TextUtils.isEmpty(mResultServer))
                {
                    mResultServer = mDefaultServerMap.get(countryCode.toUpperCase());
                    // Forcing the timestamp to 0 makes a built-in answer always schedule a
                    // background refresh below.
                    timestamp = 0;
                }

                if (!TextUtils.isEmpty(mResultServer))
                {
                    // cached or default value is returned; refresh it in the background when stale
                    if (System.currentTimeMillis() - timestamp > XmMaxRequeryServerTime || timestamp == 0) {
                        // The task gets the same sp and keys, so its result lands where the next
                        // call reads. Its return value is dropped, and a failed query leaves the
                        // old entry.
                        mThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                queryAndSaveServerCode(countryCode, sp, serverKey, timeKey);
                            }
                        });
                    }
                }
                else
                {
                    // No cached or built-in answer exists, so the query runs inline while the
                    // outer lock is held and other callers wait for it.
                    mResultServer = queryAndSaveServerCode(countryCode, sp, serverKey, timeKey);
                    if (TextUtils.isEmpty(mResultServer)) mResultServer = "sh";
                    else if (mResultServer.equals("error")) mResultServer = "sh";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // This also covers the exception path, where mResultServer may still be empty.
        if (TextUtils.isEmpty(mResultServer)) mResultServer = "sh";

        return mResultServer;
    }


    /**
     * Fetches the model list for a country and caches it as a string set with the fetch time;
     * duplicates collapse in the set, and a null or empty reply leaves the cache unchanged. The
     * raw array, possibly null, is returned, and queryDevModels's background task drops it.
     */
    static String[] queryAndSaveModels(SharedPreferences sp,String modelsKey,String timeKey,String countryCode)
    {
        String[] allModels = new NordaRenModelQueryClient(mLogger).executeGet(countryCode);

        if (allModels != null && allModels.length != 0)
        {
            Set<String> modelSet = new HashSet<String>();
            for (int i = 0; i < allModels.length; ++i) modelSet.add(allModels[i]);
            // This commit takes no lock, and queryDevModels reads these keys without one as well.
            sp.edit()
                    .putStringSet(modelsKey, modelSet)
                    .putLong(timeKey,System.currentTimeMillis())
                    .commit();
        }
        return allModels;
    }

    /**
     * Returns the cached model list, or the built-in one, at once; the network is reached only
     * from the pool. The keys carry no country, so all countries share one list, although the
     * refresh fetches for the countryCode of the call that triggered it.
     */
    public static String[] queryDevModels(final Context context,final String countryCode)
    {
        final SharedPreferences sp = getSp(context);

        String[] mResultModels = null;
        try
        {
            // A missing timestamp reads as 0, which schedules a refresh below.
            long timestamp = sp.getLong(XmDevModelSp+"#t#", 0);

            // The set from SharedPreferences is only copied into an array here, never modified.
            Set<String> modelSet = sp.getStringSet(XmDevModelSp+"#svr#", new HashSet<String>());

            if (modelSet == null || modelSet.size() == 0)
            {
                modelSet = mDefaultModels;
            }

            if (modelSet.size() != 0)
            {
                // Array order follows the set's iteration order, not the order the server sent.
                mResultModels = new String[modelSet.size()];
                modelSet.toArray(mResultModels);

                if (System.currentTimeMillis() - timestamp > XmMaxRequeryServerTime || timestamp == 0)
                {
                    mThreadPool.execute(new Runnable(){
                        @Override
                        public void run() {
                            queryAndSaveModels(sp, XmDevModelSp+"#svr#", XmDevModelSp+"#t#" , countryCode);
                        }
                    });
                }
                return mResultModels;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

            // Reached after a caught exception or if the chosen set was empty; it returns the
            // built-in models without scheduling a refresh.
            mResultModels = new String[mDefaultModels.size()];
            mResultModels = mDefaultModels.toArray(mResultModels);
            LogUtils.e("INit","--------queryDevModels ret-------");
        return mResultModels;
    }


    /**
     * Maps a device name to a series id using getDevTypeMap: the first entry, in array order,
     * whose camera_type is a case-insensitive suffix of the name wins. Without a match, names
     * starting with "0000" give 0, "0111" give 1 and all others -1; a null type map, as from a
     * null context, gives -1. name must be non-null because it is lower-cased.
     */
    public static int findDevTypeIdInMap(Context context,String name,String countryCode)
    {
        XmTypeMap[] typeMap = getDevTypeMap(context, countryCode);
        int Result = 0;
        if (typeMap != null)
        {
            for (int i =0; i < typeMap.length; i++)
            {
                // Example: "abcxm1101-w" ends with "xm1101-w", so the default table returns series
                // 0.
                if (name.toLowerCase().endsWith(typeMap[i].DevTypeStr.toLowerCase()))
                    return 	typeMap[i].typeId;
            }

            // Example: an unmatched "0111abc" gives 1, "0000abc" keeps the initial 0, and
            // "1234abc" gives -1. An empty map parsed from a cached "[]" also ends here.
            if (!name.startsWith("0000")) Result = name.startsWith("0111") ? 1 : -1 ;

        }
        else
        {
            Result = -1;
        }


        return Result;
    }


    /**
     * Fetches the type table JSON inline on the current thread. The JSON is cached with its fetch
     * time only if devTypeStrToMap can parse it, so a malformed reply never replaces a good cache.
     * The raw string is returned either way, or null when the reply is empty.
     */
    static String queryAndSaveDevType(final SharedPreferences sp, final  String mapKey, final String timeKey, final String countryCode)
    {
        String devTypes = new NordaRenModelQueryClient(mLogger).getDevTypes(countryCode);
        if (TextUtils.isEmpty(devTypes))
        {
            return null;
        }
        else
        {
            if (mLogger != null) mLogger.log("devTypes　from net:{}",devTypes);
            // Holding the lock across parse and commit means getDevTypeMap's read sees either the
            // old map and timestamp or the new pair.
            synchronized (SyncDevTypeHttpOBj)
            {
                if (devTypeStrToMap(devTypes) != null)
                {
                    sp.edit()
                            .putString(mapKey, devTypes)
                            .putLong(timeKey,System.currentTimeMillis())
                            .commit();
                }
            }
            return devTypes;
        }
    }


    /**
     * Resolves the manager host name built from the server code with a blocking DNS lookup and
     * returns the address as text, or null when the lookup throws. With a context, the address and
     * time are committed only when the address differs from the stored one, and the listener, if
     * any, is called after each successful lookup. With a null context nothing is stored or
     * reported.
     */
    static String queryAndSaveServerIp(Context context, String servercode, final OnMgrAddressChangedListener listener)
    {
        mLogger.log("queryAndSaveServerIp begin servercode:{}",servercode);
        InetAddress inets = null;
        StringBuilder svrBuilder = new StringBuilder();
        // Example: server code "fr" gives the host name fr.mgr.example.
        svrBuilder.append(servercode).append(".mgr.example");
        try {
            inets = InetAddress.getByName(svrBuilder.toString());
        }
        catch (Exception e) {
            mLogger.log("queryAndSaveServerIp getByName Exception:{}", e.toString());
            return null;
        }

        if (context != null)
        {
            String timeKey = XmServerStaticIp+"#t#" + servercode;
            String ipKey = XmServerStaticIp + "#svr#" +servercode;

            SharedPreferences sp = getSp(context);
            // An empty default means the first successful lookup always counts as a change and is
            // stored.
            String lastIp = sp.getString(ipKey, "");

            String curIP = inets.getHostAddress();

            // The timestamp moves only on a change, so an unchanged address keeps its older time;
            // with the zero window in getMgrHostAddress, any age already counts as stale.
            if (!lastIp.equals(curIP) )
            {
                synchronized (SYncMgrIpSaveObj) {
                    mLogger.log("queryAndSaveServerIp lastIp:{} curIP:{}",lastIp,curIP);
                    sp.edit().putLong(timeKey, System.currentTimeMillis())
                            .putString(ipKey, inets.getHostAddress())
                            .commit();
                }
            }

            mLogger.log("queryAndSaveServerIp onIpChanged servercode:{} curIP:{}",servercode,curIP);

            if(listener != null) listener.onIpChanged(servercode, inets.getHostAddress());
        }

        return inets.getHostAddress();
    }
    /**
     * Returns a manager server address for a server code, trying in turn the cached address, the
     * built-in address for that code, an inline DNS lookup, and the built-in address for "sp".
     * Unless the inline lookup ran, a background lookup is scheduled that updates the cache and
     * calls the listener, so the caller can switch to a newer address later.
     */
    public static String getMgrHostAddress(final Context context, final String servercode, final OnMgrAddressChangedListener listener)
    {
        String mResultIp = "";

        try {
            synchronized (SyncQueryMgrIpObj)
            {
                // With no context there is no cache. The result is the built-in address or an
                // inline lookup that is neither stored nor reported, and no refresh is scheduled.
                // This early return skips the final fallback, so a failed lookup returns null.
                if (context == null)
                {
                    if (mLogger != null) mLogger.log("##getDevTypeMap　context==null");
                    mResultIp = mDefaultServerIpMap.get(servercode);
                    if (TextUtils.isEmpty(mResultIp))
                    {
                        mResultIp = queryAndSaveServerIp(context, servercode, null);
                    }
                    return mResultIp;
                }

                boolean stillNeedRun = false;

                String timeKey = XmServerStaticIp+"#t#" + servercode;
                String ipKey = XmServerStaticIp + "#svr#" +servercode;


                SharedPreferences sp = getSp(context);
                long timestamp = 0;
                synchronized (SYncMgrIpSaveObj) {
                    timestamp = sp.getLong(timeKey, 0);
                    mResultIp = sp.getString(ipKey,"");
                }

                // Only the address falls back here; the timestamp stays as read.
                if (TextUtils.isEmpty(mResultIp))
                {
                    mResultIp = mDefaultServerIpMap.get(servercode);
                    if (TextUtils.isEmpty(mResultIp))
                    {
                        // resolved synchronously, no background refresh needed
                        mResultIp =  queryAndSaveServerIp(context,  servercode, null);
                        stillNeedRun = true;
                    }
                }
                // A failed inline lookup leaves null, which the built-in "sp" address replaces.
                if (TextUtils.isEmpty(mResultIp)) mResultIp = mDefaultServerIpMap.get("sp");

                if (!stillNeedRun)
                {
                    // With XmMaxRequeryServerCodeTime at 0, this holds whenever at least a
                    // millisecond has passed since the stored time, or no time is stored.
                    if (System.currentTimeMillis() - timestamp > XmMaxRequeryServerCodeTime || timestamp == 0) {
                        mThreadPool.execute(new Runnable()
                        {
                            @Override
                            public void run() {
                                // Only this path passes the listener, so callbacks come only from
                                // a pool thread.
                                queryAndSaveServerIp(context, servercode, listener);
                            }
                        });
                    }
                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        mLogger.log("getMgrHostAddress servercode:{} resIp:{}",servercode,mResultIp);
        // This covers the exception path, which can leave the result empty.
        if (TextUtils.isEmpty(mResultIp)) mResultIp = mDefaultServerIpMap.get("sp");
        return mResultIp;
    }
    /**
     * Holds the default type table JSON assigned in the static initializer; because this
     * declaration has no initializer of its own, it does not overwrite that value.
     */
    private static String mDefaultTypemap;
    /**
     * Returns the device type table, preferring the cached JSON and then the built-in one; a null
     * context returns null at once. An unparsable cached string is wiped and the built-in table
     * used instead, and the network is queried inline only if neither string yields a table.
     */
    public static XmTypeMap[] getDevTypeMap(final Context context, final String countryCode)
    {
        XmTypeMap[] cameraMap = null;

        try {
            if (context == null)
            {
                if (mLogger != null) mLogger.log("##getDevTypeMap　context==null");
                return cameraMap;
            }

            // Serializes callers for the whole call, including the inline fetch further down.
            synchronized (SyncQueryDevTypeOBj)
            {
                final String mapKey = XmDevTypeSp + "#map";
                final String timeKey = XmDevTypeSp + "#t";

                final SharedPreferences sp = getSp(context);

                long timestamp = 0;

                String devTypeStr = "";
                synchronized (SyncDevTypeHttpOBj)
                {
                    // A value of another type under this key makes SharedPreferences throw
                    // ClassCastException; the catch treats such a value as absent.
                    try
                    {
                        timestamp = sp.getLong(timeKey, 0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        timestamp = 0;
                    }

                    try
                    {
                        devTypeStr = sp.getString(mapKey, "");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        devTypeStr = "";
                    }
                }
                if (TextUtils.isEmpty(devTypeStr))
                {
                    // Using the built-in JSON with timestamp 0 guarantees a background refresh.
                    devTypeStr = mDefaultTypemap;
                    timestamp = 0;
                }



                    if (!TextUtils.isEmpty(devTypeStr))
                    {
                        if (mLogger != null) mLogger.log("lastTimeFromNow:{} lastTime:{}　XmMaxRequeryServerTime:{}",System.currentTimeMillis() - timestamp,timestamp,XmMaxRequeryServerTime);
                        // The refresh is scheduled before parsing, so it starts even when the
                        // cached string turns out to be invalid.
                        if (System.currentTimeMillis() - timestamp > XmMaxRequeryServerTime || timestamp == 0) {
                            mThreadPool.execute(new Runnable()
                            {
                                @Override
                                public void run() {
                                    queryAndSaveDevType(sp, mapKey, timeKey, countryCode);
                                }
                            });
                        }

                        try {
                            cameraMap = devTypeStrToMap(devTypeStr);
                        }
                        catch (Exception e)
                        {

                        }
                        // Clearing the string and zeroing the time make the next call start from
                        // the built-in table and schedule a refresh.
                        if (cameraMap == null) {
                            // 非法字符串,清空下
                            synchronized (SyncDevTypeHttpOBj) {
                                sp.edit().putString(mapKey, "").putLong(timeKey, 0).commit();
                            }
                            cameraMap = devTypeStrToMap(mDefaultTypemap);
                        }
                        // An empty JSON array parses to a zero-length, non-null array, which is
                        // returned as is.
                        if (cameraMap != null) return cameraMap;
                    }
                    // Reached only when no string was available or neither the cached nor the
                    // built-in string parsed; the fetch runs inline under the outer lock.
                    String devTypes = queryAndSaveDevType(sp, mapKey, timeKey, countryCode);
                    devTypes = TextUtils.isEmpty(devTypes) ?  mDefaultTypemap : devTypes;
                    cameraMap =  devTypeStrToMap(devTypes);
                    if(cameraMap == null)
                    {
                        cameraMap = devTypeStrToMap(mDefaultTypemap);
                        if (cameraMap == null)
                        {
                            if (mLogger != null) mLogger.log("##getDevTypeMap　devTypeStrToMap map==null");
                            return cameraMap;
                        }
                    }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // After an exception, the built-in table is parsed once more, and the result may still be
        // null.
        if (cameraMap == null) {
            cameraMap = devTypeStrToMap(mDefaultTypemap);
        }
        return cameraMap;
    }

    /**
     * Parses a JSON array of objects with string fields camera_type and series into XmTypeMap
     * entries, with series becoming an int. Any error, such as a missing field, a non-numeric
     * series or text that is not an array, discards the whole result and returns null, while "[]"
     * yields an empty array. Example: {"camera_type":"XM1101-W","series":"0"} becomes DevTypeStr
     * "XM1101-W" with typeId 0.
     */
    private static XmTypeMap[] devTypeStrToMap(String jsonStr)
    {
        XmTypeMap[] cameraMap = null;
        try
        {
            JSONArray devTypes = new JSONArray(jsonStr);
            cameraMap = new XmTypeMap[devTypes.length()];
            for (int i = 0; i < devTypes.length(); ++i)
            {
                cameraMap[i] = new XmTypeMap();
                cameraMap[i].DevTypeStr = devTypes.getJSONObject(i).getString("camera_type");
                cameraMap[i].typeId = Integer.valueOf(devTypes.getJSONObject(i).getString("series"));
            }
        } catch (Exception e) {
            e.printStackTrace();

            LogUtils.e("DevTypeQuery","--------devTypeStrToMap exception--------");
            return null;
        }

        return cameraMap;
    }

    /**
     * Fetches panorama parameters for a country inline on the calling thread, with no cache and no
     * default; an empty reply or a parse failure gives null.
     */
    public static XmPanoEx[] getDevPanoEx(String countryCode)
    {
        String strDevPanoTypes = new NordaRenModelQueryClient(mLogger).getPanoExs(countryCode);
        XmPanoEx[] devPanoTypes = null;
        if (TextUtils.isEmpty(strDevPanoTypes))
        {
            return null;
        }
        else
        {
            if (mLogger != null) mLogger.log("panoTypes　from net:{}",strDevPanoTypes);
            devPanoTypes = parseDevPanoFromJson(strDevPanoTypes);
        }
        return devPanoTypes;
    }

    /**
     * Builds one XmPanoEx per array object from its string fields lens, sensor, PanoTypeEx (parsed
     * as a long) and byte (a hex string converted by HexTrans.hexStr2ByteArr). Any failure returns
     * null rather than a partly filled array.
     */
    private static XmPanoEx[] parseDevPanoFromJson(String parseStr)
    {
        XmPanoEx[] cameraPano = null;
        try
        {
            JSONArray devTypes = new JSONArray(parseStr);
            cameraPano = new XmPanoEx[devTypes.length()];
            for (int i = 0; i < devTypes.length(); ++i)
            {
                cameraPano[i] = new XmPanoEx();

                cameraPano[i].setmLens(devTypes.getJSONObject(i).getString("lens"));
                cameraPano[i].setmSensor(devTypes.getJSONObject(i).getString("sensor"));
                cameraPano[i].setmPanoTypeEx(Long.parseLong(devTypes.getJSONObject(i).getString("PanoTypeEx")));
                byte[] datas = HexTrans.hexStr2ByteArr(devTypes.getJSONObject(i).getString("byte"));
                cameraPano[i].setmCorrectData(datas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cameraPano = null;
        }

        return cameraPano;
    }
}
