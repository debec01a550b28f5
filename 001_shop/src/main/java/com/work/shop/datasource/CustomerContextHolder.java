/*
 * The key lives in a ThreadLocal, so a value set on one thread is not seen by other threads;
 * clearing removes the entry, so that thread reads null again.
 */
package com.work.shop.datasource;

/**
 * 方法描述：为当前线程保存数据源标记（DataSourceMap.MASTER 或 DataSourceMap.SLAVER），
 * 供 DynamicDataSource 选择主库或从库
 */
public class CustomerContextHolder {

    private static final ThreadLocal<String> CONTEXT_HOLDER = new ThreadLocal<String>();

    public static void setCustomerType(String customerType) {
        CONTEXT_HOLDER.set(customerType);
    }

    public static String getCustomerType() {
        return CONTEXT_HOLDER.get();
    }

    public static void clearCustomerType() {
        CONTEXT_HOLDER.remove();
    }

}
