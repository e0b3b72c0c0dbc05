/*
 * Exposes one RevisionReader from the core Hibernate Envers package as a bean, built with its
 * no-argument constructor.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.core.jpa.hibernate.envers.RevisionReader;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RevisionConfiguration {

    @Bean
    public RevisionReader revisionReader() {
        return new RevisionReader();
    }

}
