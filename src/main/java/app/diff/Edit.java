package app.diff;

/**
 * <p> Represents a single edit operation with its bounds.
 * 表示一个编辑操作及其范围
 */
public final class Edit {
    /***
     * The operation for this edit
     * 此编辑的操作
     */
    public Operation operation;
    /***
     * 开始
     */
    public int begin;
    /***
     * 结束
     */
    public int end;

    /**
     * Prints, for example, DELETE(3,7); operation must be non-null here.
     */
    @Override public String toString() {
        return operation.name() + "(" + begin + "," + end + ")";
    }
}
