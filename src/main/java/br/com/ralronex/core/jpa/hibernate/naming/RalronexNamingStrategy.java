package br.com.ralronex.core.jpa.hibernate.naming;

import java.util.Locale;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.ImplicitNamingStrategyLegacyHbmImpl;
import org.hibernate.boot.model.naming.PhysicalNamingStrategy;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.springframework.stereotype.Component;

/**
 * Naming strategy of the legacy schema, registered as both the implicit and the physical strategy
 * (see HibernateConfiguration).
 * <ul>
 * <li>Implicit names follow the legacy Hibernate rules: a table is named after the entity, a column
 * after its property and a foreign key column after the association property itself (a
 * {@code pessoa} association is stored in column {@code pessoa}, not {@code pessoa_id}).</li>
 * <li>Physical names are the logical names in lower case, with no underscores added, so property
 * {@code dataVencimento} maps to column {@code datavencimento}. Quoted names are kept as they
 * are.</li>
 * </ul>
 */
@Component
public class RalronexNamingStrategy extends ImplicitNamingStrategyLegacyHbmImpl implements PhysicalNamingStrategy {

    private static final long serialVersionUID = 1L;

    @Override
    public Identifier toPhysicalCatalogName(Identifier name, JdbcEnvironment jdbcEnvironment) {
        return apply(name);
    }

    @Override
    public Identifier toPhysicalSchemaName(Identifier name, JdbcEnvironment jdbcEnvironment) {
        return apply(name);
    }

    @Override
    public Identifier toPhysicalTableName(Identifier name, JdbcEnvironment jdbcEnvironment) {
        return apply(name);
    }

    @Override
    public Identifier toPhysicalSequenceName(Identifier name, JdbcEnvironment jdbcEnvironment) {
        return apply(name);
    }

    @Override
    public Identifier toPhysicalColumnName(Identifier name, JdbcEnvironment jdbcEnvironment) {
        return apply(name);
    }

    private Identifier apply(Identifier name) {
        if (name == null || name.isQuoted()) {
            return name;
        }
        return Identifier.toIdentifier(name.getText().toLowerCase(Locale.ROOT), false);
    }
}
