/*
 * Registers four database functions with Hibernate so that HQL and JPQL queries can call them by
 * name. Each call is passed through to SQL as written, with a fixed result type: text for
 * f_unaccent and regexp_replace, and float for similarity and word_similarity.
 */
package br.com.ralronex.tributos.config.hibernatesearch;

import org.hibernate.boot.MetadataBuilder;
import org.hibernate.boot.spi.MetadataBuilderContributor;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.type.StandardBasicTypes;

public class SearchSqlFunctionsContributor implements MetadataBuilderContributor {

    @Override
    public void contribute(MetadataBuilder metadataBuilder) {
        metadataBuilder.applySqlFunction("f_unaccent", new StandardSQLFunction("f_unaccent", StandardBasicTypes.STRING));
        metadataBuilder.applySqlFunction("similarity", new StandardSQLFunction("similarity", StandardBasicTypes.FLOAT));
        metadataBuilder.applySqlFunction("word_similarity", new StandardSQLFunction("word_similarity", StandardBasicTypes.FLOAT));
        metadataBuilder.applySqlFunction("regexp_replace", new StandardSQLFunction("regexp_replace", StandardBasicTypes.STRING));
    }
}
