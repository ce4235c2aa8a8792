package app.stack;

public interface Stack<E> {

  /** 删除顶部的元素并返回该元素 */
  E pop();

  /**
   * @return 第 index 个 元素
   */
  E get(int index);

  /**
   * True exactly when size() is zero.
   */
  boolean isEmpty();
  /**
   * 要进栈的目标元素
   *
   * @param item 目标元素
   */
  void push(E item);

  /** @return 此栈的当前大小（也就是元素个数） */
  int size();
}
