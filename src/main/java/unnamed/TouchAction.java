/*
 * Values passed with slider touch callbacks: down, move and up, plus NULL and SET.
 */
package unnamed;

// 触摸事件类型
public enum TouchAction {
    NULL,
    DOWN,
    MOVE,
    UP,
    SET,
    ;
}
