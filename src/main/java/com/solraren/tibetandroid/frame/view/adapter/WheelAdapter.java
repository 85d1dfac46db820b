package com.solraren.tibetandroid.frame.view.adapter;

/** 
 * 轮子适配器接口 
 */  
public interface WheelAdapter {  
      
    /** 
     * 返回该对象最大的长度 
     */  
    public int getMaximumLength();  
      
    /** 
     * 当前条目的数量 
     */  
    public int getItemsCount();  
      
    /** 
     * 返回条目 
     * @param index 条目的下标 
     * @return 由下标指定的条目,或者为 {@code null} 
     */  
    public String getItem(int index);

    /**
     * 返回由下标指定的条目的文字颜色
     * @param selectIndex 条目的下标
     */
    public int getItemColor(int selectIndex);

}
