/*
 * main creates the same note table in both H2 databases, registers them as DynamicDataSource
 * targets with master as the default and wraps a NoteService in a proxy carrying
 * DataSourceInterceptor. Each argument is added through the proxy, then list reads, and every call
 * prints the database URL it used. The databases are separate, so list reads the slave, which got
 * no inserts, and prints an empty list.
 */
package com.work.shop.example;

import com.work.shop.datasource.DataSourceMap;
import com.work.shop.datasource.DynamicDataSource;
import com.work.shop.invocation.DataSourceInterceptor;
import com.work.shop.invocation.ReadOnly;
import com.work.shop.invocation.Writer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 读写分离示例：两个 H2 内存库作主库与从库，@Writer 服务写入主库，@ReadOnly 方法读取从库。
 * 用法：mvn -q exec:java -pl example/readwrite -Dexec.args="note1 note2"
 */
public class ReadWriteExample {

    @Writer
    public static class NoteService {
        private final JdbcTemplate jdbc;

        public NoteService(DataSource dataSource) {
            this.jdbc = new JdbcTemplate(dataSource);
        }

        public void add(String note) {
            // The class-level @Writer sends this insert to master.
            jdbc.update("insert into note(text) values (?)", note);
            System.out.println("add " + note + " -> " + database());
        }

        @ReadOnly
        public List<String> list() {
            List<String> notes = jdbc.queryForList("select text from note order by id", String.class);
            System.out.println("list " + notes + " <- " + database());
            return notes;
        }

        private String database() {
            // Opens its own connection, but still inside the intercepted call, so the same key
            // picks the same database as the query before it.
            return jdbc.execute((ConnectionCallback<String>) c -> c.getMetaData().getURL());
        }
    }

    public static void main(String[] args) {
        Map<Object, Object> targets = new HashMap<Object, Object>();
        for (String name : new String[] {DataSourceMap.MASTER, DataSourceMap.SLAVER}) {
            JdbcDataSource h2 = new JdbcDataSource();
            h2.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
            // Creating the table in both databases lets each statement run whichever database it
            // is routed to.
            new JdbcTemplate(h2).execute("create table note(id identity primary key, text varchar(200))");
            targets.put(name, h2);
        }
        DynamicDataSource dataSource = new DynamicDataSource();
        dataSource.setTargetDataSources(targets);
        dataSource.setDefaultTargetDataSource(targets.get(DataSourceMap.MASTER));
        dataSource.afterPropertiesSet();

        ProxyFactory factory = new ProxyFactory(new NoteService(dataSource));
        factory.addAdvice(new DataSourceInterceptor());
        // NoteService implements no interface, so ProxyFactory builds a class-based proxy, which
        // is why this cast to NoteService works.
        NoteService service = (NoteService) factory.getProxy();
        for (String note : args) {
            service.add(note);
        }
        service.list();
    }
}
