package base;

/**
 * 网络配置
 */
public class NetConfig {
    // 是否校验 HTTPS 证书
    public static boolean verifySsl;
}
