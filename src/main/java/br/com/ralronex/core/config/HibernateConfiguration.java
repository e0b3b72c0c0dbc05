/*
 * Adds the project's naming strategy, for both physical and implicit naming, to the Hibernate
 * properties that Spring Boot passes into JPA setup, along with the validator factory. It also
 * offers a classpath scan that turns every JPA @Converter class under the converter package into a
 * loaded Class. The component scan over br.com.ralronex.core.jpa covers the package that holds the
 * naming strategy.
 */
package br.com.ralronex.core.config;

import br.com.ralronex.core.jpa.hibernate.naming.RalronexNamingStrategy;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Converter;
import javax.validation.ValidatorFactory;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.filter.AnnotationTypeFilter;

@Configuration
@ComponentScan(basePackages = "br.com.ralronex.core.jpa")
public class HibernateConfiguration implements HibernatePropertiesCustomizer {

    private final ValidatorFactory validatorFactory;

    private final RalronexNamingStrategy namingStrategy;

    public HibernateConfiguration(ValidatorFactory validatorFactory,
                                  RalronexNamingStrategy namingStrategy) {
        this.validatorFactory = validatorFactory;
        this.namingStrategy = namingStrategy;
    }

    @Override
    public void customize(Map<String, Object> hibernateProperties) {
        // The same object is registered under both keys, so it must serve as both the physical and
        // the implicit naming strategy.
        hibernateProperties.put("hibernate.physical_naming_strategy",namingStrategy);
        hibernateProperties.put("hibernate.implicit_naming_strategy",namingStrategy);
        // Hands Hibernate the application's ValidatorFactory for bean validation, rather than
        // letting it build one of its own.
        hibernateProperties.put("javax.persistence.validation.factory",validatorFactory);
    }

    public List<Class<?>> getConverterClasses(){
        try {
            ClassPathScanningCandidateComponentProvider scanner =
                    new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(Converter.class));
            return scanner.findCandidateComponents("br.com.ralronex.core.converter").stream().map(BeanDefinition::getBeanClassName).map(this::getClass).collect(Collectors.toList());
        }catch(Throwable ex){
            throw ex;
        }
    }

    @SneakyThrows
    private Class<?> getClass(String className)  {
        return ClassUtils.getClass(className);
    }
}
