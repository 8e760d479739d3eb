package loginview;

/**
 * 登录界面
 */
public interface BaseLoginView {
}
