/*
 * Wraps Notes targets in a ProxyFactory proxy carrying DataSourceInterceptor and checks, by the
 * database URL each call reaches, which key was active. It covers three cases: a method annotation
 * over a class annotation, no change for an unannotated target, and the earlier key back after
 * both normal and throwing calls.
 */
package com.work.shop.invocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.work.shop.datasource.CustomerContextHolder;
import com.work.shop.datasource.DataSourceMap;
import com.work.shop.datasource.DynamicDataSource;
import com.work.shop.datasource.DynamicDataSourceTest;

import org.junit.After;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

public class DataSourceInterceptorTest {

    public interface Notes {
        String write() throws Exception;

        String read() throws Exception;

        String fail() throws Exception;
    }

    public static class PlainNotes implements Notes {
        /**
         * Each instance builds its own DynamicDataSource, but the H2 names are shared, so all
         * instances reach the same two databases.
         */
        final DynamicDataSource dataSource = DynamicDataSourceTest.dynamicDataSource();

        public String write() throws Exception {
            return DynamicDataSourceTest.databaseUrl(dataSource);
        }

        public String read() throws Exception {
            return DynamicDataSourceTest.databaseUrl(dataSource);
        }

        /**
         * Throws so the test can check that the key is restored on the exception path.
         */
        public String fail() throws Exception {
            throw new IllegalStateException("fail");
        }
    }

    // the annotations stand on the implementation only, not on the interface the proxy calls
    @Writer
    public static class WriterNotes extends PlainNotes {
        @ReadOnly
        public String read() throws Exception {
            return super.read();
        }

        @ReadOnly
        public String fail() throws Exception {
            return super.fail();
        }
    }

    /**
     * The target implements Notes, so ProxyFactory proxies that interface and the cast to Notes
     * succeeds.
     */
    static Notes proxy(Notes target) {
        ProxyFactory factory = new ProxyFactory(target);
        factory.addAdvice(new DataSourceInterceptor());
        return (Notes) factory.getProxy();
    }

    @After
    public void clear() {
        CustomerContextHolder.clearCustomerType();
    }

    @Test
    public void methodAnnotationWinsOverClassAnnotation() throws Exception {
        Notes notes = proxy(new WriterNotes());
        // The holder starts at SLAVER, so write can only reach master through the class-level
        // @Writer.
        CustomerContextHolder.setCustomerType(DataSourceMap.SLAVER);
        assertTrue(notes.write().contains(":master"));
        assertTrue(notes.read().contains(":slave"));
    }

    @Test
    public void unannotatedServiceLeavesTheHolderAlone() throws Exception {
        CustomerContextHolder.setCustomerType(DataSourceMap.SLAVER);
        // PlainNotes has no annotation, so the interceptor proceeds untouched and the pre-set
        // SLAVER key routes the call.
        assertTrue(proxy(new PlainNotes()).write().contains(":slave"));
        assertEquals(DataSourceMap.SLAVER, CustomerContextHolder.getCustomerType());
    }

    @Test
    public void theKeyBeforeTheCallIsBackAfterIt() throws Exception {
        Notes notes = proxy(new WriterNotes());
        // The holder starts empty; read sets SLAVER, and afterwards the entry must be removed
        // again rather than left at SLAVER.
        notes.read();
        assertNull(CustomerContextHolder.getCustomerType());
        CustomerContextHolder.setCustomerType(DataSourceMap.MASTER);
        try {
            notes.fail();
            fail();
        } catch (IllegalStateException expected) {
            // fail is @ReadOnly, so SLAVER was set during the call; the finally block brought
            // MASTER back despite the exception.
            assertEquals(DataSourceMap.MASTER, CustomerContextHolder.getCustomerType());
        }
    }
}
