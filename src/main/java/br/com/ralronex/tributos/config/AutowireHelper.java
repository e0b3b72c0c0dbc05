/*
 * Lets objects that Spring did not create receive injected dependencies. Each time the context
 * refreshes, the listener keeps it in a static field. autowire then asks that context's bean
 * factory to fill the given object's injection points. A call made before the first refresh fails
 * the assertion with an IllegalArgumentException instead of injecting nothing.
 */
package br.com.ralronex.tributos.config;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class AutowireHelper implements ApplicationListener<ContextRefreshedEvent> {

    private static ApplicationContext applicationContext;

    private AutowireHelper() {
    }

    public static void autowire(Object classToAutowire) {
        Assert.notNull(applicationContext, "ApplicationContext não foi inicializado.");
        applicationContext.getAutowireCapableBeanFactory().autowireBean(classToAutowire);
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Each later refresh replaces the stored context, so autowire always uses the context that
        // refreshed most recently.
        AutowireHelper.applicationContext = event.getApplicationContext();
    }
}
