package com.work.shop.datasource;

/**
 * 方法描述：定义常量，用于标记主库与从库
 */
public class DataSourceMap {

    //主库标记
    public static final String MASTER = "master";
    //从库标记
    public static final String SLAVER = "slaver";

}
