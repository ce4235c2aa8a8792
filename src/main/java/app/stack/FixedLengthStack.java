/*
 * Keeps a capacity-bounded stack in a circular array. push advances mIndex with wraparound and,
 * once the stack is full, overwrites the bottom element while moveBeginIndex shifts mStartIndex
 * forward; pop clears the top slot and steps mIndex back. size and getRawIndex work out the
 * logical layout from mIndex and mStartIndex, so both must be updated on each push and pop.
 */
package app.stack;

import java.util.Arrays;

/**
 * 固定长度的栈，规则如下：
 *
 * <p>1.只有指定一个最大容量才能创建实例
 *
 * <p>2.当压入的元素数量大小最大容量时，从栈底开始的首个元素将被删除
 */
public final class FixedLengthStack<E> implements Stack<E> {
  private E[] mData;

  /**
   * Slot holding the top element, or -1 while the stack is empty.
   */
  private int mIndex = -1;
  /**
   * Slot holding the bottom element; it is -1 when the stack is empty and 0 until the first
   * overwrite.
   */
  private int mStartIndex = -1;
  private int mCount;

  @Override
  public String toString() {
    return "FixedLengthStack" + "{" + "mData=" + Arrays.toString(mData)
        + "--Size-->"
        +(size())+"--mIndex-->" + mIndex+"--mStartIndex-->" + mStartIndex+ '}';
  }

  /**
   * 构造一个给定容量的固定长度栈
   */
  public FixedLengthStack(int count) {
    if (count < 1) {
      throw new IllegalArgumentException("mCount must > 0");
    }
    this.mCount = count;
    makeEmptyData(mCount);
  }

  /**
   * 由于用的是循环数组模拟固定长度栈，所以要对存取的index进行转换
   *
   * @return 真实的 index
   */
  private int getRawIndex(int index) {
    // Before any overwrite the elements start at slot 0, so the logical index and the raw index
    // are the same.
    if (mStartIndex <= 0) return index;
    boolean isStartLimit = false;
    // 判断是否触碰了尾部
    if (mIndex == mCount - 1) {
      isStartLimit = true;
    }
    // 发生了重叠
    if (isStartLimit) {
      // With the top in the last slot, the elements run from mStartIndex to the end of the array
      // without wrapping.
      return mStartIndex + index;
    } else {
      int next = mStartIndex + index;
      if (next < mCount) {
        return next;
      } else {
        // Wrapped case: with capacity 3, start 1 and top at 0, index 2 gives next 3, remain 2, and
        // raw slot 0.
        int remain = mCount - mStartIndex;
        return index - remain;
      }
    }
  }

  private void makeEmptyData(int capacity) {
    mData = (E[])new Object[capacity];
  }

  private void moveBeginIndex(int currentIndex) {
    if (mStartIndex == -1) {
      mStartIndex = 0;
    } else if (mStartIndex == 0) {
      // The first wrap overwrites slot 0, the old bottom, so the bottom moves to slot 1.
      if (mIndex == mCount - 1 && currentIndex == 0) {
        mStartIndex = 1;
      } else return;
    } else if (currentIndex == mStartIndex) {
      // After the first overwrite, a push onto the bottom slot moves the start one slot ahead,
      // wrapping to 0.
      if (currentIndex + 1 < mCount) {
        mStartIndex = currentIndex + 1;
      } else {
        mStartIndex = 0;
      }
    }
  }

  private int nextIndex(int current) {
    if (current == -1) {
      return 0;
    }
    return current < mCount - 1 ? current + 1 : 0;
  }

  /** 自减当前index，当减成负数的时候，重置为目前的数据最大长度-1 */
  private void preIndex() {
    int pre = mIndex - 1;
    int currentSize = size();
    if (currentSize > 1) {
      if (pre < 0) {
        pre = mCount - 1;
      }
    } else if (currentSize == 1) {
      // Popping the only element resets both indexes to -1, so size reports 0 again.
      pre = -1;
      mStartIndex = -1;
    } else if (currentSize == 0) {
      pre = -1;
    }
    mIndex = pre;
  }

  @Override
  public E get(int index) {
    if (index >= mCount) {
      throw new IllegalArgumentException("max is--" + mCount + "--index is-->" + mIndex);
    }
    return mData[getRawIndex(index)];
  }

  public E getLast() {
    if (isEmpty()) return null;
    return mData[mIndex];
  }

  @Override
  public boolean isEmpty() {
    return size() < 1;
  }

  @Override
  public E pop() {
    if (isEmpty()) return null;

    E item = mData[mIndex];
    mData[mIndex] = null;
    preIndex();
    return item;
  }

  @Override
  public void push(E item) {
    int index = nextIndex(mIndex);
    mData[index] = item;
    moveBeginIndex(index);
    mIndex = index;
  }

  @Override
  public int size() {
    if (mStartIndex == -1) {
      return 0;
    }
    if (mStartIndex == 0) {
      return mIndex + 1;
    }
    // The bottom sits right after the top only when every slot is filled.
    if (mStartIndex - 1 == mIndex)
      return mCount;

    if (mIndex > mStartIndex) return mIndex - mStartIndex + 1;
    if (mIndex == mStartIndex) {
      return 1;
    }
    // Wrapped layout: with capacity 3, start 2 and top 0, the count is 3 - 2 + 1 = 2 elements.
    return mCount - mStartIndex + (mIndex + 1);
  }
}
