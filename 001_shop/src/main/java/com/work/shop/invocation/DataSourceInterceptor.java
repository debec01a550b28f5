/*
 * Works as an AOP Alliance around-advice. invoke resolves the target's implementing method, picks
 * a routing key via lookupKey and sets it in CustomerContextHolder for the duration of proceed. It
 * puts the earlier key back in a finally block, so this also happens when the call throws.
 */
package com.work.shop.invocation;

import com.work.shop.datasource.CustomerContextHolder;
import com.work.shop.datasource.DataSourceMap;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;

/**
 * 方法描述：读取服务上的 @ReadOnly / @Writer 注解，调用前设置 CustomerContextHolder，
 * 使 DynamicDataSource 选择从库或主库；调用后恢复调用前的标记。
 * 方法上的注解优先于类上的注解；都没有时不改变当前标记。
 */
public class DataSourceInterceptor implements MethodInterceptor {

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // Annotations are read from the target class and its most specific method, not from the
        // interface the proxy exposes. This way, an annotation that sits only on an implementing
        // method is still found.
        Class<?> targetClass = AopUtils.getTargetClass(invocation.getThis());
        Method method = AopUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
        String key = lookupKey(method);
        if (key == null) {
            key = lookupKey(targetClass);
        }
        if (key == null) {
            return invocation.proceed();
        }
        // Saving the earlier key lets a nested annotated call restore the outer call's choice
        // instead of wiping it.
        String previous = CustomerContextHolder.getCustomerType();
        CustomerContextHolder.setCustomerType(key);
        try {
            return invocation.proceed();
        } finally {
            // A null earlier key is removed rather than set, leaving the holder empty just as it
            // was before the call.
            if (previous == null) {
                CustomerContextHolder.clearCustomerType();
            } else {
                CustomerContextHolder.setCustomerType(previous);
            }
        }
    }

    /**
     * ReadOnly is checked first, so an element carrying both annotations gets the slave key.
     */
    private String lookupKey(AnnotatedElement element) {
        if (element.isAnnotationPresent(ReadOnly.class)) {
            return DataSourceMap.SLAVER;
        }
        if (element.isAnnotationPresent(Writer.class)) {
            return DataSourceMap.MASTER;
        }
        return null;
    }
}
