/*
 * Callbacks for a third-party account check: either the resolved openId, token and profile, or an
 * error.
 */
package thirdlogin;

public interface ThirdPartyVerifyListener {
    void onGetRealOpenId(String openId, String token, String headUrl, String nick);

    void onError(String bizDeclaration);
}
