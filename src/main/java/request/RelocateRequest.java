package request;

/**
 * 选择国家/地区的请求；relocate 为 true 时选择后 SDK 重新定位服务器
 */
public class RelocateRequest {
    public final boolean relocate;

    public RelocateRequest(boolean relocate) {
        this.relocate = relocate;
    }
}
