package cn.lorvebex.obstructivesleepapneaadult.constant;

/**
 * 配置常量
 */
public class ConfigurationConstant {

    /**
     * 发布渠道：在 lorvebex 自有平台发布（检查更新时告诉更新服务查哪个渠道的版本）
     */
    public static final int PUBLISHED_IN_LORVEBEX = 1;
}
