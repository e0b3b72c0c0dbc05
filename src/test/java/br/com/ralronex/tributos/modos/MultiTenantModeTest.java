/*
 * Checks tenant isolation and the console's admission rules through the shared multi-tenant
 * context: each call picks its tenant by the forwarded host that in() or asUsuarioB() sets. The
 * results are cross-checked with SQL run straight on each tenant's database.
 */
package br.com.ralronex.tributos.modos;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Multi-tenant mode: the tenant of each call comes from its host, its data from the tenant's own database, and the
 * console decides which tenants and users are let in.
 */
class MultiTenantModeTest extends MultiTenantIntegrationTest {

    @Test
    void eachTenantReadsAndWritesItsOwnDatabase() {
        // The nanoTime suffix keeps the two names distinct from each other and from earlier rows,
        // so contains and doesNotContain below test isolation rather than coincidence.
        String nomeA = "Pessoa do tenant A " + System.nanoTime();
        String nomeB = "Pessoa do tenant B " + System.nanoTime();
        // Both posts use the same cnpjCpf, and each must still answer ok in its own tenant.
        long idA = in(TENANT_A).post("/api/pessoa", Map.of("nome", nomeA, "cnpjCpf", "52998224725")).ok().path("id").asLong();
        long idB = asUsuarioB().post("/api/pessoa", Map.of("nome", nomeB, "cnpjCpf", "52998224725")).ok().path("id").asLong();

        assertThat(in(TENANT_A).get("/api/pessoa/" + idA).ok().path("nome").asText()).isEqualTo(nomeA);
        assertThat(asUsuarioB().get("/api/pessoa/" + idB).ok().path("nome").asText()).isEqualTo(nomeB);
        // JDBC here skips the application's tenant routing, so a routing mix-up would show as one
        // tenant's name in the other's database.
        assertThat(jdbc(DATABASE_A).queryForList("select nome from pessoa where nome like 'Pessoa do tenant %'",
                String.class)).contains(nomeA).doesNotContain(nomeB);
        assertThat(jdbc(DATABASE_B).queryForList("select nome from pessoa where nome like 'Pessoa do tenant %'",
                String.class)).contains(nomeB).doesNotContain(nomeA);
    }

    @Test
    void consoleRefusesUnregisteredAndInactiveTenantsAndUsersWithoutAccess() {
        // A host with no console entry, the inactive tenant, and tenant B with the default user
        // are all refused. The last line shows that B's refusal is about the user, since USUARIO_B
        // gets through.
        assertThat(in("naoregistrado").get("/api/entidades/principal/entidade").status()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(in(TENANT_INATIVO).get("/api/entidades/principal/entidade").status()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(in(TENANT_B).get("/api/entidades/principal/entidade").status()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(asUsuarioB().get("/api/entidades/principal/entidade").status()).isNotEqualTo(HttpStatus.FORBIDDEN);
    }
}
