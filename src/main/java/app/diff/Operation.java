package app.diff;

/**
 * <p>Kinds of edit operations
 * 编辑操作的分类
 */
public enum Operation {
    /***
     * 删除
     */
    DELETE,
    /***
     * 相等
     */
    EQUAL,
    /***
     * 插入
     */
    INSERT,
    /***
     * 替代(替换)
     */
    REPLACE,
    /***
     * 保留
     */
    KEEP,
    /**
     * The lone semicolon ends the constant list, so members could follow.
     */
    ;
}
