package com.beldeto;

/**
 * 这个接口决定是否出发pull事件为了判断嵌入的view是能否被pull
 */
public interface Pullable {
    /**
     * 判断是否可以往下pull的接口
     * 
     * @return true if pull down start, else false
     */
    public boolean canPullDown();

    /**
     * 判断是否可以向上pull的接口
     * 
     * @return true if pull up start, else false
     */
    public boolean canPullUp();
}
