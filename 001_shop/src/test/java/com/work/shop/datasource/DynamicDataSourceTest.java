/*
 * Builds a DynamicDataSource over two named in-memory H2 databases and checks that connections
 * follow the key in CustomerContextHolder, falling back to master when no key is set. Its static
 * helpers are reused by DataSourceInterceptorTest.
 */
package com.work.shop.datasource;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Test;

public class DynamicDataSourceTest {

    public static JdbcDataSource h2(String name) {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps each named in-memory database alive after its last connection
        // closes, so every helper call with the same name reaches the same database.
        dataSource.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        return dataSource;
    }

    public static DynamicDataSource dynamicDataSource() {
        Map<Object, Object> targets = new HashMap<Object, Object>();
        targets.put(DataSourceMap.MASTER, h2("master"));
        targets.put(DataSourceMap.SLAVER, h2("slave"));
        DynamicDataSource dataSource = new DynamicDataSource();
        dataSource.setTargetDataSources(targets);
        dataSource.setDefaultTargetDataSource(targets.get(DataSourceMap.MASTER));
        dataSource.afterPropertiesSet();
        return dataSource;
    }

    public static String databaseUrl(DynamicDataSource dataSource) throws Exception {
        // The connection is closed by try-with-resources; only its URL is kept, and the name in it
        // tells which target served the call.
        try (Connection connection = dataSource.getConnection()) {
            return connection.getMetaData().getURL();
        }
    }

    /**
     * The key is per thread, so it must be cleared or it would leak into the next test run on the
     * same thread.
     */
    @After
    public void clear() {
        CustomerContextHolder.clearCustomerType();
    }

    @Test
    public void routesByTheKeyHeldForTheThread() throws Exception {
        DynamicDataSource dataSource = dynamicDataSource();
        CustomerContextHolder.setCustomerType(DataSourceMap.SLAVER);
        assertTrue(databaseUrl(dataSource).contains(":slave"));
        CustomerContextHolder.setCustomerType(DataSourceMap.MASTER);
        assertTrue(databaseUrl(dataSource).contains(":master"));
        // With the key removed, the default target, master, is used.
        CustomerContextHolder.clearCustomerType();
        assertTrue(databaseUrl(dataSource).contains(":master"));
    }
}
