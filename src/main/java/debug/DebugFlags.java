package debug;

/**
 * 调试开关
 */
public class DebugFlags {
    // 调试用的取消订单弹窗是否已打开
    public static boolean cancelDialogOpen;
}
