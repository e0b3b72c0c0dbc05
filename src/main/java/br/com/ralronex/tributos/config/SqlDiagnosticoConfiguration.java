/*
 * Active only under the local or localoracle profile, and only while
 * tributos.diagnostico.sql.enabled is "true" or unset. It creates one
 * SqlRecordingStatementInspector and shares that same instance between Hibernate and
 * MedirSqlAspect. Setting the property to "false" drops all three beans together.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.diagnostico.sql.MedirSqlAspect;
import br.com.ralronex.tributos.diagnostico.sql.SqlRecordingStatementInspector;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile({Profiles.LOCAL, Profiles.LOCAL_ORACLE})
@ConditionalOnProperty(prefix = "tributos.diagnostico.sql", name = "enabled", havingValue = "true", matchIfMissing = true)
public class SqlDiagnosticoConfiguration {

    @Bean
    public SqlRecordingStatementInspector sqlRecordingStatementInspector() {
        return new SqlRecordingStatementInspector();
    }

    @Bean
    public HibernatePropertiesCustomizer sqlStatementInspectorCustomizer(
        SqlRecordingStatementInspector inspector) {
        // Stores the inspector under Hibernate's statement_inspector setting, so each SQL string
        // Hibernate prepares passes through this instance. The same instance is the one injected
        // into MedirSqlAspect.
        return hibernateProperties -> hibernateProperties.put(
            "hibernate.session_factory.statement_inspector", inspector);
    }

    @Bean
    public MedirSqlAspect medirSqlAspect(SqlRecordingStatementInspector inspector) {
        return new MedirSqlAspect(inspector);
    }
}
