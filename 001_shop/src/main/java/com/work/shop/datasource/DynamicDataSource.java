package com.work.shop.datasource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 方法描述： 继承 AbstractRoutingDataSource 将DynamicDataSource
 * 作为系统默认的 DataSource 实现。
 * DynamicDataSource 会动态的根据系统设定，选择使用主库或者从库进行数据访问操作
 *
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    /* (non-Javadoc)
     * @see org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource#determineCurrentLookupKey()
     */
    @Override
    protected Object determineCurrentLookupKey() {
        // The returned key selects a target data source by lookup; a null key makes the routing
        // fall back to the default target data source.
        return CustomerContextHolder.getCustomerType();
    }

}
