/*
 * Joins login way and openId with a colon: 2 and "abc" give "2:abc".
 */
package credential;

/**
 * 第三方账号在云端的标识：登录方式加开放平台的 openId
 */
public class CredentialEncoder {
    public static String encode(int loginWay, String openId) {
        return loginWay + ":" + openId;
    }
}
