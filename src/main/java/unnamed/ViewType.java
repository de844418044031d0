/*
 * Kinds of control view; the first value means none is set.
 */
package unnamed;

public enum ViewType
{
    elxCtrlViewTypeNil,     // < 未指定
    elxCtrlViewTypeFld,
    elxCtrlViewTypeUav,     // < 无人机
}
