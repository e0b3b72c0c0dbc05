/*
 * Scans one package for classes annotated with JPA's @Converter and hands them to Hibernate
 * through its properties, so they join the persistence unit. The same package is
 * component-scanned, which also registers those converters as Spring beans.
 */
package br.com.ralronex.tributos.config;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Converter;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.filter.AnnotationTypeFilter;

@Configuration
@ComponentScan(basePackages = "br.com.ralronex.core.converter")
public class ConverterConfiguration implements HibernatePropertiesCustomizer {

    @Override
    public void customize(Map<String, Object> hibernateProperties) {
        // hibernate.ejb.loaded.classes lists Class objects that Hibernate adds to the persistence
        // unit alongside the scanned entities.
        hibernateProperties.put("hibernate.ejb.loaded.classes", this.getConverterClasses());
    }

    public List<Class<?>> getConverterClasses() {
        ClassPathScanningCandidateComponentProvider scanner =
                new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Converter.class));
        return scanner.findCandidateComponents("br.com.ralronex.core.converter")
                .stream()
                .map(BeanDefinition::getBeanClassName)
                .map(className -> {
                    try {
                        return (Class<?>) ClassUtils.getClass(className);
                    } catch (ClassNotFoundException e) {
                        // A class the scan found but cannot load aborts with a RuntimeException,
                        // which stops startup inside customize.
                        throw new RuntimeException(e);
                    }
                })
                .collect(Collectors.toList());
    }
}
